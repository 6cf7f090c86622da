/*
 * Drives the history flow under Robolectric: syncing measurements from the stub servers into the
 * Room database, charting stored rows offline, opening a tapped point's results and sharing a
 * screenshot. Each test starts from TestRun.servers(), so the in-memory History is empty.
 * offlineHistory seeds rows at 02:00 and 06:00 today, reaches HistoryActivity through Tracker's
 * History button with no network, and serves three tests. Helpers read the database through its
 * callback, synthesize timed touches, count path draws on an offscreen canvas and scan live
 * threads.
 */
package ai.dordevik.nura.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.dordevik.nura.R;
import ai.dordevik.nura.TestRun;
import ai.dordevik.nura.models.DfxToken;
import ai.dordevik.nura.models.History;
import ai.dordevik.nura.network.DeepFXClient;
import ai.dordevik.nura.room.AppDatabase;
import ai.dordevik.nura.room.Measurement;
import ai.dordevik.nura.views.ChartHeartRate;
import ai.dordevik.nura.views.ChartStress;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.Host;
import stubs.StubServers;

/** Jobs 24 to 27: history sync, the trend charts, opening a past measurement, sharing the history. */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {
    /**
     * Milliseconds in an hour, used to date server measurements one to three hours back.
     */
    private static final long HOUR = 3600_000L;
    private StubServers servers;
    private Application app;

    @Before
    public void start() throws Exception {
        servers = TestRun.servers();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The database read answers through a callback, so the test waits via Host.idleUntil, up to 10
     * s, for the list to arrive and returns that first, complete result.
     */
    private List<Measurement> stored() {
        List<List<Measurement>> rows = new ArrayList<>();
        AppDatabase.getInstance(app).getAllMeasurements(rows::add);
        Host.idleUntil(() -> !rows.isEmpty(), 10000);
        return rows.get(0);
    }

    /**
     * Today's date at the given hour with smaller fields zeroed, in the default time zone;
     * today(0) is midnight and serves the date-label check.
     */
    private static Date today(int hour) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTime();
    }

    /** Two stored measurements, opened through Tracker's History button while offline. */
    private ActivityController<HistoryActivity> offlineHistory() {
        // Values go in as heart rate, MSI, then SNR: the results screen later shows 90, MSI 3.0
        // and SNR 4.0 for m2.
        AppDatabase.getInstance(app).insertMeasurement(70, 2.0, 3.0, "m1", today(2));
        AppDatabase.getInstance(app).insertMeasurement(90, 3.0, 4.0, "m2", today(6));
        assertEquals(2, stored().size());
        DfxToken.getInstance(app).write(DfxToken.TYPE.USER, "user-token");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Clearing the active network puts this path offline; the wait below expects History's id
        // list to hold exactly the two stored rows.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(TrackerActivity.class).setup().get().findViewById(R.id.btn_history).performClick();
        Host.idleUntil(() -> History.getInstance().getMidList().size() == 2, 10000);
        // HistoryActivity is built from the intent Tracker started rather than followed, so the
        // caller keeps a controller for configuration changes.
        return Robolectric.buildActivity(HistoryActivity.class, ResultsJobsTest.nextStarted()).setup();
    }

    /**
     * Event times are offset from now by at, so a down and up 50 ms apart form a tap, and two taps
     * 150 ms apart form a double tap; y is fixed at 50 px.
     */
    private static void touch(View chart, int action, float x, long at) {
        long t = SystemClock.uptimeMillis() + at;
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 50, 0));
    }

    /**
     * Draws the chart into a bitmap of its own size and returns how many path draws the canvas
     * shadow recorded; the tests read this as the number of filled areas.
     */
    private static int filledPaths(View chart) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        return shadowOf(canvas).getPathPaintHistoryCount();
    }

    /** Whether a thread of HistoryProgressActivity, such as its request poller, still runs. */
    private static boolean polling() {
        // A frame counts if its class is nested in HistoryProgressActivity (name followed by $),
        // in the stack of any live thread.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(HistoryProgressActivity.class.getName() + "$")) return true;
            }
        }
        return false;
    }

    @Test
    public void syncStoresTheValidMeasurementsAndOpensHistory() throws Exception {
        String user = TestRun.logIn(servers, "sync-" + UUID.randomUUID() + "@example.com");
        // Of four server rows only the first two should be stored; the last two have 0.5 as their
        // third or fourth value, and the assertion below expects them left out.
        long now = System.currentTimeMillis();
        String first = servers.storeMeasurement(user, new Date(now - 3 * HOUR), 64, 3.5, 2.1);
        String second = servers.storeMeasurement(user, new Date(now - 2 * HOUR), 88, 2.5, 3.4);
        servers.storeMeasurement(user, new Date(now - HOUR), 75, 0.5, 2.0);
        servers.storeMeasurement(user, new Date(now - HOUR / 2), 75, 3.0, 0.5);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity tracker = Robolectric.buildActivity(TrackerActivity.class).setup().get();
        Host.idleUntil(() -> DeepFXClient.getInstance().isConnected(), 10000);
        tracker.findViewById(R.id.btn_history).performClick();
        assertTrue(Host.follow(5000) instanceof HistoryProgressActivity);
        Activity history = Host.follow(20000);
        assertTrue(history instanceof HistoryActivity);
        assertTrue(history.getIntent().getBooleanExtra("Flag", false));
        List<String> ids = new ArrayList<>();
        // Rows are reduced to id, heart rate and creation time in whole seconds, so sub-second
        // precision is not compared. Both lists are sorted, so database order does not matter.
        for (Measurement m : stored()) ids.add(m.getMid() + " " + m.getHeartRate() + " " + (m.getCreatedDate().getTime() / 1000));
        ids.sort(null);
        List<String> expected = Arrays.asList(first + " 64 " + (now - 3 * HOUR) / 1000, second + " 88 " + (now - 2 * HOUR) / 1000);
        expected.sort(null);
        assertEquals(expected, ids);
        assertEquals(2, History.getInstance().getHeartRateList().size());
        // The progress activity's threads must all have ended within 5 s of handing over to
        // History.
        assertTrue(Host.idleUntil(() -> !polling(), 5000));
    }

    @Test
    public void syncInALocaleWithOtherDigitsListsTheMeasurements() throws Exception {
        Locale locale = Locale.getDefault();
        // A Thai locale with Thai digits makes default-locale number and date formatting produce
        // non-ASCII digits; the sync must still list the one measurement.
        Locale.setDefault(Locale.forLanguageTag("th-TH-u-nu-thai"));
        try {
            String user = TestRun.logIn(servers, "thai-" + UUID.randomUUID() + "@example.com");
            servers.storeMeasurement(user, new Date(System.currentTimeMillis() - HOUR), 64, 3.5, 2.1);
            Robolectric.buildActivity(HistoryProgressActivity.class).setup();
            assertTrue(Host.follow(20000) instanceof HistoryActivity);
            assertEquals(1, History.getInstance().getHeartRateList().size());
        } finally {
            // Restores the previous default so later tests run in their usual locale.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void historyChartsTheStoredMeasurementsOfflineWithTabsZoomAndTheDateLabel() throws Exception {
        ActivityController<HistoryActivity> controller = offlineHistory();
        HistoryActivity history = controller.get();
        ChartHeartRate heart = history.findViewById(R.id.chartHeartRate);
        ChartStress stress = history.findViewById(R.id.chartStress);
        // X is the hour of day: the left edge gives the 02:00 row (heart rate 70), and the stress
        // chart's right edge gives the 06:00 row (MSI 3.0).
        assertEquals(2f, heart.getEntryByTouchPoint(0, 10).getX(), 1e-4f);
        assertEquals(70f, heart.getEntryByTouchPoint(0, 10).getY(), 0f);
        assertEquals(6f, stress.getEntryByTouchPoint(heart.getWidth(), 10).getX(), 1e-4f);
        assertEquals(3f, stress.getEntryByTouchPoint(heart.getWidth(), 10).getY(), 0f);
        TextView label = history.findViewById(R.id.date_label);
        // The label shows today's date as full month name, day and year in the default locale.
        assertEquals(new SimpleDateFormat("MMMM d, yyyy", Locale.getDefault()).format(today(0)), label.getText().toString());

        // No fill is drawn until the Gradient toggle is clicked; after that, each chart draws
        // exactly one filled path.
        assertEquals(0, filledPaths(heart) + filledPaths(stress));
        ArrayList<View> gradient = new ArrayList<>();
        history.getWindow().getDecorView().findViewsWithText(gradient, "Gradient", View.FIND_VIEWS_WITH_TEXT);
        gradient.get(0).performClick();
        assertEquals(1, filledPaths(heart));
        assertEquals(1, filledPaths(stress));

        // Two taps 150 ms apart make a double tap on the heart chart; its visible x span must
        // shrink and the stress chart must follow to the same lower bound.
        float[] span = {heart.getLowestVisibleX(), heart.getHighestVisibleX()};
        touch(heart, MotionEvent.ACTION_DOWN, 100, 0);
        touch(heart, MotionEvent.ACTION_UP, 100, 50);
        touch(heart, MotionEvent.ACTION_DOWN, 100, 150);
        touch(heart, MotionEvent.ACTION_UP, 100, 200);
        assertTrue(heart.getHighestVisibleX() - heart.getLowestVisibleX() < span[1] - span[0]);
        assertEquals(heart.getLowestVisibleX(), stress.getLowestVisibleX(), 1e-4f);
        // A 100 px leftward drag on the zoomed stress chart pans it, and the heart chart must move
        // to the same lower bound.
        touch(stress, MotionEvent.ACTION_DOWN, 300, 1000);
        touch(stress, MotionEvent.ACTION_MOVE, 200, 1050);
        touch(stress, MotionEvent.ACTION_UP, 200, 1100);
        assertNotEquals(span[0], heart.getLowestVisibleX(), 1e-4f);
        assertEquals(stress.getLowestVisibleX(), heart.getLowestVisibleX(), 1e-4f);

        // In landscape, tabs appear and only one chart shows: stress on the first tab, heart rate
        // once tab 1 is selected.
        Configuration land = new Configuration(app.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(land);
        TabLayout tabs = history.findViewById(R.id.tabs);
        assertTrue(tabs.isShown());
        assertTrue(stress.isShown() && !heart.isShown());
        tabs.getTabAt(1).select();
        assertTrue(heart.isShown() && !stress.isShown());
    }

    @Test
    public void tappingAChartPointOpensItsResults() {
        // A HistoryActivity with Flag set but no loaded rows; a tap on its chart must start
        // nothing within 1 s.
        ChartHeartRate none = Robolectric.buildActivity(HistoryActivity.class, new Intent().putExtra("Flag", true))
                .setup().get().findViewById(R.id.chartHeartRate);
        touch(none, MotionEvent.ACTION_DOWN, 100, 0);
        touch(none, MotionEvent.ACTION_UP, 100, 50);
        assertNull(Host.nextStarted(1000));

        HistoryActivity history = offlineHistory().get();
        ChartHeartRate heart = history.findViewById(R.id.chartHeartRate);
        // A tap at 30% of the width is expected to resolve to the 06:00 row m2, whose id, heart
        // rate and MSI go to the results activity as extras.
        float px = heart.getWidth() * 0.3f;
        touch(heart, MotionEvent.ACTION_DOWN, px, 0);
        touch(heart, MotionEvent.ACTION_UP, px, 50);
        Activity results = Host.follow(5000);
        assertEquals("m2", results.getIntent().getStringExtra("measurementId"));
        assertEquals(90, results.getIntent().getIntExtra("heartRate", 0));
        assertEquals(3.0, results.getIntent().getDoubleExtra("msi", 0), 1e-9);
        // The results date uses a US-locale 12-hour format, and SNR is printed with one decimal
        // place and a dB unit.
        assertEquals(new SimpleDateFormat("MMM d, yyyy 'at' hh:mm a", Locale.US).format(today(6)),
                ((TextView) results.findViewById(R.id.iv_date)).getText().toString());
        assertEquals("SNR: 4.0 dB", ((TextView) results.findViewById(R.id.iv_snr)).getText().toString());
    }

    @Test
    public void sharingHistoryPutsAScreenshotIntoTheChooser() throws Exception {
        HistoryActivity history = offlineHistory().get();
        history.findViewById(R.id.ic_share).performClick();
        // The share button must start a chooser intent, which ResultsJobsTest.assertSharesPng
        // checks for a PNG screenshot using the text Results.
        ResultsJobsTest.assertSharesPng(ResultsJobsTest.nextStarted(), "Results");
    }
}
