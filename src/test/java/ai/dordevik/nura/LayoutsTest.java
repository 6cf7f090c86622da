/*
 * Inflates each XML file under the layout resources directory inside a Robolectric-built AppCompat
 * activity and requires at least 34 of them. For three layouts it also checks a parent,
 * layout-params or root type.
 */
package ai.dordevik.nura;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ai.dordevik.nura.views.TrackerView;

/**
 * Inflates every app layout with the app theme inside an Activity, and checks the parent types the
 * code relies on.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /**
     * Minimal host activity; the app theme is set before super.onCreate so AppCompat widgets in
     * the layouts resolve their theme attributes.
     */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).create().get();
        LayoutInflater inflater = LayoutInflater.from(host);
        int count = 0;
        // The path is relative, so the test must run with the module directory as its working
        // directory; each file name minus .xml is looked up by reflection as a field of R.layout.
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            int id = (Integer) R.layout.class.getField(name).get(null);
            // The FrameLayout parent lets the root get generated layout params, while attachToRoot
            // false leaves the returned view detached.
            View v = inflater.inflate(id, new FrameLayout(host), false);
            assertNotNull(name, v);
            count++;
            if (name.equals("activity_tracker")) {
                assertTrue(v.findViewById(R.id.wrap_content).getParent() instanceof ConstraintLayout);
                ((TrackerView) v.findViewById(R.id.tracker_ui_view)).destoryView();
            } else if (name.equals("activity_history")) {
                assertTrue(v.findViewById(R.id.chartStress).getLayoutParams() instanceof ViewGroup.MarginLayoutParams);
            } else if (name.equals("spinner_item")) {
                assertTrue(v instanceof TextView);
            }
        }
        assertTrue(count >= 34);
    }
}
