/*
 * Loads the note attached to one measurement, lets the user edit it, and saves it back through the
 * shared RestClient. onCreate reads the measurement id and stored user token, queues the load
 * request, binds the views, and last registers a listener that routes server results by request
 * code to onResultGetNoteUser or onResultUpdateNoteUser. Both requests are sent from a Timer 1000
 * ms after a loading dialog appears, and the dialog field is reused, so each handler dismisses
 * whichever loading dialog was shown last. Request failures go through showDialog, which leaves
 * the screen after a timed message; an expired license clears local user data and restarts at
 * LandingActivity.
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
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import net.hockeyapp.android.CrashManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNoteActivity extends AppCompatActivity {
    //Initialize Constant
    private String TAG = "AnuAddNoteActivity";
    //Initialize widget
    private Button btn_add_note;
    private EditText et_note;
    private ProgressBar indeterminateBar;

    /**
     * Read from the intent; it and userToken are used when the timers fire, so both must be set
     * before then.
     */
    private String measurementId;
    /**
     * Shared loading dialog: getNote and the save button each replace it, and the result and error
     * paths dismiss the current one.
     */
    private Dialog dialog;
    private String userToken;
    private NetworkReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note);

        measurementId = getIntent().getStringExtra("measurementId");
        userToken = DfxToken.getInstance(this).read(DfxToken.TYPE.USER);
        //getNote
        getNote();
        //Network connection
        networkReceiver = new NetworkReceiver(this);

        // Can run before btn_add_note is assigned, since enableButtonSave looks the button up
        // itself; saving stays disabled until the note field's focus changes.
        enableButtonSave(false);

        et_note = findViewById(R.id.et_note);
        et_note.setHint(getResources().getString(R.string.Prompt_Enter_Note));
        btn_add_note = findViewById(R.id.btn_add_note);

        et_note.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Enables saving on any focus change, gained or lost, because the boolean is
                // ignored; nothing here disables it again afterwards.
                enableButtonSave(true);
            }
        });

        btn_add_note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //start display loading
                dialog = new Dialog(AddNoteActivity.this);
                dialog.setContentView(R.layout.loading_dlg);
                dialog.getWindow().setGravity(Gravity.CENTER);
                TextView infoText = dialog.findViewById(R.id.tv_logging_out);
                infoText.setText(getResources().getString(R.string.Saving));
                dialog.setCanceledOnTouchOutside(false);

                //set animation loading dialog
                dialog.getWindow().getAttributes().windowAnimations = R.style.animDialog;
                // A newly built dialog is not showing yet, so this takes the show branch.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                } else {
                    dialog.show();
                }
                // The text is read when the timer fires, not at click time: a click at t=0
                // followed by typing at t=0.5 s sends the edited text at t=1 s.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                        @Override
                        public void run()
                        {
                            String noteText = et_note.getText().toString();
                            RestClient.getInstance().updateNote(userToken, measurementId, noteText);
                        }
                    }
                    , 1000);
            }
        });

        // Response codes tell the two requests apart; codes other than 300 and 302 are ignored in
        // both callbacks.
        RestClient.Listener listener = new RestClient.Listener() {
            @Override
            public void onResult(int responseCode, String response) {
                switch (responseCode) {
                    // get note
                    case 300:
                        onResultGetNoteUser(response);
                        break;
                    // update note
                    case 302:
                        onResultUpdateNoteUser(response);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(String type, int responseCode) {
                switch (responseCode) {
                    case 300:
                        // Only these two error types are handled; any other type for this request
                        // leaves the loading dialog showing.
                        if (type.equals("IO_EXCEPTION")) {
                            showDialog();
                        } else if (type.equals("EXPIRED_LICENSE")) {
                            //removeDfxToken
                            DfxToken.getInstance(AddNoteActivity.this).delete(DfxToken.TYPE.USER);
                            //Clearing residual history data
                            AppDatabase.getInstance(AddNoteActivity.this).deleteAllMeasurements();
                            ProfileId.getInstance(AddNoteActivity.this).delete(ProfileId.TYPE.USER);
                            // Clear history
                            History.getInstance().clear();
                            // The three flags start LandingActivity in a new task and clear the
                            // existing one, so back navigation cannot return to screens that
                            // relied on the removed token.
                            Intent intent = new Intent(AddNoteActivity.this, LandingActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                        break;
                    case 302:
                        // Same handling as the get-note case, so a failed save either shows the
                        // timed connection message or signs the user out.
                        if (type.equals("IO_EXCEPTION")) {
                            showDialog();
                        }  else if (type.equals("EXPIRED_LICENSE")) {
                            //removeDfxToken
                            DfxToken.getInstance(AddNoteActivity.this).delete(DfxToken.TYPE.USER);
                            //Clearing residual history data
                            AppDatabase.getInstance(AddNoteActivity.this).deleteAllMeasurements();
                            ProfileId.getInstance(AddNoteActivity.this).delete(ProfileId.TYPE.USER);
                            // Clear history
                            History.getInstance().clear();
                            Intent intent = new Intent(AddNoteActivity.this, LandingActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                        break;
                    default:
                        break;

                }
            }
        };
        // Registered last in onCreate but still before the 1000 ms load timer fires.
        RestClient.getInstance().setListener(listener);
    }

    /**
     * This method is responsible for to get note
     */
    private void getNote(){
        //start display loading
        dialog = new Dialog(AddNoteActivity.this);
        dialog.setContentView(R.layout.loading_dlg);
        dialog.getWindow().setGravity(Gravity.CENTER);
        TextView infoText = dialog.findViewById(R.id.tv_logging_out);
        infoText.setText(getResources().getString(R.string.Loading));
        dialog.setCanceledOnTouchOutside(false);

        //set animation loading dialog
        dialog.getWindow().getAttributes().windowAnimations = R.style.animDialog;
        if (dialog.isShowing()) {
            dialog.dismiss();
        } else {
            dialog.show();
        }
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
                           @Override
                           public void run()
                           {
                               RestClient.getInstance().getNote(userToken, measurementId);
                           }
                       }
                , 1000);
    }

    /**
     * This method is responsible for to process the get note response from the server
     * @param json
     */
    private void onResultGetNoteUser(String json){
        // Dismisses the loading dialog first, so it closes even for a null body or a parse
        // failure; a missing Note key throws, is caught, and leaves the field empty.
        dialog.dismiss();
        if(json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String text = jsonObject.getString("Note");
                et_note.setText(text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This method is responsible for to process the update note response from the server
     * @param json
     */
    private void onResultUpdateNoteUser(String json){
        try {
            // only checks that the response is valid JSON
            new JSONObject(json);
            // The screen closes only after the body parses as JSON; otherwise the exception is
            // caught and both the Saving dialog and this activity stay open.
            dialog.dismiss();
            // Runs the superclass back handling, then replaces the transition with
            // slide_from_right and fade_out before finishing.
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registers with the crash manager every time the activity resumes.
        checkForCrashes();
    }

    /**
     * This method is responsible for to enable the button save
     * @param enable
     * */
    private void enableButtonSave(boolean enable){
        // Looks the button up again, which lets this run before onCreate assigns the field.
        btn_add_note = findViewById(R.id.btn_add_note);
        btn_add_note.setEnabled(enable);
        // Enabled uses the opaque colour 0xff364665; disabled uses light grey.
        btn_add_note.setTextColor(enable ? 0xff364665 : Color.LTGRAY);
    }

    /**
     * This method is responsible for to update the status in UI
     * */
    private void updateStatus (final String status) {
        // update the status view on UI thread
        runOnUiThread(new Runnable() {
            public void run() {
                // The status view is looked up inside the UI-thread runnable on each call rather
                // than cached.
                TextView tv = findViewById(R.id.status);
                tv.setText(status);
            }
        });
    }


    /**
     * HockeyApp crash reporting
     */
    private void checkForCrashes() {
        CrashManager.register(this);
    }

    /**
     * This method is responsible for to display the no connection dialog on the error for the services
     * */
    private void showDialog() {
        // Runs on the UI thread because it dismisses and builds dialogs; both branches show a
        // non-cancelable message and later leave the screen.
        runOnUiThread(new Runnable() {
            public void run() {
                // Online means a network exists but the request still failed, so the
                // server-connection message is shown; offline shows the no-network message
                // instead.
                if (networkReceiver.isOnline()){
                    //dismiss loading dialog
                    dialog.dismiss();
                    final Dialog dlgNoInternet = new Dialog(AddNoteActivity.this);
                    dlgNoInternet.setContentView(R.layout.no_internet_dialog);
                    dlgNoInternet.setCancelable(false);
                    dlgNoInternet.setCanceledOnTouchOutside(false);
                    TextView tv_network = dlgNoInternet.findViewById(R.id.tv_network);
                    tv_network.setText(getResources().getString(R.string.Error_Server_Connection));
                    dlgNoInternet.show();
                    // Timeline: message shown at t=0, the runnable dismisses it at t=3000 ms, the
                    // Timer fires at t=3700 ms, and back navigation then runs on the UI thread.
                    final Handler handler = new Handler();
                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (dlgNoInternet.isShowing()) {
                                dlgNoInternet.dismiss();
                                //Go back to the previous activity
                                Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The Timer thread must not touch views, hence the
                                                // nested runOnUiThread; the qualified super reaches
                                                // the activity's superclass from inside the
                                                // anonymous runnable.
                                                AddNoteActivity.super.onBackPressed();
                                                overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
                                                finish();
                                            }
                                        });
                                    }
                                }, 700);
                            }
                        }
                    };
                    // If the dialog is dismissed before the 3000 ms delay ends, the pending
                    // runnable is removed so the screen does not close on its own.
                    dlgNoInternet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            handler.removeCallbacks(runnable);
                        }
                    });
                    handler.postDelayed(runnable, 3000);
                }else{
                    //dismiss loading dialog
                    dialog.dismiss();
                    final Dialog dlgNoInternet = new Dialog(AddNoteActivity.this);
                    dlgNoInternet.setContentView(R.layout.no_internet_dialog);
                    dlgNoInternet.setCancelable(false);
                    dlgNoInternet.setCanceledOnTouchOutside(false);
                    TextView tv_network = dlgNoInternet.findViewById(R.id.tv_network);
                    tv_network.setText(getResources().getString(R.string.Error_Measurement_No_Network));

                    //set animation dialog
                    dlgNoInternet.getWindow().getAttributes().windowAnimations = R.style.animDialog;
                    dlgNoInternet.show();
                    final Handler handler = new Handler();
                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (dlgNoInternet.isShowing()) {
                                dlgNoInternet.dismiss();
                                //Go back to the previous activity
                                Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                AddNoteActivity.super.onBackPressed();
                                                overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
                                                finish();
                                            }
                                        });
                                    }
                                }, 700);
                            }
                        }
                    };
                    dlgNoInternet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            handler.removeCallbacks(runnable);
                        }
                    });
                    handler.postDelayed(runnable, 3000);
                }
            }
        });
    }
}
