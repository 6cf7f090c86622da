package ai.dordevik.nura.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ai.dordevik.nura.models.History;

import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChartsTest {

    private final List<String> calls = new ArrayList<String>();
    private float tapX = Float.NaN;

    private static void layout(Chart chart) {
        chart.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 1000, 400);
    }

    private static void touch(Chart chart, int action, float x) {
        long t = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(t, t, action, x, 200, 0);
        chart.dispatchTouchEvent(ev);
        ev.recycle();
    }

    private OnChartGestureListener recorder(final Chart chart) {
        return new OnChartGestureListener() {
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture g) { calls.add("start"); }
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture g) { calls.add("end " + g); }
            public void onChartLongPressed(MotionEvent me) { calls.add("long"); }
            public void onChartDoubleTapped(MotionEvent me) { calls.add("double"); }
            public void onChartSingleTapped(MotionEvent me) {
                calls.add("tap");
                tapX = chart.getEntryByTouchPoint(me.getX(), me.getY()).getX();
            }
            public void onChartFling(MotionEvent a, MotionEvent b, float vx, float vy) { calls.add("fling"); }
            public void onChartScale(MotionEvent me, float sx, float sy) { calls.add("scale"); }
            public void onChartTranslate(MotionEvent me, float dx, float dy) { calls.add("translate " + dx); }
        };
    }

    @Test
    public void plotsTapsPansAndSyncs() {
        long start = 1_700_000_000_000L;
        List<History.HeartRateEntry> hr = new ArrayList<History.HeartRateEntry>();
        List<History.StressIndexEntry> st = new ArrayList<History.StressIndexEntry>();
        long[] offsets = {3_600_000L * 5 + 1234, 3_600_000L * 30 + 77};
        for (long off : offsets) {
            History.HeartRateEntry h = new History.HeartRateEntry();
            h.date = new Date(start + off);
            h.value = 72;
            hr.add(h);
            History.StressIndexEntry s = new History.StressIndexEntry();
            s.date = h.date;
            s.value = 2.5;
            st.add(s);
        }
        ChartHeartRate heart = new ChartHeartRate(RuntimeEnvironment.getApplication(), null);
        ChartStress stress = new ChartStress(RuntimeEnvironment.getApplication(), null);
        for (Chart c : new Chart[]{heart, stress}) {
            c.getXAxis().setAxisMinimum(0);
            c.getXAxis().setAxisMaximum(48);
        }
        heart.setData(hr, start);
        stress.setData(st, start);
        assertNull(new ChartHeartRate(RuntimeEnvironment.getApplication(), null).getEntryByTouchPoint(10, 10));
        layout(heart);
        layout(stress);
        assertEquals(0f, heart.getLowestVisibleX(), 1e-4);
        assertEquals(48f, heart.getHighestVisibleX(), 1e-4);
        assertTrue(heart.isFullyZoomedOut());

        heart.setOnChartGestureListener(recorder(heart));
        float expected = (float) (offsets[1]) / (float) (3600L * 1000L);
        Entry e = heart.getEntryByTouchPoint(1000 * 30f / 48f, 0);
        assertTrue(e.getX() == expected);
        touch(heart, MotionEvent.ACTION_DOWN, 1000 * 31f / 48f);
        touch(heart, MotionEvent.ACTION_UP, 1000 * 31f / 48f);
        assertTrue(tapX == expected);
        assertEquals("end SINGLE_TAP", calls.get(calls.size() - 1));

        heart.zoomToCenter(4f, 0f);
        assertEquals(12f, heart.getHighestVisibleX() - heart.getLowestVisibleX(), 1e-3);
        heart.moveViewToX(10f);
        assertEquals(10f, heart.getLowestVisibleX(), 1e-3);
        calls.clear();
        touch(heart, MotionEvent.ACTION_DOWN, 500);
        touch(heart, MotionEvent.ACTION_MOVE, 400);
        touch(heart, MotionEvent.ACTION_MOVE, 300);
        touch(heart, MotionEvent.ACTION_UP, 300);
        assertTrue(calls.toString(), calls.contains("translate -100.0"));
        assertTrue(heart.getLowestVisibleX() > 10.5f);

        float[] src = new float[9];
        float[] dst = new float[9];
        heart.getViewPortHandler().getMatrixTouch().getValues(src);
        Matrix m = stress.getViewPortHandler().getMatrixTouch();
        m.getValues(dst);
        dst[Matrix.MSCALE_X] = src[Matrix.MSCALE_X];
        dst[Matrix.MTRANS_X] = src[Matrix.MTRANS_X];
        m.setValues(dst);
        stress.getViewPortHandler().refresh(m, stress, true);
        assertEquals(heart.getLowestVisibleX(), stress.getLowestVisibleX(), 1e-4);
        assertEquals(heart.getHighestVisibleX(), stress.getHighestVisibleX(), 1e-4);

        heart.setMode(ChartHeartRate.Mode.Week);
        heart.showGradiant(true);
        heart.refreshLineColors();
        heart.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1000, 400, android.graphics.Bitmap.Config.ARGB_8888)));
    }
}
