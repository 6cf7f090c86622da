/*
 * Runs the phone verification screen: it shows the number taken from the launching intent, keeps
 * the verify button disabled until at least four characters are typed, and then sends the code
 * with the stored user token through the shared RestClient. One listener set on RestClient routes
 * replies by request type: 207 is a resend of the code and 305 is a verification. A successful
 * verification opens YouActivity with the user id. An expired licence wipes the stored user data
 * and returns to the landing screen. A 60-second timer keeps the resend link disabled, and
 * onResendVerification starts that timer again.
 */
package ai.dordevik.nura.activities;

import ai.dordevik.nura.R;
import ai.dordevik.nura.models.DfxToken;
import ai.dordevik.nura.models.History;
import ai.dordevik.nura.models.ProfileId;
import ai.dordevik.nura.network.RestClient;
import ai.dordevik.nura.room.AppDatabase;
import ai.dordevik.nura.utils.NetworkReceiver;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyActivity extends AppCompatActivity {

    TextView tv_countdown, tv_resend_verification;
    /**
     * A bit set of the input conditions that are met. FIELD_ALL combines every required bit, so
     * with the single code field the button turns on exactly when bit 0x1 is set.
     */
    private int fieldMask = 0;
    private int FIELD_CODE = 0x1;
    private int FIELD_ALL = FIELD_CODE;

    private String TAG = "AnuVerifyActivity";
    private String userToken, phoneNumber, userId;
    private String deviceToken;

    private Button btn_verify;
    private Timer timer;
    /**
     * Seconds left before resend is allowed. The timer thread decrements it and the UI thread
     * reads it for display.
     */
    private int countdown;

    private NetworkReceiver networkReceiver;

    protected void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        setContentView(R.layout.activity_verify);


        Intent intent = getIntent();
        phoneNumber = intent.getStringExtra("PhoneNumber");
        userId = intent.getStringExtra("userId");
        Log.d(TAG, "PhoneNumber reg" + phoneNumber);

        networkReceiver = new NetworkReceiver(this);

        TextView label = findViewById(R.id.label_text);
        String text = getResources().getString(R.string.Enter_Verification_Code);
        // String.replace throws a NullPointerException when the replacement is null, so the
        // PhoneNumber extra must be present.
        text = text.replace("<PHONE_NUMBER>", phoneNumber);
        label.setText(text);

        tv_countdown = findViewById(R.id.tv_countdown);
        btn_verify = findViewById(R.id.btn_verify);
        tv_resend_verification = findViewById(R.id.tv_resend_verification);

        // The button starts disabled until a code is typed. The countdown starts right away, so
        // resend is blocked from the moment the screen opens.
        enableButtonVerify(false);
        countdownStart();

        EditText editText = findViewById(R.id.verification_code);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TextView tv_error = findViewById(R.id.tv_error);
                tv_error.setVisibility(View.INVISIBLE);

                // For example, "123" clears the bit and "1234" sets it. Any length of four or more
                // counts, with no upper limit and no character check here.
                if (s.length() >= 4)
                    fieldMask |= FIELD_CODE;
                else
                    fieldMask &= ~FIELD_CODE;

                enableButtonVerify(fieldMask == FIELD_ALL);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // The token is read once, when the screen is created, so later changes to the stored token
        // are not seen here.
        userToken = DfxToken.getInstance(VerifyActivity.this).read(DfxToken.TYPE.USER);


        btn_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!userToken.isEmpty()) {

                    EditText et = findViewById(R.id.verification_code);
                    String code = et.getText().toString();

                    // The button is disabled after sending so the same code is not submitted twice
                    // while a reply is pending. It only turns back on when onTextChanged runs
                    // again, after the user edits the field.
                    RestClient.getInstance().VerifyUser(code, userId, userToken);
                    enableButtonVerify(false);
                } else
                    Toast.makeText(VerifyActivity.this, "No DEVICE token was found on disk, cannot create account!", Toast.LENGTH_LONG).show();
            }
        });


        // 207: resend verification code, 305: verify user
        RestClient.getInstance().setListener(new RestClient.Listener() {
            @Override
            public void onResult(int type, String result) {
                // Reply types other than 207 and 305 are ignored.
                switch (type) {

                    case 207:
                        onResultResendVerification(result);
                        break;

                    case 305:
                        onResultVerification(result);
                        break;
                }
            }

            @Override
            public void onError(String statuscode, int type) {

                switch (type) {
                    case 207:

                        // For a resend, only IO_EXCEPTION and EXPIRED_LICENSE are handled. Any
                        // other status code has no visible effect.
                        if (statuscode.equals("IO_EXCEPTION")) {
                            showDialog();

                        } else if (statuscode.equals("EXPIRED_LICENSE")) {
                            // On an expired licence, the user token, measurements, profile id and
                            // history are all cleared. The landing screen is then started with
                            // CLEAR_TASK so no earlier screen stays on the back stack, and this
                            // screen finishes.
                            DfxToken.getInstance(VerifyActivity.this).delete(DfxToken.TYPE.USER);
                            AppDatabase.getInstance(VerifyActivity.this).deleteAllMeasurements();
                            ProfileId.getInstance(VerifyActivity.this).delete(ProfileId.TYPE.USER);
                            History.getInstance().clear();
                            Intent intent = new Intent(VerifyActivity.this, LandingActivity.class);
                            intent.addFlags((Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            startActivity(intent);
                            finish();
                        }

                        break;

                    case 305:

                        if (statuscode.equals("IO_EXCEPTION")) {
                            showDialog();

                        } else if (statuscode.equals("EXPIRED_LICENSE")) {
                            DfxToken.getInstance(VerifyActivity.this).delete(DfxToken.TYPE.USER);
                            AppDatabase.getInstance(VerifyActivity.this).deleteAllMeasurements();
                            ProfileId.getInstance(VerifyActivity.this).delete(ProfileId.TYPE.USER);
                            History.getInstance().clear();
                            Intent intent = new Intent(VerifyActivity.this, LandingActivity.class);
                            intent.addFlags((Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            startActivity(intent);
                            finish();
                        } else if (statuscode.equals("BAD_REQUEST")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TextView errortext = findViewById(R.id.tv_error);
                                    errortext.setVisibility(View.VISIBLE);
                                    errortext.setText(getResources().getString(R.string.Error_Verification_Code_Incorrect));

                                }
                            });

                        }

                        break;
                }
            }
        });

    }


    /**
     * Only "Success" equal to true moves on. If it is false, nothing changes and the button stays
     * disabled until the code is edited. A missing key or malformed JSON throws a JSONException,
     * which is caught and printed.
     */
    private void onResultVerification(String result) {
        try {

            JSONObject jsonObject = new JSONObject(result);

            Log.d(TAG, "    Result" + result);
            boolean success = jsonObject.getBoolean("Success");
            if (success) {
                Log.d(TAG, "User verified successfully");

                Intent intent = new Intent(VerifyActivity.this, YouActivity.class);
                intent.putExtra("userId", userId);
                startActivity(intent);
                finish();
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * The resend reply is only parsed and logged. Malformed JSON is printed and otherwise ignored.
     */
    private void onResultResendVerification(String result) {
        try {

            JSONObject jsonObject = new JSONObject(result);
            Log.d(TAG, "    Result" + result);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    private void enableButtonVerify(boolean enable) {
        Button button = findViewById(R.id.btn_verify);
        button.setEnabled(enable);
        // The background is swapped together with the enabled state, so the button's look always
        // matches whether it can be pressed.
        button.setBackground(enable ? getDrawable(R.drawable.bg_corner) : getDrawable(R.drawable.bg_dark_grey));
    }

    private void enableResend(boolean enable) {
        tv_resend_verification.setEnabled(enable);

        // When enabled, the link uses a fixed opaque ARGB colour. When disabled, it uses the
        // system darker gray.
        int drawableColor = enable ? 0xff1b62ff : getColor(android.R.color.darker_gray);
        tv_resend_verification.setTextColor(drawableColor);

    }

    public void countdownStart() {

        // The earlier timer is stopped first, so a restart cannot leave two tasks decrementing the
        // same counter.
        stop();

        countdown = 60;

        timer = new Timer();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {


                synchronized (this) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            enableResend(false);
                            // The value is shown before the decrement, so the first tick at time 0
                            // displays 60.
                            tv_countdown.setText(countdown + "");
                        }
                    });

                }

                countdown--;

                // Trace: at 0 s the task shows 60 and the count drops to 59. At 59 s it shows 1
                // and the count drops to 0, so the timer is cancelled and resend becomes available
                // about 59 seconds after the start.
                if (countdown == 0) {
                    stop();

                    synchronized (this) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                enableResend(true);
                                tv_countdown.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                }
            }
        };

        // Runs immediately and then once every 1000 ms.
        timer.scheduleAtFixedRate(timerTask, 0, 1000);

    }


    /**
     * A cancelled Timer cannot schedule new tasks, so the field is set to null and countdownStart
     * always creates a new one. Calling this with no active timer does nothing.
     */
    public void stop() {

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer thread so it no longer posts UI updates to a destroyed screen.
        stop();
    }


    /**
     * Asks for a new code, restarts the 60-second countdown and shows the countdown text again,
     * since the previous run hid it when it reached zero.
     */
    public void onResendVerification(View v) {

        RestClient.getInstance().getVerificationCode(userToken, userId);
        countdownStart();
        enableResend(false);
        tv_countdown.setVisibility(View.VISIBLE);

    }

    /**
     * Shows a non-cancelable error dialog on the UI thread. If networkReceiver reports the device
     * as online, the dialog gives the server-connection message; if not, it gives the no-network
     * message with an animation. Either dialog closes itself after 3000 ms.
     */
    private void showDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Handler handler;
                final Runnable r;
                if (networkReceiver.isOnline()) {

                    final Dialog dlgNoInternet = new Dialog(VerifyActivity.this);
                    dlgNoInternet.setContentView(R.layout.no_internet_dialog);
                    dlgNoInternet.setCancelable(false);
                    dlgNoInternet.setCanceledOnTouchOutside(false);

                    TextView tv_network = dlgNoInternet.findViewById(R.id.tv_network);
                    tv_network.setText(getResources().getString(R.string.Error_Server_Connection));

                    dlgNoInternet.show();


                    handler = new Handler();
                    r = new Runnable() {
                        public void run() {
                            // The dialog may already have been dismissed by the time this runs, so
                            // it is checked before dismissing.
                            if (dlgNoInternet.isShowing())
                                dlgNoInternet.dismiss();
                        }
                    };

                    dlgNoInternet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Removes the pending auto-dismiss once the dialog closes for any
                            // reason, so the runnable is not left queued on the handler.
                            handler.removeCallbacks(r);
                        }
                    });
                    handler.postDelayed(r, 3000);

                } else {
                    final Dialog dlgNoInternet = new Dialog(VerifyActivity.this);
                    dlgNoInternet.setContentView(R.layout.no_internet_dialog);
                    dlgNoInternet.setCancelable(false);
                    dlgNoInternet.setCanceledOnTouchOutside(false);

                    TextView tv_network = dlgNoInternet.findViewById(R.id.tv_network);
                    tv_network.setText(getResources().getString(R.string.Error_Measurement_No_Network));


                    // Only the offline variant sets the dialog window animation.
                    dlgNoInternet.getWindow().getAttributes().windowAnimations = R.style.animDialog;
                    dlgNoInternet.show();


                    handler = new Handler();
                    r = new Runnable() {
                        public void run() {
                            if (dlgNoInternet.isShowing())
                                dlgNoInternet.dismiss();
                        }
                    };

                    dlgNoInternet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            handler.removeCallbacks(r);
                        }
                    });
                    handler.postDelayed(r, 3000);

                }
            }
        });
    }


}
