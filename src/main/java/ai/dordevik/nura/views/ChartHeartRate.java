/*
 * Plots heart-rate entries as hours after a given start time against bpm. setData converts dates
 * to hour offsets, and formatX turns an offset back into a date label using the pattern chosen by
 * setMode. getLineColor picks a colour by bpm band. The gradient flag only takes effect when
 * refreshLineColors is called.
 */
package ai.dordevik.nura.views;

import ai.dordevik.nura.models.History;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Heart-rate history chart. x is hours since the start date, y is bpm; the line is coloured by
 * band (below 60, 60-100, above 100).
 */
public class ChartHeartRate extends Chart {

    public enum Mode { One, Five, Fifteen, Day, Week, Year }

    private long startMillis;
    private String labelPattern = "HH:mm";
    private boolean gradient;

    public ChartHeartRate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<History.HeartRateEntry> list, long startMillis) {
        this.startMillis = startMillis;
        List<Entry> entries = new ArrayList<Entry>();
        for (History.HeartRateEntry e : list) {
            // Example: an entry 90 minutes after startMillis gets x = 5,400,000 / 3,600,000 = 1.5.
            entries.add(new Entry((float) (e.date.getTime() - startMillis) / (float) (3600L * 1000L), e.value));
        }
        setEntries(entries);
    }

    public void setMode(Mode mode) {
        // Year shows month and year, Week shows month and day, and every other mode shows the time
        // of day.
        labelPattern = mode == Mode.Year ? "MMM yyyy" : mode == Mode.Week ? "MMM d" : "HH:mm";
        invalidate();
    }

    public void showGradiant(boolean show) {
        // Only stores the flag; refreshLineColors applies it.
        gradient = show;
    }

    public void refreshLineColors() {
        setDrawFilled(gradient);
    }

    @Override
    protected String formatX(float x) {
        // Reverses the conversion in setData: x = 1.5 gives startMillis + 5,400,000 ms.
        return new SimpleDateFormat(labelPattern, Locale.getDefault()).format(new Date(startMillis + (long) (x * 3600000.0)));
    }

    @Override
    protected int getLineColor(float y) {
        // Below 60 gets the first colour, 60 to 100 inclusive the second, and above 100 the third.
        // For example, 100 is in the middle band and 100.5 in the top one.
        return y < 60 ? 0xFFFFEB78 : y <= 100 ? 0xFF00DE93 : 0xFFFF444F;
    }
}
