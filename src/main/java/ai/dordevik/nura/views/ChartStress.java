/*
 * Plots stress-index entries as hours after a given start time against the index value. setData
 * converts dates to hour offsets, and formatX turns an offset back into a date label using the
 * pattern set by setMode. getLineColor maps the truncated index to one of five zone colours. The
 * gradient flag only takes effect when refreshLineColors is called.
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
 * Stress (MSI) history chart. x is hours since the start date, y is the 1-6 index; the line is
 * coloured by zone, one per index step.
 */
public class ChartStress extends Chart {

    public enum Mode { One, Five, Fifteen, Day, Week, Year }

    /**
     * Indexed by the index value minus one, clamped to 0..4, so values 5 and above share the last
     * colour.
     */
    private static final int[] ZONE_COLORS = {0xFF00DE93, 0xFF72E9B4, 0xFFFFEB78, 0xFFFF8286, 0xFFFF444F};

    private long startMillis;
    private String labelPattern = "HH:mm";
    private boolean gradient;

    public ChartStress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<History.StressIndexEntry> list, long startMillis) {
        this.startMillis = startMillis;
        List<Entry> entries = new ArrayList<Entry>();
        for (History.StressIndexEntry e : list) {
            // Example: an entry two hours after startMillis with index 3.4 becomes the point (2.0,
            // 3.4).
            entries.add(new Entry((float) (e.date.getTime() - startMillis) / (float) (3600L * 1000L), (float) e.value));
        }
        setEntries(entries);
    }

    public void setMode(Mode mode) {
        // Year shows month and year, Week shows month and day, and the other modes show the time
        // of day.
        labelPattern = mode == Mode.Year ? "MMM yyyy" : mode == Mode.Week ? "MMM d" : "HH:mm";
        invalidate();
    }

    public void showGradiant(boolean show) {
        gradient = show;
    }

    public void refreshLineColors() {
        setDrawFilled(gradient);
    }

    @Override
    protected String formatX(float x) {
        // Reverses the conversion in setData: x = 2.0 gives startMillis + 7,200,000 ms.
        return new SimpleDateFormat(labelPattern, Locale.getDefault()).format(new Date(startMillis + (long) (x * 3600000.0)));
    }

    @Override
    protected int getLineColor(float y) {
        // The cast truncates toward zero. Examples: 3.7 gives 2, the third colour; 6 gives 5,
        // clamped to 4; 0.5 gives -1, clamped to 0.
        return ZONE_COLORS[Math.max(0, Math.min(ZONE_COLORS.length - 1, (int) y - 1))];
    }
}
