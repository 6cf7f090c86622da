/*
 * Covers launch routing and the onboarding screens: SplashActivity copies tracker assets and
 * routes by stored tokens and camera permission, and an enterprise deep link is stored and then
 * confirmed or cancelled after a licence grant. It also covers licence-registration failures, the
 * disclaimer's device-token and camera checks, and the terms and privacy pages. Licence replies
 * and network errors are fed to the app's own listeners by reflection, and dialogs are observed
 * through ShadowDialog.
 */
package ai.dordevik.nura.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.dordevik.nura.R;
import ai.dordevik.nura.TestRun;
import ai.dordevik.nura.models.DfxToken;
import ai.dordevik.nura.models.Enterprise;
import ai.dordevik.nura.models.ProfileId;
import ai.dordevik.nura.network.HttpClient;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.Host;
import stubs.StubServers;

/** Jobs 1 to 6: launch and route, the enterprise link, the licence, the disclaimer, terms and privacy. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest {
    private StubServers servers;
    private Application app;

    @Before
    public void start() throws Exception {
        servers = TestRun.servers();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Waits up to 20 s for the latest dialog to exist and be showing, then returns whatever
     * ShadowDialog holds as latest.
     */
    private static Dialog shownDialog() {
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Joins all texts under the dialog's decor view, as collected by Host.texts, into one string
     * for contains checks.
     */
    private static String dialogText(Dialog dialog) {
        return Host.texts(dialog.getWindow().getDecorView()).toString();
    }

    @Test
    public void launchCopiesTrackerAssetsAndRoutesByTokenAndCamera() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(new File(app.getFilesDir(), "visage/facetracker_nuraandroid.cfg").exists());
        assertTrue(new File(app.getFilesDir(), "regions-android.lua").exists());
        assertEquals(LandingActivity.class.getName(), Host.nextStarted(20000).getComponent().getClassName());

        DfxToken.getInstance(app).write(DfxToken.TYPE.USER, "user-token");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(DisclaimerActivity.class.getName(), Host.nextStarted(20000).getComponent().getClassName());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(TrackerActivity.class.getName(), Host.nextStarted(20000).getComponent().getClassName());
    }

    @Test
    public void enterpriseLinkIsStoredShownAndConfirmedOrCancelled() throws Exception {
        // Sets up a device token, an organization and a study on the stub, plus link parameters; a
        // previous user token and profile id are stored so the test can show that the link clears
        // them.
        String device = TestRun.deviceToken(servers);
        servers.setOrganization("Acme Health");
        servers.addStudy("study-7", "Sleep Study");
        Map<String, String> params = new HashMap<>();
        params.put("!mode", "2");
        params.put("!licenseKey", "link-key");
        params.put("!studyID", "study-7");
        params.put("!loginType", "email");
        DfxToken.getInstance(app).write(DfxToken.TYPE.USER, "previous-user");
        ProfileId.getInstance(app).write(ProfileId.TYPE.USER, "previous-profile");

        // The stub's link URL opens Splash as a VIEW intent; the stored enterprise JSON must carry
        // the link's studyID.
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(servers.createLink(params)))).setup();
        assertTrue(Host.follow(20000) instanceof LandingActivity);
        assertEquals("study-7", new JSONObject(Enterprise.getInstance(app).read(Enterprise.TYPE.ENTERPRISE)).getString("!studyID"));
        assertEquals("", DfxToken.getInstance(app).read(DfxToken.TYPE.USER));
        assertEquals("", ProfileId.getInstance(app).read(ProfileId.TYPE.USER));

        // The confirmation dialog appears only after the licence reply and names both the
        // organization and the study; accepting keeps the enterprise data and leaves NEWENTERPRISE
        // empty.
        TestRun.grantLicence(device);
        AlertDialog dialog = (AlertDialog) shownDialog();
        assertTrue(dialogText(dialog).contains("Acme Health"));
        assertTrue(dialogText(dialog).contains("Sleep Study"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> true, 0);
        assertFalse(Enterprise.getInstance(app).read(Enterprise.TYPE.ENTERPRISE).isEmpty());
        assertEquals("", Enterprise.getInstance(app).read(Enterprise.TYPE.NEWENTERPRISE));

        // With NEWENTERPRISE set, a fresh Landing asks again after the licence; the wait ensures a
        // new dialog has replaced the first, and cancelling empties both enterprise entries.
        Enterprise.getInstance(app).write(Enterprise.TYPE.NEWENTERPRISE, "NEW_ORG");
        Robolectric.buildActivity(LandingActivity.class).setup();
        TestRun.grantLicence(device);
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != dialog, 20000);
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idleUntil(() -> true, 0);
        assertEquals("", Enterprise.getInstance(app).read(Enterprise.TYPE.ENTERPRISE));
        assertEquals("", Enterprise.getInstance(app).read(Enterprise.TYPE.NEWENTERPRISE));
    }

    @Test
    public void licenceRegistrationIsRefusedAndAFailedServerShowsTheNetworkDialog() throws Exception {
        // No device token was added to the stub, so registration should fail quietly: after the
        // full 3 s wait the device token is still empty and no dialog has been shown.
        Robolectric.buildActivity(LandingActivity.class).setup();
        Host.idleUntil(() -> false, 3000);
        assertEquals("", DfxToken.getInstance(app).read(DfxToken.TYPE.DEVICE));
        assertNull(ShadowDialog.getLatestDialog());

        // While offline, a connection-refused error for action 705, fed to the HttpClient
        // listener, must show the no-network message.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Field listener = HttpClient.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((HttpClient.Listener) listener.get(HttpClient.getInstance())).onError(705, "IO Exception: Connection refused");
        assertTrue(dialogText(shownDialog()).contains(app.getString(R.string.Error_Measurement_No_Network)));
    }

    @Test
    public void disclaimerNeedsADeviceTokenThenAsksForTheCameraAndOpensTracker() {
        // Without a device token, the disclaimer's continue button shows the server-connection
        // error.
        Activity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.findViewById(R.id.buttonLetsGetStarted).performClick();
        Activity disclaimer = Host.follow(5000);
        disclaimer.findViewById(R.id.buttonDisclaimerContinue).performClick();
        assertTrue(dialogText(shownDialog()).contains(app.getString(R.string.Error_Server_Connection)));

        // With a device token stored, continue requests the camera. The grant is simulated on the
        // shadow and through onRequestPermissionsResult with request code 1, which leads to
        // Tracker.
        DfxToken.getInstance(app).write(DfxToken.TYPE.DEVICE, TestRun.deviceToken(servers));
        disclaimer = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        disclaimer.findViewById(R.id.buttonDisclaimerContinue).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(disclaimer).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        disclaimer.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(TrackerActivity.class.getName(), Host.nextStarted(20000).getComponent().getClassName());
    }

    /**
     * Depth-first search for the first WebView under a view; the loop condition stops at views
     * that are not ViewGroups.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Clicks every link in the disclaimer's agreement text whose URL has the given scheme and
     * follows the started page. Returns the page's class name with the URL its WebView loaded
     * last.
     */
    private String openDisclaimerLink(String scheme) {
        Activity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        TextView agreement = disclaimer.findViewById(R.id.read_terms_conditions_text);
        for (URLSpan span : ((Spanned) agreement.getText()).getSpans(0, agreement.length(), URLSpan.class)) {
            if (span.getURL().startsWith(scheme)) span.onClick(agreement);
        }
        Activity page = Host.follow(5000);
        WebView webView = webView(page.getWindow().getDecorView());
        assertNotNull(webView);
        return page.getClass().getSimpleName() + " " + shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void termsLinkShowsTheTermsPage() {
        assertEquals("TOSActivity https://www.company.example/terms.html", openDisclaimerLink("terms:"));
    }

    @Test
    public void privacyLinkShowsThePrivacyPolicy() {
        assertEquals("PrivacyPolicyActivity https://www.vitals-app.example/privacy.html", openDisclaimerLink("privacy:"));
    }
}
