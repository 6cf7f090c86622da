/*
 * Exercises log-in by e-mail and by phone, password reset by e-mail and by phone, and the account
 * prompt. SignUpJobsTest's helpers open activities, type, submit and let background work settle.
 * Each account is made unique with System.nanoTime, and TestRun.grantLicence delivers the licence
 * reply where a flow needs one. Server failures are forced by registering extra handlers on the
 * stub's REST HttpServer, which is read out by reflection, and removing them afterwards.
 */
package ai.dordevik.nura.activities;

import static ai.dordevik.nura.activities.ResultsJobsTest.field;
import static ai.dordevik.nura.activities.SignUpJobsTest.open;
import static ai.dordevik.nura.activities.SignUpJobsTest.pick;
import static ai.dordevik.nura.activities.SignUpJobsTest.settle;
import static ai.dordevik.nura.activities.SignUpJobsTest.submit;
import static ai.dordevik.nura.activities.SignUpJobsTest.text;
import static ai.dordevik.nura.activities.SignUpJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.dordevik.nura.R;
import ai.dordevik.nura.TestRun;
import ai.dordevik.nura.models.DfxToken;
import ai.dordevik.nura.models.Enterprise;
import ai.dordevik.nura.models.ProfileId;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.Host;
import stubs.StubServers;

/** Jobs 11 to 15: log-in by e-mail and by mobile number, password reset, the account prompt. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private StubServers servers;
    private Application app;

    @Before
    public void start() throws Exception {
        servers = TestRun.servers();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Pops the next started activity intent from the shadow application, so each call consumes one
     * intent.
     */
    private String next() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Reads the message view of the most recently created dialog, used for the reset success and
     * error dialogs.
     */
    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_text1)).getText().toString();
    }

    @Test
    public void job11LogInWithEmail() throws Exception {
        String email = "l" + System.nanoTime() + "@mail.example.com";
        servers.addUser(email, "", "secret1");
        LoginActivity a = open(LoginActivity.class);
        // An address without a full domain keeps sign-in disabled, and so does the four-character
        // bad1; the six-character wrong1 is accepted and sent.
        type(a, R.id.email, "l@mail");
        type(a, R.id.password, "secret1");
        assertFalse(a.findViewById(R.id.btn_sign_in).isEnabled());
        type(a, R.id.email, email);
        type(a, R.id.password, "bad1");
        assertFalse(a.findViewById(R.id.btn_sign_in).isEnabled());
        type(a, R.id.password, "wrong1");
        // A wrong password must start no activity and show the e-mail log-in failure text; each
        // attempt uses a fresh device token.
        assertNull(submit(a, R.id.btn_sign_in, TestRun.deviceToken(servers)));
        assertEquals(app.getString(R.string.Error_Login_Email_Failed), text(a, R.id.tv_error));

        type(a, R.id.password, "secret1");
        // The correct password ends at Landing with a user token and profile id stored.
        assertTrue(submit(a, R.id.btn_sign_in, TestRun.deviceToken(servers)) instanceof LandingActivity);
        assertFalse(DfxToken.getInstance(app).read(DfxToken.TYPE.USER).isEmpty());
        assertFalse(ProfileId.getInstance(app).read(ProfileId.TYPE.USER).isEmpty());
    }

    @Test
    public void otherAccentedPasswords_cutReplies_andFailedProfileListsOnLogIn() throws Exception {
        String email = "a" + System.nanoTime() + "@mail.example.com";
        // A password with an accented character must log in just like an ASCII one.
        servers.addUser(email, "", "sécret1");
        LoginActivity a = open(LoginActivity.class);
        type(a, R.id.email, email);
        type(a, R.id.password, "sécret1");
        assertTrue(submit(a, R.id.btn_sign_in, TestRun.deviceToken(servers)) instanceof LandingActivity);

        // The profile list fails, then the login reply is cut off: each shows the server error.
        Map<String, HttpHandler> failures = new LinkedHashMap<>();
        // Status 500 with length -1, which sends headers and no body.
        failures.put("/users/profiles", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        // Announces 100 bytes but writes only the start of a JSON object before closing, so the
        // client gets a cut, unparsable reply.
        failures.put("/users/auth", ex -> {
            ex.sendResponseHeaders(200, 100);
            ex.getResponseBody().write("{\"Token\":\"".getBytes(StandardCharsets.UTF_8));
            ex.close();
        });
        // The LinkedHashMap keeps the order: profile-list failure first, then the cut log-in
        // reply.
        HttpServer rest = (HttpServer) field(servers, "rest");
        for (Map.Entry<String, HttpHandler> failure : failures.entrySet()) {
            // Each handler is registered for one log-in attempt and removed in finally, so the
            // next attempt and later tests reach the stub's normal routes.
            rest.createContext(failure.getKey(), failure.getValue());
            try {
                a = open(LoginActivity.class);
                type(a, R.id.email, email);
                type(a, R.id.password, "sécret1");
                // Both failures must leave the user on the log-in screen with the
                // server-connection error.
                assertNull(submit(a, R.id.btn_sign_in, TestRun.deviceToken(servers)));
                assertEquals(app.getString(R.string.Error_Server_Connection), text(a, R.id.tv_error));
            } finally {
                rest.removeContext(failure.getKey());
            }
        }
    }

    @Test
    public void job12LogInWithMobileNumber() throws Exception {
        // A ten-digit number: 7, then the last nine digits of nanoTime, zero-padded; for example,
        // nanoTime 12003456789 gives 003456789 and so 7003456789.
        String digits = String.format("7%09d", System.nanoTime() % 1000000000);
        servers.addUser("", "+1" + digits, "secret1");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        LoginPhoneActivity a = open(LoginPhoneActivity.class);
        // Three digits keep sign-in disabled, while the full number enables it.
        type(a, R.id.phone_number, "123");
        type(a, R.id.password, "secret1");
        assertFalse(a.findViewById(R.id.btn_sign_in).isEnabled());
        type(a, R.id.phone_number, digits);
        assertTrue(a.findViewById(R.id.btn_sign_in).isEnabled());
        // After the click, the licence reply is delivered; with camera granted, the flow ends at
        // Tracker with a user token and profile id stored.
        a.findViewById(R.id.btn_sign_in).performClick();
        settle();
        TestRun.grantLicence(TestRun.deviceToken(servers));
        settle();
        assertEquals(TrackerActivity.class.getName(), next());
        assertFalse(DfxToken.getInstance(app).read(DfxToken.TYPE.USER).isEmpty());
        assertFalse(ProfileId.getInstance(app).read(ProfileId.TYPE.USER).isEmpty());
    }

    @Test
    public void job13ResetThePasswordByEmail() throws Exception {
        String email = "r" + System.nanoTime() + "@mail.example.com";
        servers.addUser(email, "", "secret1");
        DfxToken.getInstance(app).write(DfxToken.TYPE.DEVICE, TestRun.deviceToken(servers));
        LoginActivity a = open(LoginActivity.class);
        type(a, R.id.email, email);
        // The reset dialog opens prefilled with the typed e-mail; a successful reset shows the
        // success message, and the stub records the address.
        a.findViewById(R.id.btn_i_forgot_my_password).performClick();
        Dialog reset = ShadowDialog.getLatestDialog();
        assertEquals(email, ((EditText) reset.findViewById(R.id.et_reset)).getText().toString());
        reset.findViewById(R.id.btn_reset).performClick();
        settle();
        assertEquals(app.getString(R.string.Message_Reset_Password_Success), dialogText());
        assertTrue(servers.resetRequests().contains(email));

        a.findViewById(R.id.btn_i_forgot_my_password).performClick();
        reset = ShadowDialog.getLatestDialog();
        ((EditText) reset.findViewById(R.id.et_reset)).setText("nobody@mail");
        assertFalse(reset.findViewById(R.id.btn_reset).isEnabled());
        ((EditText) reset.findViewById(R.id.et_reset)).setText("nobody" + System.nanoTime() + "@mail.example.com");
        reset.findViewById(R.id.btn_reset).performClick();
        settle();
        assertEquals(app.getString(R.string.Error_Email_Not_Found), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_tryagain).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(email, ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_reset)).getText().toString());
    }

    @Test
    public void job14ResetThePasswordByPhone() throws Exception {
        // Same scheme as job 12 but starting with 5, registered as +1 plus the ten digits.
        String digits = String.format("5%09d", System.nanoTime() % 1000000000);
        servers.addUser("", "+1" + digits, "secret1");
        DfxToken.getInstance(app).write(DfxToken.TYPE.DEVICE, TestRun.deviceToken(servers));
        LoginPhoneActivity a = open(LoginPhoneActivity.class);
        type(a, R.id.phone_number, digits);
        a.findViewById(R.id.btn_i_forgot_my_password).performClick();
        Dialog reset = ShadowDialog.getLatestDialog();
        // The phone reset dialog shows the phone message, the +1 country code and the typed
        // number.
        assertEquals(app.getString(R.string.Message_Reset_Password_Phone), ((TextView) reset.findViewById(R.id.tv_text1)).getText().toString());
        assertEquals("+1", ((TextView) reset.findViewById(R.id.phone_cc)).getText().toString());
        assertEquals(digits, ((EditText) reset.findViewById(R.id.et_reset)).getText().toString());
        reset.findViewById(R.id.btn_reset).performClick();
        settle();
        assertEquals(app.getString(R.string.Message_Reset_Password_Success), dialogText());
        assertTrue(servers.resetRequests().contains("+1" + digits));

        // An eleven-digit number starting with 13 reuses the last nine digits, so 5003456789 gives
        // 13003456789. Choosing China in the picker sets +86, and the stub must record a reset for
        // +86 plus that number.
        String china = "13" + digits.substring(1);
        servers.addUser("", "+86" + china, "secret1");
        a.findViewById(R.id.btn_i_forgot_my_password).performClick();
        reset = ShadowDialog.getLatestDialog();
        reset.findViewById(R.id.phone_cc).performClick();
        pick(app.getString(R.string.China));
        assertEquals("+86", ((TextView) reset.findViewById(R.id.phone_cc)).getText().toString());
        ((EditText) reset.findViewById(R.id.et_reset)).setText(china);
        reset.findViewById(R.id.btn_reset).performClick();
        settle();
        assertEquals(app.getString(R.string.Message_Reset_Password_Success), dialogText());
        assertTrue(servers.resetRequests().contains("+86" + china));

        // A number that belongs to no account gets the phone not-found error.
        type(a, R.id.phone_number, "4165550000");
        a.findViewById(R.id.btn_i_forgot_my_password).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_reset).performClick();
        settle();
        assertEquals(app.getString(R.string.Error_Phone_Not_Found), dialogText());
    }

    @Test
    public void job15AccountPromptFromTrackersHistoryButton() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        open(TrackerActivity.class).findViewById(R.id.btn_history).performClick();
        Activity prompt = Host.follow(5000);
        assertEquals("TrackerActivity", ((Account_dialog) prompt).getIntent().getStringExtra("flag"));
        // Each control of the prompt starts its own activity, checked one intent at a time; back
        // returns to Tracker and finishes the prompt.
        prompt.findViewById(R.id.btn_sign_up).performClick();
        assertEquals(AccountDetailsActivity.class.getName(), next());
        prompt.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), next());
        prompt.findViewById(R.id.tv_tos).performClick();
        assertEquals(TOSActivity.class.getName(), next());
        prompt.findViewById(R.id.tv_privacypolicy).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(), next());
        prompt.onBackPressed();
        assertEquals(TrackerActivity.class.getName(), next());
        assertTrue(prompt.isFinishing());

        // An enterprise entry from a clicked link with loginType phone switches sign-up to
        // CreateuserActivity and log-in to LoginPhoneActivity.
        Enterprise.getInstance(app).write(Enterprise.TYPE.ENTERPRISE, "{\"+clicked_branch_link\":true,\"!loginType\":\"phone\"}");
        Activity phone = open(Account_dialog.class);
        phone.findViewById(R.id.btn_sign_up).performClick();
        assertEquals(CreateuserActivity.class.getName(), next());
        phone.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginPhoneActivity.class.getName(), next());
    }
}
