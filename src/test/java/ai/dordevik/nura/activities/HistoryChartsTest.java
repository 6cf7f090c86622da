package ai.dordevik.nura.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.dordevik.nura.R;
import ai.dordevik.nura.models.History;
import ai.dordevik.nura.views.ChartHeartRate;
import ai.dordevik.nura.views.ChartStress;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HistoryChartsTest {

    @Test
    public void twoMeasurementsArePlottedAndTappable() {
        History h = History.getInstance();
        h.clear();
        long now = System.currentTimeMillis();
        Date d1 = new Date(now - 5 * 3600_000L);
        Date d2 = new Date(now - 3600_000L);
        h.addHeartRate(d1, 70); h.addStress(d1, 2.0); h.addSnr(d1, 3.0); h.addMid(d1, "m1");
        h.addHeartRate(d2, 90); h.addStress(d2, 3.0); h.addSnr(d2, 4.0); h.addMid(d2, "m2");
        HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class, new Intent().putExtra("Flag", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ChartHeartRate hr = a.findViewById(R.id.chartHeartRate);
        ChartStress st = a.findViewById(R.id.chartStress);
        long start = h.getStartDayDate().getTime();
        float x2 = (float) (d2.getTime() - start) / (float) (3600L * 1000L);
        float x1 = (float) (d1.getTime() - start) / (float) (3600L * 1000L);
        assertTrue(hr.getEntryByTouchPoint(0, 10).getX() == x1 && st.getEntryByTouchPoint(0, 10).getX() == x1);
        float px = 0;
        for (int p = 0; p < hr.getWidth(); p++) {
            if (hr.getEntryByTouchPoint(p, 10).getX() == x2) { px = p; break; }
        }
        assertTrue(st.getEntryByTouchPoint(px, 10).getX() == x2);
        long t = SystemClock.uptimeMillis();
        hr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px + 2, 50, 0));
        hr.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, px + 2, 50, 0));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("m2", next.getStringExtra("measurementId"));
        assertEquals(90, next.getIntExtra("heartRate", 0));
        assertEquals(3.0, next.getDoubleExtra("msi", 0), 1e-9);
    }
}
