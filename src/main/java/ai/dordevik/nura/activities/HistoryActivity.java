/*
 * Shows the stored heart-rate and stress-index history from the History singleton as two charts
 * that share one time axis in hours. Users can pan and zoom them, tap a point to open that
 * measurement in ResultsActivity, or share a screenshot. onCreate sorts History, sizes both X axes
 * from History's start date to the end of today, and gives each chart a ChartGestureListener. Each
 * listener copies its chart's horizontal scale and offset to the other chart and refreshes the
 * date label when the visible window changes. That label refresh also sets each chart's display
 * mode and tick spacing from how many hours are visible. Portrait stacks both charts, and
 * landscape shows one at a time behind tabs. The share button rearranges views for the screenshot,
 * and onResume puts them back.
 */
package ai.dordevik.nura.activities;

import ai.dordevik.nura.R;
import ai.dordevik.nura.models.History;
import ai.dordevik.nura.utils.NetworkReceiver;
import ai.dordevik.nura.utils.Utils;
import ai.dordevik.nura.views.ChartHeartRate;
import ai.dordevik.nura.views.ChartStress;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.hockeyapp.android.CrashManager;

public class HistoryActivity extends AppCompatActivity {

    private static final String TAG = "AnuHistoryActivity";

    ArrayList<String> result = new ArrayList<String>();

    private float viewportScaleX = 1f;
    /**
     * Visible X edges and horizontal scale recorded at the last label refresh. Both gesture
     * listeners read and write them, so they always describe whichever chart was last the gesture
     * source. They start at -1, which no chart scale reaches, so the first sync always refreshes
     * the label.
     */
    private float lastLowestVisibleX = -1f, lastHighestVisibleX = -1f, lastViewportScaleX = -1f;

    private TabLayout tabLayout;
    private TextView tvDateLabel;
    private ChartHeartRate chartHeartRate;
    private ChartStress chartStress;

    private TextView tvLabelHeartRate;
    private TextView tvLabelStress;

    ImageButton ic_share;

    /**
     * Boolean intent extra "Flag", false when absent. It only chooses which message is shown when
     * History has no heart-rate entries.
     */
    private boolean Flag;
    private NetworkReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content; Android throws
        // otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_history);

        Flag = getIntent().getBooleanExtra("Flag",false);

        Log.d(TAG, "    Starting HistoryActivity");
        networkReceiver = new NetworkReceiver(this);

        // With no heart-rate entries the screen is locked to portrait and a message replaces the
        // charts. With Flag true the message is Message_Empty_History and its image is shown;
        // otherwise it is Error_History_No_Network with the image hidden. The chart container and
        // share button are hidden in both empty cases.
        if (Flag) {
            if (History.getInstance().getHeartRateList().size() == 0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                LinearLayout ll_container = findViewById(R.id.ll_container);
                ImageView imageView = findViewById(R.id.im_noresult);
                TextView textView = findViewById(R.id.txt_noresult);
                textView.setText(getResources().getString(R.string.Message_Empty_History));
                imageView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
                ic_share = findViewById(R.id.ic_share);
                ic_share.setVisibility(View.INVISIBLE);
                ll_container.setVisibility(View.INVISIBLE);
            } else {
                LinearLayout ll_container = findViewById(R.id.ll_container);
                ImageView imageView = findViewById(R.id.im_noresult);
                TextView textView = findViewById(R.id.txt_noresult);
                ic_share = findViewById(R.id.ic_share);
                ic_share.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.INVISIBLE);
                textView.setVisibility(View.INVISIBLE);
                ll_container.setVisibility(View.VISIBLE);
            }
        } else {
            if (History.getInstance().getHeartRateList().size() == 0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                LinearLayout ll_container = findViewById(R.id.ll_container);
                ImageView imageView = findViewById(R.id.im_noresult);
                TextView textView = findViewById(R.id.txt_noresult);
                textView.setText(getResources().getString(R.string.Error_History_No_Network));
                imageView.setVisibility(View.INVISIBLE);
                textView.setVisibility(View.VISIBLE);
                ic_share = findViewById(R.id.ic_share);
                ic_share.setVisibility(View.INVISIBLE);
                ll_container.setVisibility(View.INVISIBLE);
            } else {
                LinearLayout ll_container = findViewById(R.id.ll_container);
                ImageView imageView = findViewById(R.id.im_noresult);
                TextView textView = findViewById(R.id.txt_noresult);
                ic_share = findViewById(R.id.ic_share);
                ic_share.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.INVISIBLE);
                textView.setVisibility(View.INVISIBLE);
                ll_container.setVisibility(View.VISIBLE);
            }

        }
        // The tabs only matter in landscape, where onOrientationChange shows them and just one
        // chart is visible at a time.
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                float currentLowestVisibleX = -1f;
                // Tab 0 shows chartStress beside the label view that onCreate fills with the
                // Stress_Index text. Tab 1 shows chartHeartRate beside the view holding the
                // Heart_Rate text. Any other position changes nothing.
                switch (tab.getPosition()) {
                    case 0:
                        // Moving the chart to its own lowest visible X keeps the window where it
                        // is. Because syncCharts copies the horizontal matrix between charts, that
                        // window is the same one the other chart last showed.
                        currentLowestVisibleX = chartStress.getLowestVisibleX();
                        chartStress.moveViewToX(currentLowestVisibleX);
                        tvLabelHeartRate.setVisibility(View.VISIBLE);
                        chartHeartRate.setVisibility(View.GONE);
                        tvLabelStress.setVisibility(View.GONE);
                        chartStress.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        currentLowestVisibleX = chartHeartRate.getLowestVisibleX();
                        chartHeartRate.moveViewToX(currentLowestVisibleX);
                        tvLabelHeartRate.setVisibility(View.GONE);
                        chartHeartRate.setVisibility(View.VISIBLE);
                        tvLabelStress.setVisibility(View.VISIBLE);
                        chartStress.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Selecting the tab that is already selected, as onOrientationChange does with tab 0,
            // arrives here rather than in onTabSelected. That is why that method sets the chart
            // visibilities itself.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        ImageButton mMeasurement = (ImageButton) findViewById(R.id.btn_measurement);
        ImageButton mSettings = (ImageButton) findViewById(R.id.btn_settings);
        mMeasurement.setImageResource(R.mipmap.oval_grey);
        // The same share button the empty-history branches looked up; it is assigned again here
        // before the listener is attached.
        ic_share = (ImageButton) findViewById(R.id.ic_share);
        ic_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two branches differ only in the logo drawn as the background of
                // rl_container: chinese_logo when the default locale's country is CN, anura_logo
                // otherwise. Both show the Message_Share_China text.
                if(Locale.getDefault().getCountry().equals("CN")) {
                    RelativeLayout rl__container = (RelativeLayout)findViewById(R.id.rl_container);
                    rl__container.setVisibility(View.VISIBLE);
                    rl__container.setBackground(getResources().getDrawable(R.drawable.chinese_logo, null));
                    // For the screenshot, the date label moves below rl_container, the bottom menu
                    // and share button are hidden, and the share image and text appear. onResume
                    // undoes each of these changes when the activity comes back from the share
                    // chooser.
                    RelativeLayout.LayoutParams tvDate_param =
                            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    tvDate_param.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    tvDate_param.addRule(RelativeLayout.BELOW, R.id.rl_container);
                    tvDate_param.setMargins(0, 10, 0, 0);
                    tvDateLabel.setLayoutParams(tvDate_param);
                    LinearLayout mainLayout = findViewById(R.id.bottom_menu);
                    mainLayout.setVisibility(View.INVISIBLE);
                    ic_share.setVisibility(View.INVISIBLE);
                    ImageView iv_share_app = (ImageView)findViewById(R.id.iv_share_app);
                    iv_share_app.setVisibility(View.VISIBLE);
                    TextView tv_share_app = (TextView)findViewById(R.id.tv_share_app);
                    tv_share_app.setText(getResources().getString(R.string.Message_Share_China));
                    tv_share_app.setVisibility(View.VISIBLE);
                    // The 500 ms wait gives the rearranged views time to be laid out and drawn
                    // before the screen is captured. TimerTask runs on the Timer's own thread, so
                    // the capture is posted back with runOnUiThread, since views may only be read
                    // on the UI thread. Cancelling inside run lets that background thread end
                    // after this single run.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            HistoryActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    shareScreen();
                                }
                            });
                        }
                    }, 500);
                } else {
                    RelativeLayout rl__container = (RelativeLayout)findViewById(R.id.rl_container);
                    rl__container.setBackground(getResources().getDrawable(R.drawable.anura_logo, null));
                    rl__container.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams tvDate_param =
                            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    tvDate_param.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    tvDate_param.addRule(RelativeLayout.BELOW, R.id.rl_container);
                    tvDate_param.setMargins(0, 10, 0, 0);
                    tvDateLabel.setLayoutParams(tvDate_param);
                    LinearLayout mainLayout = findViewById(R.id.bottom_menu);
                    mainLayout.setVisibility(View.INVISIBLE);
                    ic_share.setVisibility(View.INVISIBLE);
                    ImageView iv_share_app = (ImageView)findViewById(R.id.iv_share_app);
                    iv_share_app.setVisibility(View.VISIBLE);
                    TextView tv_share_app = (TextView)findViewById(R.id.tv_share_app);
                    tv_share_app.setText(getResources().getString(R.string.Message_Share_China));
                    tv_share_app.setVisibility(View.VISIBLE);
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            HistoryActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    shareScreen();
                                }
                            });
                        }
                    }, 500);
                }
            }
        });

        // Measurement finishes this activity, so leaving TrackerActivity does not return here.
        // Settings leaves it on the back stack, and coming back triggers onResume.
        mMeasurement.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(HistoryActivity.this, TrackerActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        mSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(HistoryActivity.this, SettingsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
            }
        });

        tvLabelHeartRate = (TextView) findViewById(R.id.label_heartrate);
        tvLabelStress = (TextView) findViewById(R.id.label_stress);
        // The label views are filled crosswise: tvLabelHeartRate gets the Stress_Index text and
        // tvLabelStress gets the Heart_Rate text. The tab listener and onOrientationChange rely on
        // this pairing when they choose which label to show with which chart.
        tvLabelHeartRate.setText(getResources().getString(R.string.Stress_Index).toUpperCase());
        tvLabelStress.setText(getResources().getString(R.string.Heart_Rate).toUpperCase());
        chartHeartRate = (ChartHeartRate) findViewById(R.id.chartHeartRate);
        chartStress = (ChartStress) findViewById(R.id.chartStress);
        this.tvDateLabel = (TextView) findViewById(R.id.date_label);

        // History is sorted once, before any date or list is read from it for the axis range, the
        // chart data or later tap lookups.
        History.getInstance().sort();
        Date startOfDay = History.getInstance().getStartDayDate();
        // The axis ends at 23:59:59.999 of the current day, so data recorded up to the end of
        // today lies inside the range.
        Date endOfDay = new Date(getEndOfDay().getTime());

        // The span in whole hours, using integer division only: each time is divided by 3600, then
        // the difference by 1000, each step truncating. Example: an end 604,799,999 ms (one week
        // less 1 ms) after the start gives quotients differing by 167,999 or 168,000, depending on
        // where truncation falls. Dividing by 1000 then gives 167 or 168. This value is the
        // zoomLevel that updateDateLabelHeartRate compares with 168.
        long endHours = endOfDay.getTime() / 3600;
        long startHours = startOfDay.getTime() / 3600;
        long difference = (endHours - startHours) / 1000;

        // Both charts get the same fixed range [0, difference]. Their X values in hours therefore
        // line up, and syncCharts can copy one chart's matrix straight onto the other.
        XAxis xAxis = this.chartHeartRate.getXAxis();
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(difference);

        XAxis xAxis1 = this.chartStress.getXAxis();
        xAxis1.setAxisMinimum(0);
        xAxis1.setAxisMaximum(difference);

        // Each chart gets its list and startOfDay in milliseconds. Elsewhere in this class a chart
        // X is treated as hours after startOfDay and turned back into a time using 3,600,000 ms
        // per hour.
        this.chartHeartRate.setData(History.getInstance().getHeartRateList(), startOfDay.getTime());
        this.chartStress.setData(History.getInstance().getStressIndexList(), startOfDay.getTime());

        // Each listener has one chart as source and the other as its only target, so a gesture on
        // either chart is mirrored on the other.
        ChartGestureListener chartGestureListenerHeartRate = new ChartGestureListener(this.chartHeartRate, new Chart[]{this.chartStress});
        ChartGestureListener chartGestureListenerStress = new ChartGestureListener(this.chartStress, new Chart[]{this.chartHeartRate});
        this.chartHeartRate.setOnChartGestureListener(chartGestureListenerHeartRate);
        this.chartStress.setOnChartGestureListener(chartGestureListenerStress);

        // The label is set once here for the initial view; afterwards it changes only through
        // syncCharts. setupButtons then applies the current orientation's layout, which needs
        // tabLayout, both charts, both labels and ic_share, all assigned above.
        updateDateLabelHeartRate();
        setupButtons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate and again on every return, including from the share
        // chooser. So it restores what the share button changed: the date label goes back to the
        // top of its parent, and the share image and text are removed from the layout.
        checkForCrashes();
        RelativeLayout.LayoutParams tvDate_param =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvDate_param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        tvDate_param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvDate_param.setMargins(0, 10, 0, 10);
        tvDateLabel.setLayoutParams(tvDate_param);
        ImageView iv_share_app = (ImageView)findViewById(R.id.iv_share_app);
        iv_share_app.setVisibility(View.GONE);
        TextView tv_share_app = (TextView)findViewById(R.id.tv_share_app);
        tv_share_app.setVisibility(View.GONE);


        // The Handler is bound to this (main) thread's looper, so the margin change runs on the UI
        // thread 100 ms later. It sets 10 px top and bottom margins on chartStress. The cast
        // requires the chart's layout params to be MarginLayoutParams.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) chartStress.getLayoutParams();
                lp.setMargins(0, 10, 0, 10);
                chartStress.setLayoutParams(lp);
            }
        }, 100);

        // In landscape the bottom menu and share button stay hidden. In portrait the menu comes
        // back, the logo container shown for a share is hidden, and the share button appears only
        // when there is heart-rate data.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            LinearLayout bottom_menu = findViewById(R.id.bottom_menu);
            bottom_menu.setVisibility(View.INVISIBLE);
            ic_share.setVisibility(View.INVISIBLE);
        } else {
            LinearLayout bottom_menu = findViewById(R.id.bottom_menu);
            bottom_menu.setVisibility(View.VISIBLE);
            RelativeLayout mainLayout = findViewById(R.id.rl_container);
            mainLayout.setVisibility(View.INVISIBLE);
            if(History.getInstance().getHeartRateList().size() == 0){
                ic_share.setVisibility(View.INVISIBLE);
            } else {
                ic_share.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Applies the layout for the orientation the activity starts in; later changes arrive through
     * onConfigurationChanged.
     */
    private void setupButtons() {
        onOrientationChange(getResources().getConfiguration().orientation);
    }

    /**
     * Takes a Configuration orientation constant; any value other than landscape or portrait
     * leaves the views as they are. Landscape shows the tabs and only the stress chart with grey
     * axis text. Portrait hides the tabs and shows both charts with white axis text, the bottom
     * menu and the share button. Portrait shows the share button even with no data, but onResume,
     * which runs after onCreate, hides it again in that case.
     */
    private void onOrientationChange(int args) {
        switch (args) {
            case Configuration.ORIENTATION_LANDSCAPE:
                tabLayout.setVisibility(View.VISIBLE);
                // getTabAt(0) needs the layout to define at least one tab, or this call fails on
                // null.
                tabLayout.getTabAt(0).select();
                tvLabelHeartRate.setVisibility(View.VISIBLE);
                chartHeartRate.setVisibility(View.GONE);
                tvLabelStress.setVisibility(View.GONE);
                chartStress.setVisibility(View.VISIBLE);
                this.chartStress.getXAxis().setTextColor(0xff777777);
                LinearLayout layout1 = findViewById(R.id.bottom_menu);
                layout1.setVisibility(View.INVISIBLE);
                ic_share.setVisibility(View.INVISIBLE);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                tabLayout.setVisibility(View.GONE);
                tvLabelHeartRate.setVisibility(View.VISIBLE);
                chartHeartRate.setVisibility(View.VISIBLE);
                tvLabelStress.setVisibility(View.VISIBLE);
                chartStress.setVisibility(View.VISIBLE);
                this.chartStress.getXAxis().setTextColor(0xffffffff);
                LinearLayout layout2 = findViewById(R.id.bottom_menu);
                layout2.setVisibility(View.VISIBLE);
                ic_share.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Android calls this, instead of recreating the activity, only for configuration changes the
     * activity is declared to handle. onCreate does not run again then, so the layout is switched
     * here and the chart data stays as it was.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onOrientationChange(Configuration.ORIENTATION_LANDSCAPE);
            // After switching to the single-chart layout, the stress chart is moved to its own
            // lowest visible X so its window stays in place.
            float currentLowestVisibleX = chartStress.getLowestVisibleX();
            chartStress.moveViewToX(currentLowestVisibleX);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            onOrientationChange(Configuration.ORIENTATION_PORTRAIT);
        }

    }

    /**
     * One instance per chart: it mirrors horizontal zoom and pan onto the target charts and opens
     * a measurement's details on single tap. Double tap, scale, translate and single tap do work;
     * the other callbacks are empty.
     */
    private class ChartGestureListener implements OnChartGestureListener {

        private Chart srcChart;
        private Chart[] dstCharts;

        public ChartGestureListener(Chart srcChart, Chart[] dstCharts) {
            this.srcChart = srcChart;
            this.dstCharts = dstCharts;
        }

        @Override
        public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

        }

        @Override
        public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

        }

        @Override
        public void onChartLongPressed(MotionEvent me) {

        }

        @Override
        public void onChartDoubleTapped(MotionEvent me) {
            // dX of 0 means neither translation test in syncCharts can pass, so the label is
            // refreshed only if the scale changed.
            syncCharts(0.0f);
        }

        @Override
        public void onChartSingleTapped(MotionEvent me) {

            // Both charts are probed at the touch point, but the heart-rate entry decides. With no
            // heart-rate entry under the finger, the tap does nothing.
            Entry entryHeartrate = chartHeartRate.getEntryByTouchPoint(me.getX(), me.getY());
            if (entryHeartrate == null) return;
            Entry entryStress = chartStress.getEntryByTouchPoint(me.getX(), me.getY());
            // Values sent when nothing matches: a null date, an empty measurement id, and msi and
            // snr of 0. The blood-pressure extras are always the constants 120 and 80.
            String dateString = null;
            String mid = "";
            double msi = 0;
            double snr = 0;
            int bpSystolic = 120;
            int bpDiastolic = 80;

            Date startDate = History.getInstance().getStartDayDate();

            // Each loop turns an entry's date into hours after startDate, the same unit as chart
            // X, and matches it by exact float equality with the tapped heart-rate X. Example: an
            // entry 90 minutes after startDate gives 5,400,000 / 3,600,000 = 1.5. All three loops
            // run to the end, so the last match in a list wins. The date string from the
            // stress-index loop, if it matched, overwrites those from the other two.
            for (History.MIdEntry mIdEntry : History.getInstance().getMidList()) {

                long pointX = mIdEntry.date.getTime();
                long pointY = startDate.getTime();
                float fPointX = (float) (pointX - pointY) / (float) (3600L * 1000L);

                if(entryHeartrate.getX() == fPointX) {
                    mid = mIdEntry.value;
                    Date date = new Date(mIdEntry.date.getTime());
                    // For country CN the time is formatted with a Chinese year-month-day pattern
                    // under Locale.CHINA. Otherwise it uses Locale.US: abbreviated month, day,
                    // year, the word "at", 12-hour time and an AM/PM marker.
                    if (Locale.getDefault().getCountry().equals("CN")) {
                        dateString = new java.text.SimpleDateFormat("yyyy'年'MMMd'日' ahh:mm", Locale.CHINA).format(date);
                    } else {
                        dateString = new java.text.SimpleDateFormat("MMM d, yyyy 'at' hh:mm a", Locale.US).format(date);
                    }
                }
            }

                for (History.SnrEntry snrEntry : History.getInstance().getSnrList()) {

                    long pointX = snrEntry.date.getTime();
                    long pointY = startDate.getTime();
                    float fPointX = (float) (pointX - pointY) / (float) (3600L * 1000L);


                    if(entryHeartrate.getX() == fPointX) {
                        snr = snrEntry.value;
                        Date date = new Date(snrEntry.date.getTime());
                        if (Locale.getDefault().getCountry().equals("CN")) {
                            dateString = new java.text.SimpleDateFormat("yyyy'年'MMMd'日' ahh:mm", Locale.CHINA).format(date);
                        } else {
                            dateString = new java.text.SimpleDateFormat("MMM d, yyyy 'at' hh:mm a", Locale.US).format(date);
                        }
                    }
                }

            for (History.StressIndexEntry stressEntry : History.getInstance().getStressIndexList()) {

                long pointX = stressEntry.date.getTime();
                long pointY = startDate.getTime();
                float fPointX = (float) (pointX - pointY) / (float) (3600L * 1000L);


                if(entryHeartrate.getX() == fPointX) {
                    msi = stressEntry.value;
                    Date date = new Date(stressEntry.date.getTime());
                    if (Locale.getDefault().getCountry().equals("CN")) {
                        dateString = new java.text.SimpleDateFormat("yyyy'年'MMMd'日' ahh:mm", Locale.CHINA).format(date);
                    } else {
                        dateString = new java.text.SimpleDateFormat("MMM d, yyyy 'at' hh:mm a", Locale.US).format(date);
                    }
                }
            }

            // ResultsActivity gets the collected values. heartRate is the tapped chart Y truncated
            // to int, and the "flag" extra names this activity as the caller.
            Intent intent = new Intent(HistoryActivity.this, ResultsActivity.class);
            intent.putExtra("date", dateString);
            intent.putExtra("heartRate", (int) entryHeartrate.getY());
            intent.putExtra("msi", msi);
            intent.putExtra("bpDiastolic", bpDiastolic);
            intent.putExtra("bpSystolic", bpSystolic);
            intent.putExtra("flag", "HistoryActivity");
            intent.putExtra("snr", snr);
            intent.putExtra("measurementId", mid);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
        }

        @Override
        public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

        }

        @Override
        public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
            syncCharts(0.0f);
        }

        @Override
        public void onChartTranslate(MotionEvent me, float dX, float dY) {
            // Only the sign of dX is used, to pick which visible edge syncCharts compares with the
            // stored one.
            syncCharts(dX);
        }

        // Copies the source chart's horizontal scale and translation to the other charts
        private void syncCharts(float dX) {
            // An Android Matrix is read and written as a 9-value array. Only MSCALE_X and MTRANS_X
            // are copied from the source, so each target keeps its own vertical scale and offset.
            float[] scaleTrans = new float[9];
            float[] currentTrans = new float[9];
            this.srcChart.getViewPortHandler().getMatrixTouch().getValues(scaleTrans);

            for (Chart chart : this.dstCharts) {

                Matrix matrix = chart.getViewPortHandler().getMatrixTouch();
                matrix.getValues(currentTrans);

                currentTrans[Matrix.MSCALE_X] = scaleTrans[Matrix.MSCALE_X];
                currentTrans[Matrix.MTRANS_X] = scaleTrans[Matrix.MTRANS_X];

                matrix.setValues(currentTrans);

                // refresh applies the changed matrix to the target's viewport; with the last
                // argument true it also invalidates the chart so it redraws.
                chart.getViewPortHandler().refresh(matrix, chart, true);
            }

            // The label is rebuilt only when the view really moved. With negative dX the highest
            // visible X must differ from the stored one, with positive dX the lowest must differ,
            // or the scale must have changed. Example: a drag held at the end of the axis leaves
            // the edge equal to the stored value, so no label is rebuilt.
            viewportScaleX = this.srcChart.getViewPortHandler().getScaleX();
            // The two branches differ only in which chart's edges are read and stored. Each time,
            // the stored edges are those of the source chart.
            if (this.srcChart == chartHeartRate) {
                if (
                        (dX < 0 && HistoryActivity.this.chartHeartRate.getHighestVisibleX() != HistoryActivity.this.lastHighestVisibleX) ||
                                (dX > 0 && HistoryActivity.this.chartHeartRate.getLowestVisibleX() != HistoryActivity.this.lastLowestVisibleX) ||
                                (viewportScaleX != lastViewportScaleX)) {
                    updateDateLabelHeartRate();
                    lastLowestVisibleX = HistoryActivity.this.chartHeartRate.getLowestVisibleX();
                    lastHighestVisibleX = HistoryActivity.this.chartHeartRate.getHighestVisibleX();
                    lastViewportScaleX = viewportScaleX;
                }
            } else if (this.srcChart == chartStress) {
                if (
                        (dX < 0 && HistoryActivity.this.chartStress.getHighestVisibleX() != HistoryActivity.this.lastHighestVisibleX) ||
                                (dX > 0 && HistoryActivity.this.chartStress.getLowestVisibleX() != HistoryActivity.this.lastLowestVisibleX) ||
                                (viewportScaleX != lastViewportScaleX)) {
                    updateDateLabelHeartRate();
                    lastLowestVisibleX = HistoryActivity.this.chartStress.getLowestVisibleX();
                    lastHighestVisibleX = HistoryActivity.this.chartStress.getHighestVisibleX();
                    lastViewportScaleX = viewportScaleX;
                }
            }
        }

    }

    /**
     * Rebuilds the date label and, in doing so, sets both charts' mode and X-axis granularity from
     * the number of visible hours. The full span comes from chartStress's axis maximum and the
     * visible window from chartHeartRate; syncCharts keeps both windows equal. With no heart-rate
     * data the label is emptied and the charts are left alone.
     */
    private void updateDateLabelHeartRate() {

        if (History.getInstance().getHeartRateList().size() == 0) {
            tvDateLabel.setText("");
        } else {
            float dif = chartStress.getXAxis().getAxisMaximum(); // diff in hours

            Date startDate = History.getInstance().getStartDayDate();
            Date endOfDay = new Date(getEndOfDay().getTime());
            Date endDate = History.getInstance().getEndDayDate();

            String dateStringStart;
            String dateStringEnd;

            float lowestVisibleXHeartrate = chartHeartRate.getLowestVisibleX();
            float highestVisibleXHeartrate = chartHeartRate.getHighestVisibleX();
            double zoomLevel = dif;
            float zoomLevelX = (highestVisibleXHeartrate - lowestVisibleXHeartrate);

            // A span longer than one week with both charts fully zoomed out: the charts are zoomed
            // in and scrolled so the end of the axis is on screen, rather than the whole range.
            if (zoomLevel > 168 && this.chartHeartRate.isFullyZoomedOut() && chartStress.isFullyZoomedOut()) {
                // difference is the number of hours between History's start and end dates,
                // computed in float as milliseconds / 3600 / 1000.
                float endHours = endDate.getTime() / 3600f;
                float startHours = startDate.getTime() / 3600f;
                float difference = (endHours - startHours) / 1000;

                float newZoomLevel = 1f;

                // When the data covers at least the part of the axis before the last week, the
                // zoom factor is zoomLevel / 168, at least 1. Example: a 720 h axis with 600 h of
                // data gives 600 >= 552. The factor is then about 4.29, and 720 / 4.29 leaves 168
                // h visible.
                if (difference >= zoomLevel - 168) {
                    newZoomLevel = (float) Math.max(zoomLevel / 168, 1.0);
                    this.chartHeartRate.setMode(ChartHeartRate.Mode.Week);
                    chartStress.setMode(ChartStress.Mode.Week);

                    this.chartStress.getXAxis().setGranularity(24f);
                    this.chartHeartRate.getXAxis().setGranularity(24f);
                    // The label names the seven days ending at the end of today, whatever dates
                    // the data holds.
                    long millis1 = endOfDay.getTime() - (3600L * 24L * 7L * 1000L);   //7 days
                    long millis2 = endOfDay.getTime();
                    Date startDate1 = new Date(millis1);
                    Date endDate1 = new Date(millis2);

                    String dateStart = new java.text.SimpleDateFormat("MMM dd", Locale.getDefault()).format(startDate1);
                    String dateEnd = new java.text.SimpleDateFormat("MMM dd", Locale.getDefault()).format(endDate1);

                    dateStringStart = new java.text.SimpleDateFormat("MMMM d", Locale.getDefault()).format(startDate1);
                    dateStringEnd = new java.text.SimpleDateFormat("MMMM d, yyyy", Locale.getDefault()).format(endDate1);

                    // Start and end are compared as "MMM dd" to tell one day from a range. For CN
                    // the label uses the Chinese medium date format, with a shorter Chinese
                    // month-and-day form for a range end. Other countries get a long month name,
                    // with the year only on the end date. The width branches below build their
                    // labels the same way.
                    if (Locale.getDefault().getCountry().equals("CN")) {
                        if (dateStart.equals(dateEnd)) {
                            tvDateLabel.setText(SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.CHINA).format(endDate1));
                        } else {
                            tvDateLabel.setText((SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.CHINA).format(startDate1)).concat(" - ").concat(new java.text.SimpleDateFormat("MMMd'日'", Locale.CHINA).format(endDate1)));
                        }
                    } else {
                        if (dateStart.equals(dateEnd)) {
                            tvDateLabel.setText(dateStringEnd);
                        } else {
                            tvDateLabel.setText(dateStringStart.concat(" - ").concat(dateStringEnd));
                        }
                    }
                } else {
                    // Otherwise the factor is zoomLevel / (zoomLevel - difference), at least 1.
                    // Example: a 720 h axis with 100 h of data gives 720 / 620, about 1.16.
                    newZoomLevel = (float) Math.max(zoomLevel / (zoomLevel - difference), 1.0);

                    // The start time used for the label is startDate moved earlier by newZoomLevel
                    // hours.
                    long millis1 = (long) (startDate.getTime() - newZoomLevel * (1000 * 3600));
                    long millis2 = endOfDay.getTime();
                    Date startDate2 = new Date(millis1);
                    Date endDate2 = new Date(millis2);

                    String dateStart = new java.text.SimpleDateFormat("MMM", Locale.getDefault()).format(startDate2);
                    String dateEnd = new java.text.SimpleDateFormat("MMM", Locale.getDefault()).format(endDate2);

                    String yearStart = new java.text.SimpleDateFormat("yyyy", Locale.getDefault()).format(startDate2);
                    String yearEnd = new java.text.SimpleDateFormat("yyyy", Locale.getDefault()).format(endDate2);
                    String currentLocale = Locale.getDefault().getCountry();

                    // Within one calendar year the charts use Week mode and a month label. Across
                    // years they use Year mode and a month-and-year range. The granularity is 24 h
                    // in both cases.
                    if (yearStart.equals(yearEnd)) {
                        this.chartHeartRate.setMode(ChartHeartRate.Mode.Week);
                        chartStress.setMode(ChartStress.Mode.Week);
                        this.chartHeartRate.getXAxis().setGranularity(24f);
                        chartStress.getXAxis().setGranularity(24f);
                        //set text
                        if (currentLocale.equals("CN")) {
                            if (dateStart.equals(dateEnd)) {
                                tvDateLabel.setText(new java.text.SimpleDateFormat("yyyy'年'MMM", Locale.CHINA).format(endDate2));
                            } else {
                                tvDateLabel.setText(new java.text.SimpleDateFormat("yyyy'年'MMM", Locale.CHINA).format(startDate2).concat(" - ").concat(dateEnd));
                            }
                        } else {
                            if (dateStart.equals(dateEnd)) {
                                tvDateLabel.setText(new java.text.SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(endDate2));
                            } else {
                                tvDateLabel.setText(new java.text.SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(startDate2).concat(" - ").concat(String.valueOf(new java.text.SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(endDate2))));
                            }
                        }
                    } else {
                        this.chartHeartRate.setMode(ChartHeartRate.Mode.Year);
                        chartStress.setMode(ChartStress.Mode.Year);

                        this.chartHeartRate.getXAxis().setGranularity(24f);
                        chartStress.getXAxis().setGranularity(24f);

                        //set text
                        if (currentLocale.equals("CN")) {
                            tvDateLabel.setText(new java.text.SimpleDateFormat("yyyy'年'MMM", Locale.getDefault()).format(startDate2).concat(" - ").concat(String.valueOf(new java.text.SimpleDateFormat("yyyy'年'MMM", Locale.getDefault()).format(endDate2))));
                        } else {
                            tvDateLabel.setText(new java.text.SimpleDateFormat("MMMM yyyy", Locale.US).format(startDate2).concat(" - ").concat(String.valueOf(new java.text.SimpleDateFormat("MMMM yyyy", Locale.US).format(endDate2))));
                        }
                    }
                }
                // Both charts are zoomed by the same factor and moved so the left edge sits 168
                // hours before the axis end. Once zoomed in they are no longer fully zoomed out,
                // so later calls fall to the width thresholds below. With a factor of 1 they stay
                // zoomed out and come back to this branch.
                this.chartHeartRate.zoomToCenter(newZoomLevel, 0);
                this.chartHeartRate.moveViewToX((float) (zoomLevel - 168));
                chartStress.zoomToCenter(newZoomLevel, 0);
                chartStress.moveViewToX((float) (zoomLevel - 168));

            } else if (zoomLevelX < 0.0833333333333333f) {
                this.chartHeartRate.setMode(ChartHeartRate.Mode.One);
                chartStress.setMode(ChartStress.Mode.One);
                this.chartHeartRate.getXAxis().setGranularity(1f / 60);
                chartStress.getXAxis().setGranularity(1f / 60);

                // Visible X, in hours after startDate, becomes a time by multiplying by 3,600,000
                // ms. The label then follows the one-day-or-range rule described in the week
                // branch above.
                long millis1 = (long) (startDate.getTime() + lowestVisibleXHeartrate * (3600 * 1000));
                long millis2 = (long) (startDate.getTime() + highestVisibleXHeartrate * (3600 * 1000));
                Date startDate3 = new Date(millis1);
                Date endDate3 = new Date(millis2);

                String dateStart = new java.text.SimpleDateFormat("MMM dd", Locale.getDefault()).format(startDate3);
                String dateEnd = new java.text.SimpleDateFormat("MMM dd", Locale.getDefault()).format(endDate3);

                dateStringStart = new java.text.SimpleDateFormat("MMMM d", Locale.getDefault()).format(startDate3);
                dateStringEnd = new java.text.SimpleDateFormat("MMMM d, yyyy", Locale.getDefault()).format(endDate3);

                if (Locale.getDefault().getCountry().equals("CN")) {
                    if (dateStart.equals(dateEnd)) {
                        tvDateLabel.setText(SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.CHINA).format(endDate3));
                    } else {
                        tvDateLabel.setText((SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.CHINA).format(startDate3)).concat(" - ").concat(new java.text.SimpleDateFormat("MMMd'日'", Locale.CHINA).format(endDate3)));
                    }
                } else {
                    if (dateStart.equals(dateEnd)) {
                        tvDateLabel.setText(dateStringEnd);
                    } else {
                        tvDateLabel.setText(dateStringStart.concat(" - ").concat(dateStringEnd));
                    }
                }
            } else if (zoomLevelX < 0.25f) {
                this.chartHeartRate.setMode(ChartHeartRate.Mode.Five);
                chartStress.setMode(ChartStress.Mode.Five);
                this.chartHeartRate.getXAxis().setGranularity(5f / 60);
                chartStress.getXAxis().setGranularity(5f / 60);

                long millis1 = (long) (startDate.getTime() + lowestVisibleXHeartrate * (3600 * 1000));
                long millis2 = (long) (startDate.getTime() + highestVisibleXHeartrate * (3600 * 1000));
                Date startDate4 = new Date(millis1);
                Date endDate4 = new Date(millis2);

                String dateStart = new java.text.SimpleDateFormat("MMM dd", Locale.getDefault()).format(startDate4);
                String dateEnd = new java.text.SimpleDateFormat("MMM dd", Locale.getDefault()).format(endDate4);

                dateStringStart = new java.text.SimpleDateFormat("MMMM d", Locale.getDefault()).format(startDate4);
                dateStringEnd = new java.text.SimpleDateFormat("MMMM d, yyyy", Locale.getDefault()).format(endDate4);

                if (Locale.getDefault().getCountry().equals("CN")) {
                    if (dateStart.equals(dateEnd)) {
                        tvDateLabel.setText(SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.CHINA).format(endDate4));
                    } else {
                        tvDateLabel.setText((SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.CHINA).format(startDate4)).concat(" - ").concat(new java.text.SimpleDateFormat("MMMd'日'", Locale.CHINA).format(endDate4)));
                    }
                } else {
                    if (dateStart.equals(dateEnd)) {
                        tvDateLabel.setText(dateStringEnd);
                    } else {
                        tvDateLabel.setText(dateStringStart.concat(" - ").concat(dateStringEnd));
                    }
                }
            } else if (zoomLevelX < 1f) {
                this.chartHeartRate.setMode(ChartHeartRate.Mode.Fifteen);
                chartStress.setMode(ChartStress.Mode.Fifteen);
                this.chartHeartRate.getXAxis().setGranularity(15f / 60);
                chartStress.getXAxis().setGranularity(15f / 60);

                long millis1 = (long) (startDate.getTime() + lowestVisibleXHeartrate * (3600 * 1000));
                long millis2 = (long) (startDate.getTime() + highestVisibleXHeartrate * (3600 * 1000));
                Date startDate5 = new Date(millis1);
                Date endDate5 = new Date(millis2);

                String dateStart = new java.text.SimpleDateFormat("MMM dd", Locale.getDefault()).format(startDate5);
                String dateEnd = new java.text.SimpleDateFormat("MMM dd", Locale.getDefault()).format(endDate5);

                dateStringStart = new java.text.SimpleDateFormat("MMMM d", Locale.getDefault()).format(startDate5);
                dateStringEnd = new java.text.SimpleDateFormat("MMMM d, yyyy", Locale.getDefault()).format(endDate5);

                if (Locale.getDefault().getCountry().equals("CN")) {
                    if (dateStart.equals(dateEnd)) {
                        tvDateLabel.setText(SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.CHINA).format(endDate5));
                    } else {
                        tvDateLabel.setText((SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.CHINA).format(startDate5)).concat(" - ").concat(new java.text.SimpleDateFormat("MMMd'日'", Locale.CHINA).format(endDate5)));
                    }
                } else {
                    if (dateStart.equals(dateEnd)) {
                        tvDateLabel.setText(dateStringEnd);
                    } else {
                        tvDateLabel.setText(dateStringStart.concat(" - ").concat(dateStringEnd));
                    }
                }
            } else if (zoomLevelX < 3) {
                this.chartHeartRate.setMode(ChartHeartRate.Mode.Day);
                chartStress.setMode(ChartStress.Mode.Day);
                this.chartHeartRate.getXAxis().setGranularity(1f);
                chartStress.getXAxis().setGranularity(1f);

                long millis1 = (long) (startDate.getTime() + lowestVisibleXHeartrate * (3600 * 1000));
                long millis2 = (long) (startDate.getTime() + highestVisibleXHeartrate * (3600 * 1000));
                Date startDate6 = new Date(millis1);
                Date endDate6 = new Date(millis2);

                String dateStart = new java.text.SimpleDateFormat("MMM dd", Locale.getDefault()).format(startDate6);
                String dateEnd = new java.text.SimpleDateFormat("MMM dd", Locale.getDefault()).format(endDate6);

                dateStringStart = new java.text.SimpleDateFormat("MMMM d", Locale.getDefault()).format(startDate6);
                dateStringEnd = new java.text.SimpleDateFormat("MMMM d, yyyy", Locale.getDefault()).format(endDate6);

                if (Locale.getDefault().getCountry().equals("CN")) {
                    if (dateStart.equals(dateEnd)) {
                        tvDateLabel.setText(SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.CHINA).format(endDate6));
                    } else {
                        tvDateLabel.setText((SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.CHINA).format(startDate6)).concat(" - ").concat(new java.text.SimpleDateFormat("MMMd'日'", Locale.CHINA).format(endDate6)));
                    }
                } else {
                    if (dateStart.equals(dateEnd)) {
                        tvDateLabel.setText(dateStringEnd);
                    } else {
                        tvDateLabel.setText(dateStringStart.concat(" - ").concat(dateStringEnd));
                    }
                }
            } else if (zoomLevelX < 12) {
                this.chartHeartRate.setMode(ChartHeartRate.Mode.Day);
                chartStress.setMode(ChartStress.Mode.Day);
                this.chartHeartRate.getXAxis().setGranularity(3f);
                chartStress.getXAxis().setGranularity(3f);

                long millis1 = (long) (startDate.getTime() + lowestVisibleXHeartrate * (3600 * 1000));
                long millis2 = (long) (startDate.getTime() + highestVisibleXHeartrate * (3600 * 1000));
                Date startDate7 = new Date(millis1);
                Date endDate7 = new Date(millis2);

                String dateStart = new java.text.SimpleDateFormat("MMM dd", Locale.getDefault()).format(startDate7);
                String dateEnd = new java.text.SimpleDateFormat("MMM dd", Locale.getDefault()).format(endDate7);

                dateStringStart = new java.text.SimpleDateFormat("MMMM d", Locale.getDefault()).format(startDate7);
                dateStringEnd = new java.text.SimpleDateFormat("MMMM d, yyyy", Locale.getDefault()).format(endDate7);

                if (Locale.getDefault().getCountry().equals("CN")) {
                    if (dateStart.equals(dateEnd)) {
                        tvDateLabel.setText(SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.CHINA).format(endDate7));
                    } else {
                        tvDateLabel.setText((SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.CHINA).format(startDate7)).concat(" - ").concat(new java.text.SimpleDateFormat("MMMd'日'", Locale.CHINA).format(endDate7)));
                    }
                } else {
                    if (dateStart.equals(dateEnd)) {
                        tvDateLabel.setText(dateStringEnd);
                    } else {
                        tvDateLabel.setText(dateStringStart.concat(" - ").concat(dateStringEnd));
                    }
                }
            } else if (zoomLevelX < 48) {
                this.chartHeartRate.setMode(ChartHeartRate.Mode.Day);
                chartStress.setMode(ChartStress.Mode.Day);
                this.chartHeartRate.getXAxis().setGranularity(12f);
                chartStress.getXAxis().setGranularity(12f);

                long millis1 = startDate.getTime() + (long) (lowestVisibleXHeartrate * (3600 * 1000));
                long millis2 = (long) (startDate.getTime() + highestVisibleXHeartrate * (3600 * 1000));
                Date startDate8 = new Date(millis1);
                Date endDate8 = new Date(millis2);

                String dateStart = new java.text.SimpleDateFormat("MMM dd", Locale.getDefault()).format(startDate8);
                String dateEnd = new java.text.SimpleDateFormat("MMM dd", Locale.getDefault()).format(endDate8);

                dateStringStart = new java.text.SimpleDateFormat("MMMM d", Locale.getDefault()).format(startDate8);
                dateStringEnd = new java.text.SimpleDateFormat("MMMM d, yyyy", Locale.getDefault()).format(endDate8);

                if (Locale.getDefault().getCountry().equals("CN")) {
                    if (dateStart.equals(dateEnd)) {
                        tvDateLabel.setText(SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.CHINA).format(endDate8));
                    } else {
                        tvDateLabel.setText((SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.CHINA).format(startDate8)).concat(" - ").concat(new java.text.SimpleDateFormat("MMMd'日'", Locale.CHINA).format(endDate8)));
                    }
                } else {
                    if (dateStart.equals(dateEnd)) {
                        tvDateLabel.setText(dateStringEnd);
                    } else {
                        tvDateLabel.setText(dateStringStart.concat(" - ").concat(dateStringEnd));
                    }
                }
            } else if (zoomLevelX < 168) {
                this.chartHeartRate.setMode(ChartHeartRate.Mode.Week);
                chartStress.setMode(ChartStress.Mode.Week);
                this.chartHeartRate.getXAxis().setGranularity(24f);
                chartStress.getXAxis().setGranularity(24f);

                long millis1 = (long) (startDate.getTime() + lowestVisibleXHeartrate * (3600 * 1000));
                long millis2 = (long) (startDate.getTime() + highestVisibleXHeartrate * (3600 * 1000));
                Date startDate9 = new Date(millis1);
                Date endDate9 = new Date(millis2);

                String dateStart = new java.text.SimpleDateFormat("MMM dd", Locale.getDefault()).format(startDate9);
                String dateEnd = new java.text.SimpleDateFormat("MMM dd", Locale.getDefault()).format(endDate9);

                dateStringStart = new java.text.SimpleDateFormat("MMMM d", Locale.getDefault()).format(startDate9);
                dateStringEnd = new java.text.SimpleDateFormat("MMMM d, yyyy", Locale.getDefault()).format(endDate9);

                if (Locale.getDefault().getCountry().equals("CN")) {
                    if (dateStart.equals(dateEnd)) {
                        tvDateLabel.setText(SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.CHINA).format(endDate9));
                    } else {
                        tvDateLabel.setText((SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.CHINA).format(startDate9)).concat(" - ").concat(new java.text.SimpleDateFormat("MMMd'日'", Locale.CHINA).format(endDate9)));
                    }
                } else {
                    if (dateStart.equals(dateEnd)) {
                        tvDateLabel.setText(dateStringEnd);
                    } else {
                        tvDateLabel.setText(dateStringStart.concat(" - ").concat(dateStringEnd));
                    }
                }

            } else {
                // A week or more is visible: start and end are compared by month and year, as in
                // the zoomed-out branch above. Within one year the mode is Week, across years it
                // is Year, and both use 24 h granularity.
                long millis1 = (long) (startDate.getTime() + lowestVisibleXHeartrate * (3600 * 1000));
                long millis2 = (long) (startDate.getTime() + highestVisibleXHeartrate * (3600 * 1000));
                Date startDate10 = new Date(millis1);
                Date endDate10 = new Date(millis2);

                String dateStart = new java.text.SimpleDateFormat("MMM ", Locale.getDefault()).format(startDate10);
                String dateEnd = new java.text.SimpleDateFormat("MMM ", Locale.getDefault()).format(endDate10);
                String yearStart = new java.text.SimpleDateFormat("yyyy", Locale.getDefault()).format(startDate10);
                String yearEnd = new java.text.SimpleDateFormat("yyyy", Locale.getDefault()).format(endDate10);
                String currentLocale = Locale.getDefault().getCountry();


                if (yearStart.equals(yearEnd)) {
                    this.chartHeartRate.setMode(ChartHeartRate.Mode.Week);
                    chartStress.setMode(ChartStress.Mode.Week);

                    this.chartHeartRate.getXAxis().setGranularity(24f);
                    chartStress.getXAxis().setGranularity(24f);

                    //set text
                    if (currentLocale.equals("CN")) {
                        if (dateStart.equals(dateEnd)) {
                            tvDateLabel.setText(new java.text.SimpleDateFormat("yyyy'年'MMM", Locale.CHINA).format(endDate10));
                        } else {
                            tvDateLabel.setText(new java.text.SimpleDateFormat("yyyy'年'MMM", Locale.CHINA).format(startDate10).concat(" - ").concat(dateEnd));
                        }
                    } else {
                        if (dateStart.equals(dateEnd)) {
                            tvDateLabel.setText(new java.text.SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(endDate10));
                        } else {
                            tvDateLabel.setText(new java.text.SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(startDate10).concat(" - ").concat(String.valueOf(new java.text.SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(endDate10))));
                        }
                    }
                } else {
                    //Set mode
                    this.chartHeartRate.setMode(ChartHeartRate.Mode.Year);
                    chartStress.setMode(ChartStress.Mode.Year);
                    this.chartHeartRate.getXAxis().setGranularity(24f);
                    chartStress.getXAxis().setGranularity(24f);
                    //set text
                    if (currentLocale.equals("CN")) {
                        tvDateLabel.setText(new java.text.SimpleDateFormat("yyyy'年'MMM", Locale.getDefault()).format(startDate10).concat(" - ").concat(String.valueOf(new java.text.SimpleDateFormat("yyyy'年'MMM", Locale.getDefault()).format(endDate10))));
                    } else {
                        tvDateLabel.setText(new java.text.SimpleDateFormat("MMMM yyyy", Locale.US).format(startDate10).concat(" - ").concat(String.valueOf(new java.text.SimpleDateFormat("MMMM yyyy", Locale.US).format(endDate10))));
                    }
                }
            }
        }
    }

    /**
     * Called with the toggled CheckBox; any other view makes the cast throw ClassCastException.
     * The gradient setting is applied to both charts before their line colours are refreshed.
     */
    public void onToggleGradient(View view) {
        CheckBox gradientCheckbox = (CheckBox) view;
        this.chartHeartRate.showGradiant(gradientCheckbox.isChecked());
        this.chartStress.showGradiant(gradientCheckbox.isChecked());

        this.chartHeartRate.refreshLineColors();
        this.chartStress.refreshLineColors();
    }

    /**
     * Returns today at 23:59:59.999 in the default time zone. A new GregorianCalendar starts at
     * the current moment, and only the time-of-day fields are replaced.
     */
    public Date getEndOfDay() {
        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    /**
     * Offers the image behind Utils.getLocalBitmapUri through FileProvider under the authority
     * "ai.dordevik.nura.fileprovider". getUriForFile needs that authority to match a provider the
     * app declares. A null URI is turned into a thrown NullPointerException, which shareScreen
     * catches.
     */
    private void share() {
        Uri fileUri = FileProvider.getUriForFile(this, "ai.dordevik.nura.fileprovider", Utils.getLocalBitmapUri());

        if (fileUri == null) {
            throw new NullPointerException();
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        intent.setType("*/*");
        startActivity(Intent.createChooser(intent, "Results"));
    }

    /**
     * Captures this activity's screen into a PNG in the app's external Pictures folder. The file
     * name includes the current time in milliseconds, so each share writes a new file. Only
     * NullPointerException is caught, including the one share throws for a null URI; any other
     * unchecked exception goes on to the caller.
     */
    private void shareScreen() {
        try {
            File outputFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Results_" + System.currentTimeMillis() + ".png");
            Utils.savePic(Utils.takeScreenShot(this), outputFile);
            HistoryActivity.this.share();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Back always opens TrackerActivity and finishes this activity, instead of returning to
     * whatever started it.
     */
    @Override
    public void  onBackPressed() {
        Intent i = new Intent(getApplicationContext(), TrackerActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    /**
     * Runs on every onResume and registers HockeyApp's CrashManager with this activity.
     */
    private void checkForCrashes() {
        CrashManager.register(this);
    }

}
