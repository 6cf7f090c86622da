/*
 * Runs the measurement screen. It loads the native tracker and starts a frame pipeline. The
 * pipeline's callbacks drive the countdown, the face mask, the heart-rate pulse, the histograms
 * and the colour-coded channel readouts, while gyroscope rotations are forwarded to native code. A
 * network receiver and the pipeline's own connection callbacks set a shared flag and reconnect the
 * DeepFX client with the user token, or with the device token when the user token is empty, for at
 * most ten attempts in a row. Pipeline callbacks may arrive off the UI thread, so view changes are
 * posted with runOnUiThread. Leaving the screen starts the next activity and finishes this one,
 * and onDestroy then releases the pipeline, the receiver and the listeners.
 */
package ai.dordevik.nura.activities;

import ai.dordevik.nura.R;
import ai.dordevik.nura.models.DfxToken;
import ai.dordevik.nura.models.Enterprise;
import ai.dordevik.nura.models.History;
import ai.dordevik.nura.models.ProfileId;
import ai.dordevik.nura.network.DeepFXClient;
import ai.dordevik.nura.network.RestClient;
import ai.dordevik.nura.room.AppDatabase;
import ai.dordevik.nura.room.Measurement;
import ai.dordevik.nura.utils.FramePipeline;
import ai.dordevik.nura.utils.Gyroscope;
import ai.dordevik.nura.utils.NetworkReceiver;
import ai.dordevik.nura.views.TrackerView;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Debug;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.hockeyapp.android.CrashManager;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackerActivity extends AppCompatActivity {
    private static final String TAG = "AnuTrackerActivity";
    /**
     * Pulsing scale animation on wrap_container, started by the first heart-rate update of a
     * measurement and cancelled when the measurement is aborted; it is built in onCreate only
     * after applyFonts has looked up wrap_container.
     */
    ObjectAnimator scaleDown;
    RelativeLayout wrap_container;
    private TextView tvMeasurementPrompt;
    private TextView tvCountdown;
    private Context mContext;
    private NetworkReceiver networkReceiver;
    private Gyroscope gyroscope;
    private FramePipeline framePipeline;
    private TextView tv_cancelled;
    private TextView tv_oncamera, tv_oncamera1, tv_oncamera2;
    private TextView tv_need_help;
    private TrackerView trackerView;
    private ImageButton btnHistory;
    private ImageButton btnMeasurement;
    private String userToken, deviceToken;
    /**
     * Counts consecutive reconnect attempts and is reset to 0 on every connect, so
     * retryConnectToServer stops after ten failures in a row.
     */
    private int connectRetries = 0;
    /**
     * IsVerified starts true, so a phone login counts as verified until a getUser reply says
     * otherwise; clicked comes from the stored enterprise JSON and gates the getUser request.
     */
    private Boolean IsVerified = true, clicked = false;
    /**
     * USER_ID and PhoneNumber stay null until a getUser reply is parsed; LOGIN_TYPE stays empty
     * unless the enterprise JSON supplies it.
     */
    private String PhoneNumber, USER_ID, LOGIN_TYPE = "";
    /**
     * Keeps onSend from restarting scaleDown on every heart-rate update; it is cleared when a
     * countdown finishes so the next measurement pulses again.
     */
    private boolean isAnimating = false;

    /**
     * Set to 1 by either connect callback and to 0 by the pipeline's disconnect callback; the
     * need-help link, the histograms and the prompt reset are applied only while it is 1.
     */
    private int flag;

    /**
     * Receives the pipeline's callbacks and posts their view work with runOnUiThread, except
     * onMeasurementDone and onExpiredLicense, which start the next activity on the calling thread.
     */
    FramePipeline.Listener mFramePipelineListener = new FramePipeline.Listener() {
        @Override
        public void onMessage(final String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A prompt replaces the cancellation text and hides the heart-rate readout
                    // until the countdown ends.
                    tvMeasurementPrompt.setVisibility(View.VISIBLE);
                    tv_cancelled.setVisibility(View.GONE);
                    tvMeasurementPrompt.setText(message);
                    wrap_container.setVisibility(View.INVISIBLE);
                    TextView tv_heartrate = findViewById(R.id.tv_heartrate);
                    tv_heartrate.setVisibility(View.INVISIBLE);
                }
            });
        }

        @Override
        public void onSend(final String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView tv_heartrate = findViewById(R.id.tv_heartrate);
                    tv_heartrate.setText(message);
                    // Only the first reading after a countdown starts the pulse; later readings
                    // just update the text.
                    if (!isAnimating) {
                        scaleDown.start();
                    }
                    isAnimating = true;
                }
            });
        }

        @Override
        public void onCancelled(final String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_cancelled.setText(message);
                }
            });
        }

        @Override
        public void onNotSupported(String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When the device cannot run the tracker, a dialog that cannot be cancelled
                    // explains this, and the mask, histograms, prompt, help link and navigation
                    // are hidden.
                    showDialog();
                    tv_need_help.setVisibility(View.GONE);
                    tvMeasurementPrompt.setVisibility(View.INVISIBLE);
                    trackerView.showMask(false);
                    trackerView.showHistograms(false);
                    disableBottomNavigationView();
                }
            });

        }

        @Override
        public void onCountdownTick(final int value) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Navigation stays hidden while the countdown runs; onCountdownAborted or
                    // onMeasurementAborted shows it again.
                    tvCountdown.setText(String.valueOf(value));
                    disableBottomNavigationView();
                    tv_need_help.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onCountdownDone() {
            // startMeasurement posts its own runnable first, so the progress view starts before
            // the readout below is reset to "--" and isAnimating is cleared for the next pulse.
            startMeasurement();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wrap_container.setVisibility(View.VISIBLE);
                    TextView tv_heartrate = findViewById(R.id.tv_heartrate);
                    tv_heartrate.setVisibility(View.VISIBLE);
                    tv_heartrate.setText("--");
                    isAnimating = false;
                }
            });
        }

        @Override
        public void onCountdownAborted() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The prompt text is cleared and the need-help link shown only while connected
                    // (flag 1).
                    if (flag == 1) {
                        tvMeasurementPrompt.setText("");
                    }
                    tvCountdown.setText("");
                    if (flag == 1) {
                        tv_need_help.setVisibility(View.VISIBLE);
                    }
                    enableBottomNavigationView();
                }
            });
        }

        @Override
        public void onMeasurementAborted() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Goes back to the mask view, stops the progress and the pulse, swaps the
                    // prompt for the cancellation text and restores navigation.
                    trackerView.showMask(true);
                    trackerView.showMeasurementProgress(false);
                    trackerView.stopMeasurementProgress();
                    tvMeasurementPrompt.setVisibility(View.GONE);
                    tv_cancelled.setVisibility(View.VISIBLE);
                    if (flag == 1) {
                        tv_need_help.setVisibility(View.VISIBLE);
                    }
                    enableBottomNavigationView();
                    wrap_container.setVisibility(View.INVISIBLE);
                    TextView tv_heartrate = findViewById(R.id.tv_heartrate);
                    tv_heartrate.setVisibility(View.INVISIBLE);
                    scaleDown.cancel();
                }
            });
        }

        @Override
        public void onMeasurementDone(final String profileId, final String measurementId, final int chunkOrder, final long chunkStartTime, final long chunkEndTime, final float chunkDuration, final byte[] meta, final byte[] protoPayload) {

            // Hands the finished chunk, with its order, timing, metadata and payload, to
            // ResultsProgressActivity and closes this screen; onDestroy then releases the
            // pipeline.
            Intent i = new Intent(TrackerActivity.this, ResultsProgressActivity.class);
            i.putExtra("chunkOrder", chunkOrder);
            i.putExtra("chunkStartTime", chunkStartTime);
            i.putExtra("chunkEndTime", chunkEndTime);
            i.putExtra("chunkDuration", chunkDuration);
            i.putExtra("protoPayload", protoPayload);
            i.putExtra("meta", meta);
            i.putExtra("profileId", profileId);
            i.putExtra("measurementId", measurementId);
            startActivity(i);
            finish();
        }

        @Override
        public void onHistograms(final float[] histIntensity, final int[] histRange) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    trackerView.setHistograms(histIntensity, histRange);
                }
            });
        }

        @Override
        public void onShowHistogram(final boolean show) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Histograms appear only while connected; the disconnect callback hides them.
                    if (flag == 1) {
                        trackerView.showHistograms(show);
                    }
                }
            });
        }

        @Override
        public void onNetworkConnected() {
            // Same bookkeeping as the receiver's connect callback: flag set to 1 and retries
            // cleared, then the native constraints are reset and the prompt colour restored.
            Log.d(TAG, "          Connected");
            flag = 1;
            connectRetries = 0;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    nativeResetConstraints();
                    tv_need_help.setVisibility(View.VISIBLE);
                    tvMeasurementPrompt.setTextColor(Color.parseColor("#FFFFFF"));
                }
            });
        }

        @Override
        public void onNetworkDisconnected() {
            // flag is cleared before the UI work is posted, so the histogram and help-link checks
            // already see the disconnect.
            flag = 0;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "          Disconnected");
                    tv_need_help.setVisibility(View.GONE);
                    tvMeasurementPrompt.setTextColor(Color.parseColor("#FF0000"));
                    trackerView.showMask(true);
                    trackerView.showHistograms(false);
                    trackerView.showMeasurementProgress(false);
                    trackerView.stopMeasurementProgress();
                    nativeResetConstraints();
                    // Each disconnect uses up one of the ten reconnect attempts.
                    retryConnectToServer();
                }
            });

        }

        @Override
        public void onWarning(final boolean notFound) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // A face that is not found hides the container and heart rate; a found one
                    // shows them again.
                    if (notFound) {
                        trackerView.showMask(true);
                        wrap_container.setVisibility(View.INVISIBLE);
                        TextView tv_heartrate = findViewById(R.id.tv_heartrate);
                        tv_heartrate.setVisibility(View.INVISIBLE);
                    } else {

                        trackerView.showMask(false);
                        wrap_container.setVisibility(View.VISIBLE);
                        TextView tv_heartrate = findViewById(R.id.tv_heartrate);
                        tv_heartrate.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @Override
        public void onExpiredLicense() {

            // An expired license wipes both tokens, the stored measurements, the user profile id
            // and the in-memory history, then clears the task back to LandingActivity.
            DfxToken.getInstance(TrackerActivity.this).delete(DfxToken.TYPE.DEVICE);
            DfxToken.getInstance(TrackerActivity.this).delete(DfxToken.TYPE.USER);
            AppDatabase.getInstance(TrackerActivity.this).deleteAllMeasurements();
            ProfileId.getInstance(TrackerActivity.this).delete(ProfileId.TYPE.USER);
            History.getInstance().clear();
            Intent intent = new Intent(TrackerActivity.this, LandingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }

        @Override
        public void onCamera(final float bMean, final float gMean, final float rMean) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Blue channel: green for 115–155 inclusive, yellow above 100 and below 115 or
                    // above 155 up to 170, red otherwise; e.g. 160 is yellow, while 100 and 171
                    // are red.
                    if (bMean >= 115 && bMean <= 155) {
                        tv_oncamera.setBackgroundColor(ContextCompat.getColor(TrackerActivity.this, R.color.green));
                    } else if (bMean > 100 && bMean < 115) {
                        tv_oncamera.setBackgroundColor(ContextCompat.getColor(TrackerActivity.this, R.color.yellow));
                    } else if (bMean > 155 && bMean <= 170 ) {
                        tv_oncamera.setBackgroundColor(ContextCompat.getColor(TrackerActivity.this, R.color.yellow));
                    } else {
                        tv_oncamera.setBackgroundColor(ContextCompat.getColor(TrackerActivity.this, R.color.red));
                    }

                    // Green channel: green from 114 up to but not including 124; because that
                    // branch is tested first, the upper yellow band is in effect 124–135 and the
                    // lower one is above 105 and below 114; e.g. 123.5 is green, 124 yellow, 105
                    // and 136 red.
                    if (gMean >= 114 && gMean < 124) {
                        tv_oncamera1.setBackgroundColor(ContextCompat.getColor(TrackerActivity.this, R.color.green));
                    } else if (gMean > 105 && gMean < 114) {
                        tv_oncamera1.setBackgroundColor(ContextCompat.getColor(TrackerActivity.this, R.color.yellow));
                    } else if (gMean > 123 && gMean <= 135) {
                        tv_oncamera1.setBackgroundColor(ContextCompat.getColor(TrackerActivity.this, R.color.yellow));
                    } else {
                        tv_oncamera1.setBackgroundColor(ContextCompat.getColor(TrackerActivity.this, R.color.red));
                    }

                    // Red channel: green for 50–90 inclusive, yellow strictly between 30 and 50 or
                    // between 90 and 105, red otherwise, so 30 and 105 are red.
                    if (rMean >= 50 && rMean <= 90) {
                        tv_oncamera2.setBackgroundColor(ContextCompat.getColor(TrackerActivity.this, R.color.green));
                    } else if (rMean > 30 && rMean < 50) {
                        tv_oncamera2.setBackgroundColor(ContextCompat.getColor(TrackerActivity.this, R.color.yellow));
                    } else if (rMean > 90 && rMean < 105) {
                        tv_oncamera2.setBackgroundColor(ContextCompat.getColor(TrackerActivity.this, R.color.yellow));
                    } else {
                        tv_oncamera2.setBackgroundColor(ContextCompat.getColor(TrackerActivity.this, R.color.red));
                    }
                    // The readouts show the means rounded to whole numbers.
                    tv_oncamera.setText(String.format("%.0f", bMean));
                    tv_oncamera1.setText(String.format("%.0f", gMean));
                    tv_oncamera2.setText(String.format("%.0f", rMean));
                }
            });
        }

    };

    /**
     * Loads the tracker with the face-tracker config and the regions Lua script, both taken from
     * the app's files directory; onCreate calls it before the pipeline is created.
     */
    public native void nativeTrackerInit(String modelPath, String lua);

    /**
     * Called on every connect, and on disconnects reported by the pipeline.
     */
    public native void nativeResetConstraints();

    /**
     * Fed with each rotation sample from the gyroscope listener.
     */
    public native void nativeSetGyroscopeRotation(float x, float y, float z);

    /**
     * Supplies the measurement duration that the tracker view uses for its progress.
     */
    public native double nativeGetChunkDuration();

    static {
        // Runs when the class loads, so the native methods are bound before onCreate calls any of
        // them.
        System.loadLibrary("native-lib");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags are set before super.onCreate; the no-title request must come before
        // setContentView, because Android rejects it afterwards.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tracker);
        Log.d(TAG, "          Starting TrackerActivity");
        userToken = DfxToken.getInstance(this).read(DfxToken.TYPE.USER);
        deviceToken = DfxToken.getInstance(this).read(DfxToken.TYPE.DEVICE);

        nativeTrackerInit(getFilesDir().getAbsolutePath() + "/visage/facetracker_nuraandroid.cfg", getFilesDir().getAbsolutePath() + "/regions-android.lua");
        String enterprise = Enterprise.getInstance(this).read(Enterprise.TYPE.ENTERPRISE);
        // The enterprise data is JSON; a missing key throws JSONException, which leaves clicked
        // and LOGIN_TYPE at whatever was set before the failing lookup.
        if (!enterprise.isEmpty()) {
            JSONObject ent = null;
            try {
                ent = new JSONObject(enterprise);
                clicked = ent.getBoolean("+clicked_branch_link");
                LOGIN_TYPE = ent.getString("!loginType");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Besides setting fonts, applyFonts looks up the views this screen uses and positions the
        // content area, so it must run before those fields are used below.
        applyFonts();

        tv_oncamera = findViewById(R.id.tv_onCamera);
        tv_oncamera1 = findViewById(R.id.tv_onCamera1);
        tv_oncamera2 = findViewById(R.id.tv_onCamera2);


        // With infinite repeats in REVERSE mode, the container swings between its current scale
        // and 1.2x, 300 ms each way.
        scaleDown = ObjectAnimator.ofPropertyValuesHolder(wrap_container, PropertyValuesHolder.ofFloat("scaleX", 1.2f), PropertyValuesHolder.ofFloat("scaleY", 1.2f));
        scaleDown.setDuration(300);

        scaleDown.setRepeatCount(ObjectAnimator.INFINITE);
        scaleDown.setRepeatMode(ObjectAnimator.REVERSE);
        // Requests the user record only for signed-in users with clicked set; the reply reaches
        // the RestClient listener set further down, and onResume repeats the request.
        if (!userToken.isEmpty() && clicked) {
            RestClient.getInstance().getUser(userToken);
        }
        gyroscope = new Gyroscope(TrackerActivity.this);
        gyroscope.setListener(new Gyroscope.Listener() {
            @Override
            public void onRotation(float rx, float ry, float rz) {
                nativeSetGyroscopeRotation(rx, ry, rz);
            }
        });

        framePipeline = new FramePipeline(this);
        framePipeline.setListener(mFramePipelineListener);
        framePipeline.create();

        // The screen starts masked until the pipeline reports a face or starts a measurement.
        trackerView.showMask(true);

        // On network up, the receiver authorises the DeepFX client with the user token, or the
        // device token when the user token is empty, and connects; on network loss it calls
        // retryConnectToServer on the UI thread.
        networkReceiver = new NetworkReceiver(this);
        networkReceiver.setListener(new NetworkReceiver.Listener() {
            @Override
            public void onNetworkConnected() {
                Log.d(TAG, "          NetworkReceiver Connected");
                flag = 1;
                connectRetries = 0;
                if (!userToken.isEmpty()) {
                    DeepFXClient.getInstance().setTokenAuthorisation(userToken);
                    DeepFXClient.getInstance().connect();
                } else {
                    DeepFXClient.getInstance().setTokenAuthorisation(deviceToken);
                    DeepFXClient.getInstance().connect();
                }
                nativeResetConstraints();
            }

            @Override
            public void onNetworkDisconnected() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        retryConnectToServer();
                    }
                });

            }
        });
        networkReceiver.open();
        // History has three routes: without a user token it goes to the account dialog; an
        // unverified phone login goes to verification; otherwise it opens the online history
        // loader if both the network and the DeepFX client are up, or else copies local
        // measurements into History.
        if (userToken.isEmpty()) {
            btnHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFramePipelineListener != null) {
                        // Every route detaches the listener and destroys the pipeline before
                        // navigating away.
                        framePipeline.setListener(null);
                        framePipeline.destroy();
                    }
                    AccountDialogActivity();
                }
            });
        } else {
            btnHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // LOGIN_TYPE is compared in lower case, so "Phone" or "PHONE" also match;
                    // since IsVerified starts true, this branch needs a getUser reply that marked
                    // the user unverified.
                    if (!IsVerified && LOGIN_TYPE.toLowerCase().equals("phone")) {
                        if (mFramePipelineListener != null) {
                            framePipeline.setListener(null);
                            framePipeline.destroy();
                        }
                        VerifyActivity();
                    } else {
                        if (mFramePipelineListener != null) {
                            framePipeline.setListener(null);
                            framePipeline.destroy();
                        }
                        if (networkReceiver.isOnline() && DeepFXClient.getInstance().isConnected()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    HistoryProgressActivity();
                                }
                            });
                        } else {
                            Log.d(TAG, "          Network is offline going to History");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Each stored measurement adds its heart rate, stress index,
                                    // SNR and mid to History, keyed by its creation date;
                                    // HistoryActivity is started right after the request is
                                    // issued, not from onResults.
                                    AppDatabase.getInstance(TrackerActivity.this).getAllMeasurements(new AppDatabase.ResponseGetAllMeasurements() {
                                        @Override
                                        public void onResults(List<Measurement> measurements) {
                                            for (int i = 0; i < measurements.size(); i++) {
                                                Measurement m = measurements.get(i);
                                                History.getInstance().addHeartRate(m.getCreatedDate(), m.getHeartRate());
                                                History.getInstance().addStress(m.getCreatedDate(), m.getMentalStressIndex());
                                                History.getInstance().addSnr(m.getCreatedDate(), m.getSnr());
                                                History.getInstance().addMid(m.getCreatedDate(), m.getMid());
                                            }
                                        }
                                    });
                                    HistoryActivity();
                                }
                            });
                        }
                    }

                }
            });
        }

        // The progress length is the chunk duration reported by native code.
        trackerView.setMeasurementDuration(nativeGetChunkDuration());

        tv_need_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFramePipelineListener != null) {
                    framePipeline.setListener(null);
                    framePipeline.destroy();
                }
                NeedHelpActivity();
            }
        });

        // Only request code 202, the getUser reply, is handled; an EXPIRED_LICENSE error drops
        // just the device token, unlike the pipeline's onExpiredLicense, and then clears the task
        // back to LandingActivity.
        RestClient.getInstance().setListener(new RestClient.Listener() {
            @Override
            public void onResult(final int reqcode, final String result) {
                switch (reqcode) {
                    case 202:
                        onResultGetUser(result);
                        break;
                }
            }

            @Override
            public void onError(String error, int errorCode) {
                if (error.equals("EXPIRED_LICENSE")) {
                    DfxToken.getInstance(TrackerActivity.this).delete(DfxToken.TYPE.DEVICE);
                    Intent intent = new Intent(TrackerActivity.this, LandingActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        });
        // Logs the native heap sizes at startup.
        Log.e(TAG, "          Native Heap SIZE = " + Debug.getNativeHeapSize());
        Log.e(TAG, "          Native Heap Free Size = " + Debug.getNativeHeapFreeSize());

    }

    /**
     * A null result changes nothing; a missing key stops parsing at that point, keeping the fields
     * already read.
     */
    private void onResultGetUser(String result) {
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                USER_ID = jsonObject.getString("ID");
                IsVerified = jsonObject.getBoolean("IsVerified");
                PhoneNumber = jsonObject.getString("PhoneNumber");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves touches that reach the activity unconsumed.
        return false;
    }

    @Override
    public void onDestroy() {
        // Releases what onCreate attached (the receiver, the gyroscope and pipeline listeners, the
        // pipeline, the tracker view and the RestClient listener) before the superclass call.
        networkReceiver.close();
        networkReceiver.setListener(null);
        gyroscope.setListener(null);
        framePipeline.setListener(null);
        framePipeline.destroy();
        trackerView.destoryView();
        RestClient.getInstance().setListener(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause finishes the screen, so coming back always creates a fresh activity with a new
        // pipeline.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers crash reporting on every resume.
        checkForCrashes();
        if (!userToken.isEmpty() && clicked) {
            RestClient.getInstance().getUser(userToken);
        }
    }

    private void checkForCrashes() {
        CrashManager.register(this);
    }


    private void retryConnectToServer() {
        Log.d(TAG, "          retryConnection(), connectRetries: " + connectRetries);
        // Pre-increment: starting from 0, the first call makes it 1 and connects, and calls 1
        // through 10 connect; the 11th and later calls do nothing until a connect resets the
        // count.
        if (++connectRetries <= 10) {
            if (!userToken.isEmpty()) {
                DeepFXClient.getInstance().setTokenAuthorisation(userToken);
                DeepFXClient.getInstance().connect();
            } else {
                DeepFXClient.getInstance().setTokenAuthorisation(deviceToken);
                DeepFXClient.getInstance().connect();
            }
        }
    }

    /**
     * Posts through runOnUiThread so pipeline threads can call it; on the UI thread the work runs
     * at once.
     */
    public void enableBottomNavigationView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnHistory.setVisibility(View.VISIBLE);
                btnMeasurement.setVisibility(View.VISIBLE);
            }
        });

    }

    public void disableBottomNavigationView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnHistory.setVisibility(View.INVISIBLE);
                btnMeasurement.setVisibility(View.INVISIBLE);
            }
        });
    }


    /**
     * Called from onCountdownDone; it switches the view from the mask to the measurement progress
     * and clears the prompt and the countdown.
     */
    private synchronized void startMeasurement() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                trackerView.showMask(false);
                trackerView.showMeasurementProgress(true);
                trackerView.startMeasurementProgress();
                tvMeasurementPrompt.setText("");
                tvCountdown.setText("");
            }
        });
    }

    /**
     * Also sets a hardware layer on the tracker view and positions the content area below the
     * tracking square.
     */
    private void applyFonts() {
        tv_need_help = findViewById(R.id.tv_need_help);
        btnHistory = findViewById(R.id.btn_history);
        btnMeasurement = findViewById(R.id.btn_measurement);
        tv_cancelled = findViewById(R.id.tv_cancelled);
        tvCountdown = findViewById(R.id.countdown);
        tvMeasurementPrompt = findViewById(R.id.measurement_prompt);
        trackerView = findViewById(R.id.tracker_ui_view);
        trackerView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        wrap_container = findViewById(R.id.wrap_container);

        tvMeasurementPrompt.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        tvCountdown.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        tv_need_help.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

        RelativeLayout content = findViewById(R.id.wrap_content);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        // square is 90% of the screen width and topMargin adds 21% of the height; e.g. 1080x1920
        // gives a square of 972 and a topMargin of (int)(403.2 + 972) = 1375, with 30 px side
        // margins.
        int square = (int) (width * 0.45f * 2.0f);

        int topMargin = (int) (height * 0.21f + square);

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(30, topMargin, 30, 0);

        content.setLayoutParams(params);
    }

    /**
     * Returns whatever setContext stored; it is null until setContext is called.
     */
    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Used only on the offline history route; it passes Flag false to HistoryActivity.
     */
    private void HistoryActivity() {
        Intent i = new Intent(TrackerActivity.this, HistoryActivity.class);
        i.putExtra("Flag", false);
        startActivity(i);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    /**
     * Used on the online route; unlike the help, verify and account routes, it keeps the DeepFX
     * connection open.
     */
    private void HistoryProgressActivity() {
        Intent i = new Intent(TrackerActivity.this, HistoryProgressActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    /**
     * Disconnects the DeepFX client and clears its listener before leaving, and tells
     * NeedHelpActivity it came from this screen.
     */
    private void NeedHelpActivity() {
        DeepFXClient.getInstance().disconnect();
        DeepFXClient.getInstance().setListener(null);
        Intent i = new Intent(TrackerActivity.this, NeedHelpActivity.class);
        i.putExtra("Flag", "TrackerActivity");
        startActivity(i);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    /**
     * userId and PhoneNumber come from the getUser reply and are null if no reply has been parsed.
     */
    private void VerifyActivity() {
        DeepFXClient.getInstance().disconnect();
        DeepFXClient.getInstance().setListener(null);
        Intent i = new Intent(TrackerActivity.this, VerifyActivity.class);
        i.putExtra("userId", USER_ID);
        i.putExtra("PhoneNumber", PhoneNumber);
        i.putExtra("flag", "TrackerActivity");
        startActivity(i);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_up);
        finish();
    }

    /**
     * Reached only when no user token is stored.
     */
    private void AccountDialogActivity() {
        DeepFXClient.getInstance().disconnect();
        DeepFXClient.getInstance().setListener(null);
        Intent i = new Intent(TrackerActivity.this, Account_dialog.class);
        i.putExtra("flag", "TrackerActivity");
        startActivity(i);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_up);
        finish();
    }

    /**
     * Reuses the no-internet dialog layout with the camera-support message; it cannot be cancelled
     * with Back or by touching outside it.
     */
    private void showDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.no_internet_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView tv_network = dialog.findViewById(R.id.tv_network);
        tv_network.setText(getResources().getString(R.string.camera_support));
        tv_network.setTextSize(15);
        dialog.getWindow().getAttributes().windowAnimations = R.style.animDialog;
        dialog.show();
    }
}
