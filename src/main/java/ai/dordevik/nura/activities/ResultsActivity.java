/*
 * Shows one measurement's results (heart-rate and stress dials, SNR and a date) and offers a
 * bottom dialog to share a screenshot or to add or view a note. Values arrive as Intent extras,
 * and the "flag" extra names the caller. With "HistoryActivity" the Done action pops back, any
 * other value opens TrackerActivity, and "ResultProgressActivity" also stamps the current time as
 * the date. The note is fetched through the shared RestClient, whose listener stores it in Note,
 * and showDialog later reads Note to choose between the view and add buttons. Sharing restyles the
 * screen, takes a screenshot after a short delay, and onResume puts the normal layout back.
 */
package ai.dordevik.nura.activities;

import ai.dordevik.nura.R;
import ai.dordevik.nura.adapter.ResultPagerAdapter;
import ai.dordevik.nura.models.DfxToken;
import ai.dordevik.nura.models.History;
import ai.dordevik.nura.models.ProfileId;
import ai.dordevik.nura.network.RestClient;
import ai.dordevik.nura.room.AppDatabase;
import ai.dordevik.nura.utils.Utils;
import ai.dordevik.nura.views.HDialView;
import ai.dordevik.nura.views.SDialView;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import net.hockeyapp.android.CrashManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultsActivity extends AppCompatActivity {
    private static final String TAG = "AnuResultsActivity";
    private TextView tv_done, tv_results_label;
    private ImageView iv_overflow;
    /**
     * Caller name from the "flag" extra; it is compared with equals in several places, so it must
     * not be null.
     */
    private String checkFlag;
    private String date = null;
    TextView ivText;
    private String measurementId = null;
    private String userToken = null;
    /**
     * Empty until a note response is parsed; showDialog treats the empty string as "no note yet".
     */
    String Note = "";
    RelativeLayout rl_container;
    /**
     * Page layouts handed to ResultPagerAdapter; there is a single page here.
     */
    private Integer[] layouts = {R.layout.screen1};
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_results);
        Intent intent = getIntent();
        // Missing numeric extras default to 0.
        final int heartRate = intent.getIntExtra("heartRate", 0);
        final int bpDiastolic = intent.getIntExtra("bpDiastolic", 0);
        final int bpSystolic = intent.getIntExtra("bpSystolic", 0);
        final double stressIndex = intent.getDoubleExtra("msi", 0);
        final double snr = intent.getDoubleExtra("snr", 0);
        measurementId = intent.getStringExtra("measurementId");
        checkFlag = intent.getStringExtra("flag");
        date = intent.getStringExtra("date");
        // applyFonts reads checkFlag and date, so both must be assigned before this call; it also
        // binds iv_overflow, which is used further down.
        applyFonts();
        userToken = DfxToken.getInstance(this).read(DfxToken.TYPE.USER);
        // The note is requested only when the measurement id and the stored user profile id are
        // both non-empty and a user token exists; the reply arrives through the listener set
        // below.
        if (!measurementId.isEmpty() && ! ProfileId.getInstance(ResultsActivity.this).read(ProfileId.TYPE.USER).isEmpty()) {
            if (userToken != null) {
                  RestClient.getInstance().getNote(userToken, measurementId);
            }
        }
        viewPager = findViewById(R.id.viewPager);
        ResultPagerAdapter resultPagerAdapter = new ResultPagerAdapter(this, layouts);
        viewPager.setAdapter(resultPagerAdapter);
        int dotscount = resultPagerAdapter.getCount();
        for (int i = 0; i < dotscount; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(8, 0, 8, 0);
        }
        // The results are drawn from this callback, so each scroll report for page 0 redraws the
        // dials from the extras captured above.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (position == 0) {
                    DisplayResults(heartRate, stressIndex, bpDiastolic, bpSystolic, snr);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        iv_overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

        TextView tv_done = findViewById(R.id.done_label);
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same navigation as onBackPressed, but with the slide animation when returning to
                // history and a fade otherwise.
                if (checkFlag.equals("HistoryActivity")) {
                    ResultsActivity.super.onBackPressed();
                    ResultsActivity.this.overridePendingTransition(R.anim.slide_from_left, R.anim.fade_out);
                    finish();
                } else {
                    Intent intent = new Intent(ResultsActivity.this, TrackerActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                }
            }
        });

        // Responses from the shared RestClient instance reach this activity only through the
        // listener registered here.
        RestClient.getInstance().setListener(new RestClient.Listener() {
            @Override
            public void onResult(int responseCode, String response) {
                // Code 300 is the response this screen treats as the getNote reply; other codes
                // are ignored.
                if (responseCode == 300) {
                    onResultGetNoteUser(response);
                }
            }

            @Override
            public void onError(String message, int responseCode) {
                // An expired license deletes the user token, all measurements and the user profile
                // id and clears History, then restarts at LandingActivity with the task cleared,
                // so Back cannot return to the screens before it.
                if (message.equals("EXPIRED_LICENSE")) {
                    DfxToken.getInstance(ResultsActivity.this).delete(DfxToken.TYPE.USER);
                    AppDatabase.getInstance(ResultsActivity.this).deleteAllMeasurements();
                    ProfileId.getInstance(ResultsActivity.this).delete(ProfileId.TYPE.USER);
                    History.getInstance().clear();

                    Intent intent = new Intent(ResultsActivity.this, LandingActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * On a null response or a parse failure, Note keeps its earlier value.
     */
    private void onResultGetNoteUser(String response) {
        if (response != null) {
            try {
                Note = new JSONObject(response).getString("Note");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Crash reporting is registered on every resume.
        checkForCrashes();
        // Undoes the share layout from showDialog. The date goes back below the results label,
        // Done and the overflow icon reappear, and the logo container and share message are hidden
        // again; this runs when the share chooser returns to this screen.
        RelativeLayout.LayoutParams ivTextParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        ivTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ivTextParams.addRule(RelativeLayout.BELOW, R.id.res_label);
        ivText.setLayoutParams(ivTextParams);
        tv_done.setVisibility(View.VISIBLE);
        iv_overflow.setVisibility(View.VISIBLE);
        // The note is fetched again on each resume under the same conditions as in onCreate, so
        // returning from AddNoteActivity refreshes Note.
        if (!measurementId.isEmpty() && ! ProfileId.getInstance(ResultsActivity.this).read(ProfileId.TYPE.USER).isEmpty()) {
            if (userToken != null) {
                RestClient.getInstance().getNote(userToken, measurementId);
            }
        }
        // This listener replaces the one from onCreate and leaves onError empty, so once the
        // activity has resumed an EXPIRED_LICENSE error is no longer acted on here.
        RestClient.getInstance().setListener(new RestClient.Listener() {
            @Override
            public void onResult(int responseCode, String response) {
                if (responseCode == 300) {
                    onResultGetNoteUser(response);
                }
            }

            @Override
            public void onError(String message, int responseCode) {

            }
        });
        rl_container.setVisibility(View.INVISIBLE);
        tv_results_label.setVisibility(View.VISIBLE);
        ImageView iv_share_app = findViewById(R.id.iv_share_app);
        iv_share_app.setVisibility(View.GONE);
        TextView tv_share_app = findViewById(R.id.tv_share_app);
        tv_share_app.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
            if (checkFlag.equals("HistoryActivity")) {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_from_left, R.anim.fade_out);
                finish();
            } else {
                Intent intentFlip = new Intent(getApplicationContext(), TrackerActivity.class);
                startActivity(intentFlip);
                finish();
            }
    }

    /**
     * Takes a View so it can act as a click handler; it always goes to TrackerActivity, whatever
     * checkFlag holds.
     */
    public void onButtonContinue(View view) {
        Log.d(TAG, "onButtonContinue!");
        Intent Reading = new Intent(this, TrackerActivity.class);
        startActivity(Reading);
        finish();
    }

    private void DisplayResults(final int heartRate, double stressIndex, int bpDiastolic, int bpSystolic, final double snr) {
        // Kept before clamping so StressInfoActivity receives the measured value, not the display
        // value.
        final double originalStressIndex = stressIndex;
        Locale mycountryLocale = Locale.getDefault();
        String countryLocale = mycountryLocale.getCountry();
        // Country "CN" only changes the label text; both branches format SNR to one decimal and
        // append " dB", e.g. 12.34 becomes "12.3 dB".
        if (countryLocale.equals("CN")) {
            ((TextView) findViewById(R.id.iv_snr)).setText(String.format("信噪比: %.1f", snr).concat(" dB"));
        } else {
            ((TextView) findViewById(R.id.iv_snr)).setText(String.format("SNR: %.1f", snr).concat(" dB"));
        }
        final HDialView hrDialView = findViewById(R.id.hr_dialview);
        final SDialView sDialView = findViewById(R.id.s_dialview);
        // Maps 20–140 bpm onto 0–100, e.g. 80 bpm gives (60/120)*100 = 50; values outside that
        // range give positions below 0 or above 100, which are truncated to int and passed on.
        double HRdialValue = ((heartRate - 20) / 120.0) * 100;
        hrDialView.setPosition((int) HRdialValue);
        hrDialView.setValue(String.valueOf(heartRate));
        hrDialView.apply();
        // Clamps the displayed index: values below 1.0 become 1.0, values above 6.0 become 5.9,
        // and exactly 6.0 passes through unchanged.
        if (stressIndex < 1.0) {
            stressIndex = 1.0;
        } else if (stressIndex > 6.0) {
            stressIndex = 5.9;
        }
        // Maps 1–6 onto 0–100, e.g. 3.5 gives (2.5/5)*100 = 50, 5.9 gives 98 and 6.0 gives 100.
        final int SdialValue = (int) ((((stressIndex - 1) / 5) * 100));
        sDialView.setPosition(SdialValue);
        // Shows the clamped value with one decimal, e.g. a measured 7.2 is shown as "5.9".
        sDialView.setValue(String.format("%.1f", stressIndex));
        sDialView.apply();
        LinearLayout ll_heartRate = findViewById(R.id.ll_heartRate);
        // setOnClickListener replaces any earlier listener, so repeated redraws from
        // onPageScrolled do not stack handlers.
        ll_heartRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ResultsActivity.this, HeartRateInfoActivity.class);
                intent.putExtra("heartRate", heartRate);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
            }
        });

        LinearLayout ll_stress = findViewById(R.id.ll_stress);
        ll_stress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ResultsActivity.this, StressInfoActivity.class);
                intent.putExtra("msi", originalStressIndex);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
            }
        });
    }

    /**
     * Besides setting label text and typefaces, this binds the view fields that onCreate, onResume
     * and showDialog rely on, so it must run before any of them use those fields.
     */
    private void applyFonts() {
        iv_overflow = findViewById(R.id.iv_overflow);
        rl_container = findViewById(R.id.rl_container);
        tv_done = findViewById(R.id.done_label);
        tv_results_label = findViewById(R.id.res_label);
        tv_results_label.setText(getResources().getString(R.string.Results));
        tv_done.setText(getResources().getString(R.string.Done));
        tv_results_label.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        tv_done.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        ivText = findViewById(R.id.iv_date);

        // From history, the passed-in date string is shown unchanged in both locale branches; a
        // flag other than the two named leaves the date view as laid out.
        if (checkFlag.equals("HistoryActivity")) {
            Locale mycountryLocale = Locale.getDefault();
            String countryLocale = mycountryLocale.getCountry();
            if (countryLocale.equals("CN")) {
                ivText.setText(date);

            } else {
                ivText.setText(date);
            }
        } else if (checkFlag.equals("ResultProgressActivity")) {
            Locale mycountryLocale = Locale.getDefault();
            String countryLocale = mycountryLocale.getCountry();
            if (countryLocale.equals("CN")) {
                Date currentTime = new Date();
                // A new measurement is stamped with the current time. The CN branch uses a
                // Chinese-locale pattern with literal year and day characters, and the other
                // branch uses a US pattern of abbreviated month, day, year and 12-hour time with
                // AM/PM.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy'年'MMMd'日' ahh:mm", Locale.CHINA);
                String timeStamp = sdf.format(currentTime);
                ivText.setText(timeStamp);

            } else {
                Date currentTime = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy hh:mm a", Locale.US);
                String timeStamp = sdf.format(currentTime);
                ivText.setText(timeStamp);
            }
        }
    }

    private void share() {
        // The file passed to the FileProvider comes from Utils.getLocalBitmapUri(), which gives
        // back the file that shareScreen just saved.
        Uri uri = FileProvider.getUriForFile(ResultsActivity.this,
                "ai.dordevik.nura.fileprovider", Utils.getLocalBitmapUri());
        // Throwing here lets the NullPointerException handler in shareScreen drop the share
        // without further action.
        if (null == uri) {
            throw new NullPointerException();
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("*/*");
        startActivity(Intent.createChooser(intent, "Share"));
    }

    private void shareScreen() {
        try {
            // Each share writes a new file, named with the current millisecond time, into the
            // app's external Pictures directory.
            File mCfile = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Results_" + System.currentTimeMillis() + ".png");
            Bitmap map = Utils.takeScreenShot(this);
            Utils.savePic(map, mCfile);
            // The catch covers only NullPointerException; other exceptions from saving or sharing
            // propagate.
            share();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void checkForCrashes() {
        CrashManager.register(this);
    }

    /**
     * Builds the overflow menu as a bottom-aligned dialog with a transparent background. Share is
     * always wired; which note button is wired depends on checkFlag, the user token and Note.
     */
    private void showDialog() {
        final Dialog dlg = new Dialog(this);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.result_dialog);
        Button btn_add_note = dlg.findViewById(R.id.btn_add_note);
        btn_add_note.setText(getResources().getString(R.string.Add_Note));
        Button btn_view_note = dlg.findViewById(R.id.btn_view_note);
        btn_view_note.setText(getResources().getString(R.string.View_Note));
        Objects.requireNonNull(dlg.getWindow()).setGravity(Gravity.BOTTOM);
        dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dlg.show();
        TextView btn_cancel = dlg.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        Button btn_share = dlg.findViewById(R.id.btn_share);
        btn_share.setText(getResources().getString(R.string.Share));
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restyles the screen for the screenshot: Done, the title and the overflow icon
                // are hidden, the logo container is shown with the date moved below it, and the
                // share message appears; onResume reverses these changes.
                final TextView tv_done = findViewById(R.id.done_label);
                tv_done.setVisibility(View.INVISIBLE);
                Locale mycountryLocale = Locale.getDefault();
                String countryLocale = mycountryLocale.getCountry();
                if (countryLocale.equals("CN")) {
                    rl_container.setVisibility(View.VISIBLE);
                    // The CN locale uses a different logo drawable; the rest of this branch
                    // matches the else branch.
                    rl_container.setBackground(getResources().getDrawable(R.drawable.chinese_logo, null));
                    RelativeLayout.LayoutParams ivTextParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
                    ivTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    ivTextParams.addRule(RelativeLayout.BELOW, R.id.rl_container);
                    ivText.setLayoutParams(ivTextParams);
                    tv_results_label.setVisibility(View.INVISIBLE);
                    iv_overflow.setVisibility(View.INVISIBLE);
                    ImageView iv_share_app = findViewById(R.id.iv_share_app);
                    iv_share_app.setVisibility(View.VISIBLE);
                    TextView tv_share_app = findViewById(R.id.tv_share_app);
                    tv_share_app.setText(getResources().getString(R.string.Message_Share_China));
                    tv_share_app.setVisibility(View.VISIBLE);
                    dlg.dismiss();

                    // The 500 ms delay lets the dismissed dialog and the new layout draw before
                    // shareScreen captures the screen; cancelling the timer inside the task ends
                    // its thread after this single run.
                    Timer timer = new Timer();
                    TimerTask shareTask = new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            // The TimerTask runs on the timer's thread, while the screenshot and
                            // the chooser need the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    shareScreen();
                                }
                            });

                        }
                    };
                    timer.schedule(shareTask, 500);
                } else {
                    rl_container.setBackground(getResources().getDrawable(R.drawable.anura_logo, null));
                    rl_container.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams ivTextParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
                    ivTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    ivTextParams.addRule(RelativeLayout.BELOW, R.id.rl_container);
                    ivText.setLayoutParams(ivTextParams);
                    tv_results_label.setVisibility(View.INVISIBLE);
                    iv_overflow.setVisibility(View.INVISIBLE);
                    ImageView iv_share_app = findViewById(R.id.iv_share_app);
                    iv_share_app.setVisibility(View.VISIBLE);
                    TextView tv_share_app = findViewById(R.id.tv_share_app);
                    tv_share_app.setText(getResources().getString(R.string.Message_Share_China));
                    tv_share_app.setVisibility(View.VISIBLE);
                    dlg.dismiss();

                    Timer timer = new Timer();
                    TimerTask shareTask = new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    shareScreen();
                                }
                            });

                        }
                    };
                    timer.schedule(shareTask, 500);
                }

            }
        });
        // After a new measurement, the note buttons are offered only when the user token is
        // non-empty; from history they are offered without that check.
        if (checkFlag.equals("ResultProgressActivity")) {
            if (userToken != null && !userToken.isEmpty()) {
                // A non-empty Note shows View Note and an empty one shows Add Note; both open
                // AddNoteActivity with the measurement id and close the dialog.
                if (!Note.equals("")) {
                    btn_view_note.setVisibility(View.VISIBLE);
                    btn_view_note.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ResultsActivity.this, AddNoteActivity.class);
                            intent.putExtra("measurementId", measurementId);
                            startActivity(intent);
                            dlg.dismiss();
                        }
                    });
                } else {
                    btn_add_note.setVisibility(View.VISIBLE);
                    btn_add_note.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ResultsActivity.this, AddNoteActivity.class);
                            intent.putExtra("measurementId", measurementId);
                            startActivity(intent);
                            dlg.dismiss();

                        }
                    });
                }
            }

        } else if (checkFlag.equals("HistoryActivity")) {

                // Same choice as above, based on whatever Note holds when the dialog opens.
                if (!Note.equals("")) {
                    btn_view_note.setVisibility(View.VISIBLE);
                    btn_view_note.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ResultsActivity.this, AddNoteActivity.class);
                            intent.putExtra("measurementId", measurementId);
                            startActivity(intent);
                            dlg.dismiss();
                        }
                    });
                } else {
                    btn_add_note.setVisibility(View.VISIBLE);
                    btn_add_note.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ResultsActivity.this, AddNoteActivity.class);
                            intent.putExtra("measurementId", measurementId);
                            startActivity(intent);
                            dlg.dismiss();

                        }
                    });
                }
            }
    }
}
