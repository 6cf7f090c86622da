/*
 * Robolectric tests for sign-up by e-mail and by mobile number, SMS code verification with resend,
 * and the demographics screen, plus the static helpers the other activity tests share. settle
 * waits until AsyncTask's serial executor has no active task and the main looper has run. submit
 * uses it twice: once so the licence server can refuse the first request, and again after TestRun
 * grants the licence and the app retries. pick selects a row in the newest list dialog, and type
 * and text write and read views by id. Tests switch the default locale between Canada and US to
 * get metric or imperial pickers, and end restores it.
 */
package ai.dordevik.nura.activities;

import static ai.dordevik.nura.activities.ResultsJobsTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.dordevik.nura.R;
import ai.dordevik.nura.TestRun;
import ai.dordevik.nura.models.DfxToken;
import ai.dordevik.nura.models.ProfileId;
import ai.dordevik.nura.utils.Demographics;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.Host;
import stubs.StubServers;

/** Jobs 7 to 10: sign-up by e-mail and by mobile number, SMS verification, demographics. */
@RunWith(RobolectricTestRunner.class)
public class SignUpJobsTest {
    private StubServers servers;
    private Application app;
    /**
     * The JVM default is saved before a test can change it, so end can restore it and one test's
     * units do not carry into the next.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void start() throws Exception {
        servers = TestRun.servers();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void end() {
        Locale.setDefault(locale);
    }

    /** Idles until every REST request the app sent has been answered (AsyncTask's serial queue is empty). */
    static void settle() throws Exception {
        // The private mActive field of AsyncTask's serial executor holds the task that is running
        // now; null means the queue is drained. The read is synchronized on the executor, whose
        // scheduling methods lock the same object, so the value is not read mid-update.
        Executor serial = AsyncTask.SERIAL_EXECUTOR;
        Field active = serial.getClass().getDeclaredField("mActive");
        active.setAccessible(true);
        BooleanSupplier answered = () -> {
            synchronized (serial) {
                try {
                    return active.get(serial) == null;
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        // Running the main looper can deliver replies whose handlers queue new tasks, so the loop
        // checks again and exits only once the executor is idle after the looper has drained. Each
        // round fails the test if the executor stays busy for 20 s.
        do {
            assertTrue(Host.idleUntil(answered, 20000));
            shadowOf(Looper.getMainLooper()).idle();
        } while (!answered.getAsBoolean());
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the button, lets the licence server refuse, then hands the app the granted licence. */
    static Activity submit(Activity a, int button, String deviceToken) throws Exception {
        // The test fails at once if the form left the button disabled, before any request is made.
        assertTrue(a.findViewById(button).isEnabled());
        a.findViewById(button).performClick();
        // The first settle lets the licence refusal arrive. grantLicence then makes the token
        // valid, and the second settle lets the app's retry finish.
        settle();
        TestRun.grantLicence(deviceToken);
        settle();
        // Callers expect null when no new screen was started, as with the e-mail conflict in
        // job07.
        return Host.follow(5000);
    }

    /** Picks the item with this text in the list dialog the last tap opened. */
    static void pick(String item) {
        // A row matches if it equals the item or ends with a space and the item, so a row with a
        // prefix still matches the bare text. If nothing matches, nothing is clicked and the
        // dialog stays open.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter adapter = dialog.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            String row = String.valueOf(adapter.getItem(i));
            if (row.equals(item) || row.endsWith(" " + item)) {
                // The click passes no view, and uses the row index as both position and id.
                dialog.getListView().performItemClick(null, i, i);
                break;
            }
        }
        // Running the main looper delivers the work that the item click posted, so the caller sees
        // the picked value.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Both password fields get the same six-character value, so only the field being tested
     * decides whether the form is valid.
     */
    private Activity signUp(Activity a, int field, String value, int button) throws Exception {
        type(a, field, value);
        type(a, R.id.password, "secret");
        type(a, R.id.cn_password, "secret");
        return submit(a, button, TestRun.deviceToken(servers));
    }

    @Test
    public void job07SignUpWithEmail() throws Exception {
        // A device token from an earlier registration that the server no longer knows.
        DfxToken.getInstance(app).write(DfxToken.TYPE.DEVICE, "device-expired");
        // Three bad forms are tried in turn: an e-mail with no full domain, a four-character
        // password, and a confirmation that does not match. Each must leave sign_up disabled
        // before the valid form is entered.
        AccountDetailsActivity a = open(AccountDetailsActivity.class);
        String email = "u" + System.nanoTime() + "@mail.example.com";
        type(a, R.id.email, "u@mail");
        type(a, R.id.password, "secret");
        type(a, R.id.cn_password, "secret");
        assertFalse(a.findViewById(R.id.sign_up).isEnabled());
        type(a, R.id.email, email);
        type(a, R.id.password, "abcd");
        type(a, R.id.cn_password, "abcd");
        assertFalse(a.findViewById(R.id.sign_up).isEnabled());
        type(a, R.id.password, "secret");
        type(a, R.id.cn_password, "secret2");
        assertFalse(a.findViewById(R.id.sign_up).isEnabled());
        type(a, R.id.cn_password, "secret");

        // A successful sign-up leads to the demographics screen with a userId extra, and stores
        // the user token and both the user and guest profile ids.
        Activity you = submit(a, R.id.sign_up, TestRun.deviceToken(servers));
        assertTrue(you instanceof YouActivity);
        assertFalse(you.getIntent().getStringExtra("userId").isEmpty());
        assertFalse(DfxToken.getInstance(app).read(DfxToken.TYPE.USER).isEmpty());
        assertFalse(ProfileId.getInstance(app).read(ProfileId.TYPE.USER).isEmpty());
        assertFalse(ProfileId.getInstance(app).read(ProfileId.TYPE.GUEST).isEmpty());

        // Signing up again with the same e-mail must start no screen, show the conflict error and
        // show the log-in link. The link passes the e-mail on to the log-in screen.
        Activity again = open(AccountDetailsActivity.class);
        assertNull(signUp(again, R.id.email, email, R.id.sign_up));
        assertEquals(app.getString(R.string.Error_Sign_Up_Email_Conflict), text(again, R.id.tv_error));
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_login).getVisibility());
        again.findViewById(R.id.tv_login).performClick();
        Activity login = Host.follow(5000);
        assertEquals(email, ((LoginActivity) login).<EditText>findViewById(R.id.email).getText().toString());
    }

    @Test
    public void job08SignUpWithMobileNumber() throws Exception {
        DfxToken.getInstance(app).write(DfxToken.TYPE.DEVICE, "device-expired");
        CreateuserActivity a = open(CreateuserActivity.class);
        // The country code defaults to +1. Nine digits leave the button disabled and ten enable
        // it.
        assertEquals("+1", text(a, R.id.phone_cc));
        type(a, R.id.phone_number, "416555012");
        type(a, R.id.password, "secret");
        type(a, R.id.cn_password, "secret");
        assertFalse(a.findViewById(R.id.btn_sign_up).isEnabled());
        type(a, R.id.phone_number, "4165550123");
        assertTrue(a.findViewById(R.id.btn_sign_up).isEnabled());

        a.findViewById(R.id.phone_cc).performClick();
        pick(app.getString(R.string.China));
        type(a, R.id.phone_number, "");
        // The number is "139" followed by the last eight digits of nanoTime, zero-padded; for
        // example, nanoTime ending 00012345 gives 13900012345. Changing the country to China makes
        // the verify screen receive "+86" followed by these digits.
        String digits = String.format(Locale.US, "139%08d", System.nanoTime() % 100000000);
        type(a, R.id.phone_number, digits);
        Activity verify = submit(a, R.id.btn_sign_up, TestRun.deviceToken(servers));
        assertTrue(verify instanceof VerifyActivity);
        assertEquals("+86" + digits, verify.getIntent().getStringExtra("PhoneNumber"));
        assertTrue(text(verify, R.id.label_text).contains("+86" + digits));
        assertFalse(ProfileId.getInstance(app).read(ProfileId.TYPE.USER).isEmpty());
    }

    @Test
    public void job09VerifyTheNumberAndResendTheCode() throws Exception {
        // "6" followed by nine nanoTime digits makes a ten-digit number under the default +1 code,
        // unique per run.
        String digits = String.format(Locale.US, "6%09d", System.nanoTime() % 1000000000);
        Activity v = signUp(open(CreateuserActivity.class), R.id.phone_number, digits, R.id.btn_sign_up);
        String userId = v.getIntent().getStringExtra("userId");
        // Three digits keep verify disabled. Four digits enable it, and the stub servers reject
        // "1234" as the wrong code.
        type(v, R.id.verification_code, "123");
        assertFalse(v.findViewById(R.id.btn_verify).isEnabled());
        type(v, R.id.verification_code, "1234");
        v.findViewById(R.id.btn_verify).performClick();
        settle();
        assertEquals(app.getString(R.string.Error_Verification_Code_Incorrect), text(v, R.id.tv_error));

        View resend = v.findViewById(R.id.tv_resend_verification);
        assertFalse(resend.isEnabled());
        // The countdown runs on a java.util.Timer (wall clock): move it on to its last second.
        Field countdown = VerifyActivity.class.getDeclaredField("countdown");
        countdown.setAccessible(true);
        countdown.setInt(v, 1);
        assertTrue(Host.idleUntil(resend::isEnabled, 5000));
        assertEquals(View.INVISIBLE, v.findViewById(R.id.tv_countdown).getVisibility());
        // The stub servers must issue a new code on resend, and the countdown must restart, which
        // disables resend and shows the countdown again.
        String first = servers.verificationCode(userId);
        resend.performClick();
        settle();
        assertFalse(resend.isEnabled());
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_countdown).getVisibility());
        String code = servers.verificationCode(userId);
        assertFalse(code.equals(first));

        type(v, R.id.verification_code, code);
        v.findViewById(R.id.btn_verify).performClick();
        Activity you = Host.follow(20000);
        assertTrue(you instanceof YouActivity);
        assertEquals(userId, you.getIntent().getStringExtra("userId"));
        // After a successful verification the servers no longer hold a code for that user.
        assertNull(servers.verificationCode(userId));
    }

    /**
     * The "\A" delimiter matches only at the start of input, so next() returns the whole body in
     * one piece. An empty body makes next() throw NoSuchElementException.
     */
    private static String get(String url, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /**
     * Continue stays disabled after gender, weight and height are set, and becomes enabled only
     * once a birth year is picked.
     */
    private void fillIn(Activity you, String weight, String height) {
        you.findViewById(R.id.radio_female).performClick();
        you.findViewById(R.id.btn_weight).performClick();
        pick(weight);
        you.findViewById(R.id.btn_height).performClick();
        pick(height);
        assertFalse(you.findViewById(R.id.btn_continue).isEnabled());
        you.findViewById(R.id.btn_year).performClick();
        pick("1990");
        assertTrue(you.findViewById(R.id.btn_continue).isEnabled());
        you.findViewById(R.id.btn_continue).performClick();
    }

    @Test
    public void job10FillInOrSkipDemographics() throws Exception {
        Locale.setDefault(Locale.CANADA);
        Activity you = signUp(open(AccountDetailsActivity.class), R.id.email, "y" + System.nanoTime() + "@mail.example.com", R.id.sign_up);
        Intent start = you.getIntent();
        String userId = start.getStringExtra("userId");
        fillIn(you, "70 kg", "172 cm");
        assertTrue(Host.follow(20000) instanceof LandingActivity);
        Demographics d = Demographics.getInstance(app);
        assertEquals("female", d.read(Demographics.TYPE.GENDER));
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1990), d.read(Demographics.TYPE.AGE));
        assertEquals("172", d.read(Demographics.TYPE.HEIGHT));
        String token = DfxToken.getInstance(app).read(DfxToken.TYPE.USER);
        // Weight goes to the meta endpoint as a string. Gender and date of birth go to the users
        // endpoint, with the birth date sent as January 1 of the picked year.
        assertTrue(get(servers.restUrl() + "/meta/" + userId, token).contains("\"weight\":\"70\""));
        String user = get(servers.restUrl() + "/users", token);
        assertTrue(user.contains("\"Gender\":\"female\"") && user.contains("\"DateOfBirth\":\"1990-01-01\""));

        // The US locale switches the pickers to imperial units. Reusing the same start intent
        // fills in demographics again for the same user, and the results must be stored converted
        // to metric.
        Locale.setDefault(Locale.US);
        fillIn(Robolectric.buildActivity(YouActivity.class, start).setup().get(), "155 lbs", "5'7\""); // 67 in x 2.54 = 170 cm, 155 lbs / 2.2 = 70 kg
        assertTrue(Host.follow(20000) instanceof LandingActivity);
        assertEquals("170", d.read(Demographics.TYPE.HEIGHT));
        assertEquals("70", d.read(Demographics.TYPE.WEIGHT));
        assertTrue(get(servers.restUrl() + "/meta/" + userId, token).contains("\"height\":\"170\""));

        // Skip asks for confirmation. The negative button keeps the screen open, and the positive
        // button starts TrackerActivity, which is read straight from the application shadow.
        YouActivity skip = Robolectric.buildActivity(YouActivity.class, start).setup().get();
        skip.findViewById(R.id.btn_skip).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(skip.isFinishing());
        skip.findViewById(R.id.btn_skip).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TrackerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherFailedHeightAndWeightSaveShowsTheServerError() throws Exception {
        Locale.setDefault(Locale.CANADA);
        String userId = TestRun.logIn(servers, "m" + System.nanoTime() + "@mail.example.com");
        // field, a reflection helper from ResultsJobsTest, reaches the private HTTP server inside
        // StubServers.
        HttpServer rest = (HttpServer) field(servers, "rest");
        // This handler answers every request under /meta/ with status 500 and no body (length -1).
        // The finally block removes it, so the failure does not reach other tests that share the
        // server.
        rest.createContext("/meta/", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        try {
            Activity you = Robolectric.buildActivity(YouActivity.class, new Intent(app, YouActivity.class).putExtra("userId", userId)).setup().get();
            fillIn(you, "70 kg", "172 cm");
            settle();
            // The server error appears in the tv_network text of a dialog, and the demographics
            // screen stays open so the user can try again.
            assertEquals(app.getString(R.string.Error_Server_Connection),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_network)).getText().toString());
            assertFalse(you.isFinishing());
        } finally {
            rest.removeContext("/meta/");
        }
    }
}
