/*
 * Tests ResultsActivity and the screens it opens: the heart-rate and stress info screens, article
 * pages, notes, sharing, and the Need Help tips from both progress and tracker. The results helper
 * builds ResultsActivity from the extras ResultsProgress sends. The tests press views, follow the
 * started screens with Host.follow, and check text, visibility and the resource ids of backgrounds
 * and drawables. The package-visible helpers nextStarted, field and assertSharesPng can be used
 * elsewhere; MeasurementJobsTest uses field.
 */
package ai.dordevik.nura.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.dordevik.nura.R;
import ai.dordevik.nura.TestRun;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.Host;
import stubs.StubServers;

/** Jobs 18 to 23 and 28: results, heart-rate and stress info, articles, notes, sharing, tips. */
@RunWith(RobolectricTestRunner.class)
public class ResultsJobsTest {
    private StubServers servers;
    private Application app;

    @Before
    public void start() throws Exception {
        // Runs before every test; the note test logs a user in against these servers.
        servers = TestRun.servers();
        app = RuntimeEnvironment.getApplication();
    }

    /** Results as ResultsProgress opens it. */
    private static ActivityController<ResultsActivity> results(String measurementId) {
        // The flag ResultProgressActivity marks the path from progress; the history case sends
        // HistoryActivity and a date instead.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultsActivity.class)
                .putExtra("heartRate", 72).putExtra("bpDiastolic", 78).putExtra("bpSystolic", 118)
                .putExtra("msi", 3.2).putExtra("snr", 4.2).putExtra("measurementId", measurementId)
                .putExtra("flag", "ResultProgressActivity");
        return Robolectric.buildActivity(ResultsActivity.class, intent).setup();
    }

    static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call sees the next one;
        // returns null if no screen starts within 10 seconds.
        Host.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
        return next[0];
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses, so the
        // field must be declared there.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static int background(Activity screen, int id) {
        // The resource id the background drawable was made from, compared with R.drawable ids.
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** The chooser of a share: a SEND whose stream is a PNG of the screen, served by the app's FileProvider. */
    static void assertSharesPng(Intent chooser, String title) throws Exception {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        // The chooser's EXTRA_INTENT is the SEND, and that intent's EXTRA_STREAM is the content
        // Uri.
        Uri png = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("ai.dordevik.nura.fileprovider", png.getAuthority());
        // The file is found by the Uri's last path segment inside the app's external Pictures
        // directory.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), png.getLastPathSegment());
        // The first four bytes 0x89 'P' 'N' 'G' are the PNG signature.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(Files.readAllBytes(file.toPath()), 4));
    }

    @Test
    public void resultsShowBothDialsTheSnrAndTheDate() throws Exception {
        ResultsActivity fresh = results("m-18").get();
        // A condition that is never true makes idleUntil simply run the looper for 1.2 seconds
        // before the dials are read.
        Host.idleUntil(() -> false, 1200);
        assertEquals("SNR: 4.2 dB", text(fresh, R.id.iv_snr));
        View heart = fresh.findViewById(R.id.hr_dialview);
        View stress = fresh.findViewById(R.id.s_dialview);
        assertEquals("72", field(heart, "value"));
        // For 72 bpm the heart dial stops at 43 percent, and for 3.2 the stress dial stops at 44
        // percent, each within 0.01.
        assertEquals(43f, (float) field(heart, "current_percentage"), 0.01f);
        assertEquals("3.2", field(stress, "value"));
        assertEquals(44f, (float) field(stress, "current_percentage"), 0.01f);
        Date shown = new SimpleDateFormat("MMM d, yyyy hh:mm a", Locale.US).parse(text(fresh, R.id.iv_date));
        // The shown date is parsed in the US format and must be within two minutes of now.
        assertTrue(Math.abs(System.currentTimeMillis() - shown.getTime()) < 120000);
        fresh.findViewById(R.id.done_label).performClick();
        // When opened from progress, Done starts Tracker.
        assertEquals(TrackerActivity.class.getName(), nextStarted().getComponent().getClassName());

        Intent fromHistory = new Intent(app, ResultsActivity.class).putExtra("heartRate", 90).putExtra("msi", 7.5)
                .putExtra("snr", 4.0).putExtra("measurementId", "m-18b").putExtra("flag", "HistoryActivity")
                .putExtra("date", "Mar 3, 2025 at 09:15 AM");
        ResultsActivity past = Robolectric.buildActivity(ResultsActivity.class, fromHistory).setup().get();
        Host.idleUntil(() -> false, 1200);
        assertEquals("Mar 3, 2025 at 09:15 AM", text(past, R.id.iv_date));
        // An msi of 7.5 shows as 5.9 on the dial, so the dial does not print this extra as it is.
        assertEquals("5.9", field(past.findViewById(R.id.s_dialview), "value"));
        past.findViewById(R.id.done_label).performClick();
        // When opened from history, Done only finishes the screen.
        assertTrue(past.isFinishing());
    }

    @Test
    public void tappingTheHeartRateDialHighlightsItsBand() {
        results("m-19").get().findViewById(R.id.ll_heartRate).performClick();
        Activity info = Host.follow(5000);
        assertEquals(72, info.getIntent().getIntExtra("heartRate", 0));
        // At 72 the middle band, textView3, is dark green and its message, textView4, shows.
        assertEquals(R.drawable.bg_focus_dark_green, background(info, R.id.textView3));
        assertTrue(info.findViewById(R.id.textView4).isShown());
        assertEquals("Normal", text(info, R.id.tv_State));
        info.findViewById(R.id.textView5).performClick();
        // Tapping another band moves the highlight to it; textView3 goes back to light green and
        // its message hides.
        assertEquals(R.drawable.bg_gradient_focus_right, background(info, R.id.textView5));
        assertEquals(R.drawable.bg_light_green, background(info, R.id.textView3));
        assertTrue(info.findViewById(R.id.textView6).isShown());
        assertFalse(info.findViewById(R.id.textView4).isShown());
        assertEquals("High", text(info, R.id.tv_State));
    }

    @Test
    public void theHeartRateBandIsBelow60From60To100OrAbove100() {
        // Both 60 and 100 fall in the middle band, 59 falls below it and 101 above it.
        int[][] cases = {{59, R.id.textView2}, {60, R.id.textView4}, {100, R.id.textView4}, {101, R.id.textView6}};
        for (int[] c : cases) {
            Activity info = Robolectric.buildActivity(HeartRateInfoActivity.class, new Intent().putExtra("heartRate", c[0])).setup().get();
            for (int message : new int[] {R.id.textView2, R.id.textView4, R.id.textView6}) {
                // The message names the bpm, so a failure shows which case broke.
                assertEquals(c[0] + " bpm", message == c[1], info.findViewById(message).isShown());
            }
        }
    }

    @Test
    public void theArticleLinksOpenTheirPages() {
        Activity info = Robolectric.buildActivity(HeartRateInfoActivity.class, new Intent().putExtra("heartRate", 72)).setup().get();
        TextView message = info.findViewById(R.id.textView4);
        URLSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class);
        // At 72 the middle message holds exactly three links.
        assertEquals(3, links.length);
        Set<String> pages = new HashSet<>();
        for (URLSpan link : links) {
            link.onClick(message);
            Activity article = Host.follow(5000);
            // The article extra must equal the scheme of the link's URL.
            assertEquals(Uri.parse(link.getURL()).getScheme(), article.getIntent().getStringExtra("article"));
            String page = shadowOf((WebView) article.findViewById(R.id.webView)).getLastLoadedUrl();
            assertNotNull(page);
            pages.add(page);
        }
        // Three distinct URLs mean that each link loads a different page.
        assertEquals(3, pages.size());
    }

    @Test
    public void tappingTheStressDialHighlightsItsZone() {
        results("m-21").get().findViewById(R.id.ll_stress).performClick();
        Activity info = Host.follow(5000);
        // At 3.2 the textView5 zone is yellow and its message, textView6, shows.
        assertEquals(R.drawable.bg_focus_yellow, background(info, R.id.textView5));
        assertTrue(info.findViewById(R.id.textView6).isShown());
        info.findViewById(R.id.textView9).performClick();
        assertEquals(R.drawable.bg_focus_dark_red, background(info, R.id.textView9));
        assertEquals(R.drawable.bg_yellow, background(info, R.id.textView5));
        assertTrue(info.findViewById(R.id.textView10).isShown());
        assertFalse(info.findViewById(R.id.textView6).isShown());
    }

    /** Opens the note from the Results menu and checks the text that AddNote reads back. */
    private static AddNoteActivity openNote(ResultsActivity results, int button, String stored) {
        // Waits until Results has loaded the stored note; the menu then offers add or view.
        Host.idleUntil(() -> stored.equals(results.Note), 10000);
        results.findViewById(R.id.iv_overflow).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.findViewById(button).isShown());
        menu.findViewById(button).performClick();
        AddNoteActivity note = (AddNoteActivity) Host.follow(5000);
        Dialog loading = ShadowDialog.getLatestDialog();
        // The latest dialog after AddNote opens is its loading dialog, which must close before the
        // text is read.
        Host.idleUntil(() -> !loading.isShowing(), 10000);
        assertEquals(stored, ((EditText) note.findViewById(R.id.et_note)).getText().toString());
        return note;
    }

    private static void saveNote(AddNoteActivity note, String text) {
        EditText field = note.findViewById(R.id.et_note);
        View save = note.findViewById(R.id.btn_add_note);
        // Save must already be enabled before any text is typed.
        assertTrue(save.isEnabled());
        field.setText(text);
        save.performClick();
        Host.idleUntil(note::isFinishing, 10000);
        assertTrue(note.isFinishing());
    }

    @Test
    public void aNoteIsAddedReadBackAndEdited() throws Exception {
        String user = TestRun.logIn(servers, "note-" + UUID.randomUUID() + "@example.com");
        // The measurement is stored on the servers for the logged-in user, so the returned id
        // gives the note a real measurement.
        ActivityController<ResultsActivity> results = results(servers.storeMeasurement(user, new Date(), 72, 4.2, 3.2));
        saveNote(openNote(results.get(), R.id.btn_add_note, ""), "Calm morning");
        // Each pause and resume comes before an openNote that waits for results.Note to hold the
        // text just saved.
        results.pause().resume();
        saveNote(openNote(results.get(), R.id.btn_view_note, "Calm morning"), "Calm evening");
        results.pause().resume();
        openNote(results.get(), R.id.btn_view_note, "Calm evening");
    }

    @Test
    public void sharingResultsPutsAScreenshotIntoTheChooser() throws Exception {
        ResultsActivity results = results("m-23").get();
        results.findViewById(R.id.iv_overflow).performClick();
        // Share is offered in the overflow dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share).performClick();
        assertSharesPng(nextStarted(), "Share");
    }

    @Test
    public void needHelpPagesTheTipsWithDotsAndGoesBack() throws Exception {
        Intent lastChunk = new Intent().putExtra("chunkOrder", 6).putExtra("protoPayload", new byte[0])
                .putExtra("meta", new byte[0]).putExtra("measurementId", "m-28");
        Activity progress = Robolectric.buildActivity(ResultsProgressActivity.class, lastChunk).setup().get();
        ((Timer) field(progress, "timer")).cancel();
        progress.findViewById(R.id.tv_need_help).performClick();
        Activity help = Host.follow(5000);
        ViewGroup dots = help.findViewById(R.id.SliderDots);
        // Two dots for two tips.
        assertEquals(2, dots.getChildCount());
        assertEquals("Tip 1", text(help, R.id.tv_tip_title));
        assertEquals(app.getString(R.string.Need_Help_Step_1), text(help, R.id.tv_tip_text));
        ((ViewPager) help.findViewById(R.id.viewPager)).setCurrentItem(1);
        assertEquals("Tip 2", text(help, R.id.tv_tip_title));
        assertEquals(app.getString(R.string.Need_Help_Step_2), text(help, R.id.tv_tip_text));
        assertEquals(R.drawable.nonactive_dot, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
        // After paging to the second tip, only the second dot uses active_dot.
        assertEquals(R.drawable.active_dot, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
        help.onBackPressed();
        assertTrue(help.isFinishing());
        // Back from Help opened from progress finishes without starting any screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The camera is granted so that Tracker sets up normally.
        Robolectric.buildActivity(TrackerActivity.class).setup().get().findViewById(R.id.tv_need_help).performClick();
        Activity fromTracker = Host.follow(5000);
        assertEquals(2, ((ViewGroup) fromTracker.findViewById(R.id.SliderDots)).getChildCount());
        fromTracker.onBackPressed();
        // Back from Help opened from Tracker starts Tracker.
        assertEquals(TrackerActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
