/*
 * Robolectric tests that drive the settings screen and the screens it opens against shared stub
 * servers. They check that profile edits are saved and reloaded, that the header shows the
 * organization, study and version, and that the contact page and store link open. They also check
 * that log-out clears user data but keeps the device token, and that a rejected session forces a
 * sign-out. start takes the servers from TestRun and the application from Robolectric, and end
 * restores the default locale, which several tests change to get metric or imperial pickers.
 * Tapping, typing and waiting go through the static helpers of SignUpJobsTest. Each test builds a
 * fresh e-mail from System.nanoTime so accounts never collide on the shared servers.
 */
package ai.dordevik.nura.activities;

import static ai.dordevik.nura.activities.SignUpJobsTest.pick;
import static ai.dordevik.nura.activities.SignUpJobsTest.open;
import static ai.dordevik.nura.activities.SignUpJobsTest.settle;
import static ai.dordevik.nura.activities.SignUpJobsTest.text;
import static ai.dordevik.nura.activities.SignUpJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.dordevik.nura.R;
import ai.dordevik.nura.TestRun;
import ai.dordevik.nura.models.DfxToken;
import ai.dordevik.nura.models.Enterprise;
import ai.dordevik.nura.models.History;
import ai.dordevik.nura.models.ProfileId;
import ai.dordevik.nura.room.AppDatabase;
import ai.dordevik.nura.utils.Demographics;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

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

/** Jobs 29 to 34: profile, settings, contact, rating, log-out and the forced sign-out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private StubServers servers;
    private Application app;
    /**
     * Captured when the test instance is built, before any test body runs, so end can put back the
     * JVM-wide default that a test replaced.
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

    /**
     * getAllMeasurements answers through a callback, so the row count is put into a list and
     * idleUntil waits up to 10 s for it. If no answer arrives the list stays empty and rows.get(0)
     * throws, which fails the test.
     */
    private int stored() {
        List<Integer> rows = new ArrayList<>();
        AppDatabase.getInstance(app).getAllMeasurements(list -> rows.add(list.size()));
        Host.idleUntil(() -> !rows.isEmpty(), 10000);
        return rows.get(0);
    }

    /** Profile opened from Settings, once its user and height/weight replies are shown. */
    private ProfileActivity profile(Activity settings) throws Exception {
        // The activity Host.follow returns is cast to ProfileActivity, so if any other screen
        // opens, the cast throws ClassCastException.
        settings.findViewById(R.id.tv_profile).performClick();
        ProfileActivity p = (ProfileActivity) Host.follow(5000);
        // The latest dialog at this point is the profile's loading dialog. Waiting for it to hide
        // and then settling means the user and height/weight replies have filled the fields before
        // the caller reads them.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(Host.idleUntil(() -> !loading.isShowing(), 10000));
        settle();
        return p;
    }

    @Test
    public void job29EditTheProfile() throws Exception {
        // The Canadian locale gives metric pickers, so rows such as "172 cm" and "68 kg" exist for
        // pick to match.
        Locale.setDefault(Locale.CANADA);
        String email = "p" + System.nanoTime() + "@mail.example.com";
        TestRun.logIn(servers, email);
        // The test reaches settings through the history screen's settings button, the path a user
        // takes, rather than opening SettingsActivity directly.
        Robolectric.buildActivity(HistoryActivity.class, new Intent().putExtra("Flag", true)).setup().get()
                .findViewById(R.id.btn_settings).performClick();
        Activity settings = Host.follow(5000);
        ProfileActivity p = profile(settings);
        assertEquals(email, text(p, R.id.tv_email));
        // Save is disabled while the loaded values are unchanged, and it is tapped only after all
        // four pickers have been used.
        assertFalse(p.findViewById(R.id.btn_save).isEnabled());
        p.findViewById(R.id.et_gender).performClick();
        pick(app.getString(R.string.Female));
        p.findViewById(R.id.et_birth).performClick();
        pick("1985");
        p.findViewById(R.id.et_height).performClick();
        pick("172 cm");
        p.findViewById(R.id.et_weight).performClick();
        pick("68 kg");
        p.findViewById(R.id.btn_save).performClick();
        // Save finishes the profile screen once the request goes through. settle then drains the
        // remaining replies before the screen is reopened from the same settings activity.
        assertTrue(Host.idleUntil(p::isFinishing, 10000));
        settle();

        // A second ProfileActivity loads from the servers again, so these checks prove the values
        // were stored, not just left on screen.
        ProfileActivity again = profile(settings);
        assertEquals(app.getString(R.string.Female), text(again, R.id.et_gender));
        assertEquals("1985", text(again, R.id.et_birth));
        assertEquals("172 cm", text(again, R.id.et_height));
        assertEquals("68 kg", text(again, R.id.et_weight));
        Demographics d = Demographics.getInstance(app);
        assertEquals("female", d.read(Demographics.TYPE.GENDER));
        // Age is stored as the current calendar year minus the birth year, so the expected value
        // is computed at run time rather than fixed.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1985), d.read(Demographics.TYPE.AGE));
        // Weight is stored as the bare number, without the unit shown in the picker.
        assertEquals("68", d.read(Demographics.TYPE.WEIGHT));
    }

    @Test
    public void job29ProfileWithoutBirthYearHeightOrWeight() throws Exception {
        // Only gender is chosen here, so birth year, height and weight are saved blank and must
        // read back as empty strings rather than as defaults.
        Locale.setDefault(Locale.US);
        TestRun.logIn(servers, "n" + System.nanoTime() + "@mail.example.com");
        Activity settings = open(SettingsActivity.class);
        ProfileActivity p = profile(settings);
        assertEquals("", text(p, R.id.et_birth));
        p.findViewById(R.id.et_gender).performClick();
        pick(app.getString(R.string.Male));
        p.findViewById(R.id.btn_save).performClick();
        assertTrue(Host.idleUntil(p::isFinishing, 10000));
        settle();

        ProfileActivity again = profile(settings);
        assertEquals(app.getString(R.string.Male), text(again, R.id.et_gender));
        assertEquals("", text(again, R.id.et_birth));
        assertEquals("", text(again, R.id.et_height));
        assertEquals("", text(again, R.id.et_weight));
    }

    @Test
    public void job30SettingsShowTheVersionOrganizationAndStudy() throws Exception {
        // A unique study id keeps this study apart from those other tests add to the shared
        // servers.
        String id = "study-" + System.nanoTime();
        servers.setOrganization("Northwind Clinics");
        servers.addStudy(id, "Heart Watch");
        TestRun.logIn(servers, "s" + System.nanoTime() + "@mail.example.com");
        // A valid device token and stored link data naming the study id are what settings uses to
        // look up and show the study.
        DfxToken.getInstance(app).write(DfxToken.TYPE.DEVICE, TestRun.deviceToken(servers));
        Enterprise.getInstance(app).write(Enterprise.TYPE.ENTERPRISE,
                "{\"+clicked_branch_link\":true,\"!studyID\":\"" + id + "\",\"!loginType\":\"email\"}");
        Activity settings = open(SettingsActivity.class);
        // The study name arrives in a later reply, so the test waits for it to appear before
        // reading the whole header.
        assertTrue(Host.idleUntil(() -> text(settings, R.id.tv_version).contains("Heart Watch"), 10000));
        String shown = text(settings, R.id.tv_version);
        // The expected header is the enterprise string with its placeholder replaced by the
        // organization name, then a newline, then the Study label, ": " and the study name, then
        // another newline.
        assertTrue(shown.startsWith(app.getString(R.string.Anura_for_Enterprise).replace("<ENTERPRISE_NAME>", "Northwind Clinics")
                + "\n" + app.getString(R.string.Study) + ": Heart Watch\n"));
        assertTrue(shown.contains(" v1.1.54\n"));
    }

    @Test
    public void job31ContactUs() throws Exception {
        open(SettingsActivity.class).findViewById(R.id.tv_contact).performClick();
        Activity contact = Host.follow(5000);
        WebView page = contact.findViewById(R.id.webView);
        // Contact opens a WebView on a fixed contact page, and that page needs JavaScript enabled.
        assertEquals("https://www.vendor.example/contact", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void job32RateTheApp() throws Exception {
        open(SettingsActivity.class).findViewById(R.id.tv_rate).performClick();
        // Rate starts an ACTION_VIEW intent for the market URI built from the package name, and
        // nextStarted waits up to 20 s for it.
        Intent store = Host.nextStarted(20000);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void job33LogOut() throws Exception {
        TestRun.logIn(servers, "o" + System.nanoTime() + "@mail.example.com");
        String device = TestRun.deviceToken(servers);
        DfxToken.getInstance(app).write(DfxToken.TYPE.DEVICE, device);
        AppDatabase.getInstance(app).insertMeasurement(70, 2.0, 3.0, "m1", new Date());
        History.getInstance().addHeartRate(new Date(), 70);
        // The row count is confirmed before sign-out, so the final count of 0 shows that log-out
        // deleted the row.
        assertEquals(1, stored());
        Activity settings = open(SettingsActivity.class);
        settings.findViewById(R.id.tv_signOut).performClick();
        // Cancel in the confirmation dialog must leave the user token in place. The second tap on
        // sign-out opens a new dialog, which is read again.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertFalse(DfxToken.getInstance(app).read(DfxToken.TYPE.USER).isEmpty());
        settings.findViewById(R.id.tv_signOut).performClick();
        Dialog signOut = ShadowDialog.getLatestDialog();
        signOut.findViewById(R.id.btn_sign_out).performClick();
        Intent landing = Host.nextStarted(20000);
        assertEquals(LandingActivity.class.getName(), landing.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK removes the signed-in screens, so Back cannot return to them
        // after log-out.
        assertTrue((landing.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(signOut.isShowing());
        assertEquals("", DfxToken.getInstance(app).read(DfxToken.TYPE.USER));
        assertEquals("", ProfileId.getInstance(app).read(ProfileId.TYPE.USER));
        // The device token belongs to the install, not the user, so it must survive log-out
        // unchanged.
        assertEquals(device, DfxToken.getInstance(app).read(DfxToken.TYPE.DEVICE));
        assertTrue(History.getInstance().getHeartRateList().isEmpty());
        assertEquals(0, stored());
    }

    /** A session the servers no longer accept: POST verify (403), GET user (403), measuring server (401). */
    @Test
    public void job34ForcedSignOutOnAnExpiredSession() throws Exception {
        // Each screen makes a different call that the servers reject. The loop writes a user token
        // and profile id again on each pass, because the previous pass's forced sign-out cleared
        // them.
        Class<?>[] screens = {VerifyActivity.class, ProfileActivity.class, HistoryProgressActivity.class};
        for (Class<?> screen : screens) {
            DfxToken.getInstance(app).write(DfxToken.TYPE.USER, "user-expired");
            ProfileId.getInstance(app).write(ProfileId.TYPE.USER, "profile");
            // One intent carries both PhoneNumber and userId, so the same start works for all
            // three screens; each screen reads what it needs.
            Intent start = new Intent(app, screen).putExtra("PhoneNumber", "+14165550123").putExtra("userId", "user");
            Activity a = Robolectric.buildActivity(screen.asSubclass(Activity.class), start).setup().get();
            // Only the verify screen needs a tap to send its request. The other two make their
            // call during setup.
            if (a instanceof VerifyActivity) {
                type(a, R.id.verification_code, "1234");
                a.findViewById(R.id.btn_verify).performClick();
            }
            Intent landing = Host.nextStarted(20000);
            // When nothing was started, the screen's own class is compared instead, so the failure
            // names the screen that did not sign out rather than throwing a NullPointerException
            // on getComponent.
            assertEquals(screen.getSimpleName(), LandingActivity.class, landing == null ? a.getClass() : Class.forName(landing.getComponent().getClassName()));
            assertTrue((landing.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
            assertEquals("", DfxToken.getInstance(app).read(DfxToken.TYPE.USER));
            assertEquals("", ProfileId.getInstance(app).read(ProfileId.TYPE.USER));
        }
    }
}
