/*
 * Settings screen: it binds the menu rows, opens the policy, terms, profile, feedback and store
 * pages, and signs the user out after a confirmation dialog. When stored enterprise parameters
 * mark a followed link, it requests the organization with the device token. That result then
 * requests the study with the user token and stored study id, and the study result rewrites the
 * version text with both names. A RestClient listener routes results by endpoint code to the
 * onResult handlers, and routes endpoint 205 errors to showDialog or, from the onResume listener,
 * to a full local sign-out.
 */
package ai.dordevik.nura.activities;

import ai.dordevik.nura.R;
import ai.dordevik.nura.models.DfxToken;
import ai.dordevik.nura.models.Enterprise;
import ai.dordevik.nura.models.History;
import ai.dordevik.nura.models.ProfileId;
import ai.dordevik.nura.network.RestClient;
import ai.dordevik.nura.room.AppDatabase;
import ai.dordevik.nura.utils.NetworkReceiver;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity{

    private final static String TAG = "AnuSettingsActivity";
    /**
     * Filled by applyFonts, so every click listener set in onCreate depends on applyFonts having
     * run first.
     */
    TextView tv_policy,tv_terms,tv_rate,tv_contact,tv_signout,tv_profile,tv_version;
    private Dialog dialog,dlgNoInternet;
    private ScrollView scrollView;
    private NetworkReceiver networkReceiver;
    private String userToken,deviceToken;
    /**
     * Org is set by the organization response and Study by the study response; onResultStudy reads
     * both.
     */
    private String Org,Study;
    /**
     * STUDY_ID is read from the stored enterprise JSON and sent with the study request.
     */
    private String STUDY_ID,LOGIN_TYPE;
    /**
     * Boxed and set to false here, so the unboxing in the check below cannot meet null when no
     * enterprise data is stored.
     */
    private  Boolean clicked = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The screen stays on until onResultStudy clears this flag; if no study result arrives, it
        // stays on while the activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must run before the setOnClickListener calls below, because it assigns the tv_ fields;
        // otherwise those calls would dereference null.
        applyFonts();
        scrollView = (ScrollView)findViewById(R.id.ll_container);
        scrollView.setOverScrollMode(ScrollView.OVER_SCROLL_IF_CONTENT_SCROLLS);
        userToken = DfxToken.getInstance(this).read(DfxToken.TYPE.USER);
        deviceToken = DfxToken.getInstance(this).read(DfxToken.TYPE.DEVICE);

        networkReceiver = new NetworkReceiver(this);
        String branchParams = Enterprise.getInstance(this).read(Enterprise.TYPE.ENTERPRISE);
        // An empty string means no enterprise data is stored, so parsing is skipped and clicked
        // stays false.
        if(!branchParams.isEmpty()){
            try {
                Log.d(TAG, "    Branch Sdk" + branchParams);
                JSONObject obj = new JSONObject(branchParams);
                // clicked is assigned before the study id is read, so if "!studyID" is missing,
                // clicked is already true while STUDY_ID stays null and the requests below still
                // go out.
                clicked = obj.getBoolean("+clicked_branch_link");
                STUDY_ID = obj.getString("!studyID");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Only a true "+clicked_branch_link" value starts the organization then study chain;
        // otherwise the version text keeps the plain form set in applyFonts.
        if(clicked)
            RestClient.getInstance().getOrganization(deviceToken);

        RestClient.getInstance().setListener(new RestClient.Listener() {
            @Override
            public void onResult(int endpoint,String content) {

                // 700 is answered with the organization JSON, and 804 with the study JSON
                // requested from onResultOrganization; codes not listed are ignored.
                switch(endpoint) {
                    case 700:
                        onResultOrganization(content);
                        break;
                    case 804:
                        onResultStudy(content);
                        break;

                    case 205:
                        onResultLogout(content);
                        break;

                }
            }

            @Override
            public void onError(String error,int endpoint) {
                Log.d(TAG,"got the error here");
                // Only errors on endpoint 205 get a response; errors on the organization and study
                // requests are logged and otherwise dropped.
                if(endpoint == 205) {
                    if(error.equals("IO_EXCEPTION"))
                    {
                        showDialog();
                    }
                    else if(error.equals("EXPIRED_LICENSE"))
                    {

                    }
                }
            }
        });

        tv_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this,PrivacyPolicyActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right,R.anim.fade_out);
            }

        });

        tv_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this,TOSActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right,R.anim.fade_out);
            }

        });

        tv_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this,ProfileActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right,R.anim.fade_out);

            }

        });

        tv_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this,ContactActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right,R.anim.fade_out);
            }

        });

        tv_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the store app's own market URI first; if no activity can handle it, the
                // catch block opens the same package id as a web page.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // To count with Play market backstack, After pressing back button,
                // to taken back to our application, we need to add following flags to intent.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
            }

        });

        tv_signout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation is a bottom-aligned, untitled dialog with a transparent window
                // background, so only the layout's own shapes show.
                final Dialog dlg = new Dialog(SettingsActivity.this);
                dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dlg.setContentView(R.layout.setting_dialog);
                dlg.getWindow().setGravity(Gravity.BOTTOM);
                dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                final Button btn_signout = (Button)dlg.findViewById(R.id.btn_sign_out);
                btn_signout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the user token, stored measurements, user profile id and
                        // in-memory history; the device token read in onCreate is kept.
                        DfxToken.getInstance(SettingsActivity.this).delete(DfxToken.TYPE.USER);
                        AppDatabase.getInstance(SettingsActivity.this).deleteAllMeasurements();
                        ProfileId.getInstance(SettingsActivity.this).delete(ProfileId.TYPE.USER);
                        History.getInstance().clear();
                        // Redirect user back to landing screen
                        Intent i = new Intent(SettingsActivity.this, LandingActivity.class);
                        // NEW_TASK with CLEAR_TASK empties the task, so Back from the landing
                        // screen cannot return to settings or screens behind it.
                        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        finish();
                        // The dialog is dismissed after finish() while its window is still
                        // attached, which avoids leaving it open on the finishing activity.
                        dlg.dismiss();
                    }
                });
                final Button btn_cancel = (Button)dlg.findViewById(R.id.btn_cancel);
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       dlg.dismiss();
                    }
                });
                dlg.show();

            }

        });

    }

    /**
     * Builds the enterprise version text: the Anura_for_Enterprise string with "<ENTERPRISE_NAME>"
     * swapped for Org, then "\n<Study label>: <Study>\n", then "<app name> v1.1.54\n", the server
     * line and the made-in line. For Org "Acme" and Study "Trial", the second part reads "\nStudy:
     * Trial\n" when the Study string is "Study".
     */
    private void onResultStudy(String studyJsonString) {
        if (studyJsonString != null) {
            try {
                // The keep-screen-on flag is cleared before parsing, so it is cleared even if the
                // JSON has no "Name" and the text is not updated.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                JSONObject studyJSon = new JSONObject(studyJsonString);
                Study = studyJSon.getString("Name");
                Log.d(TAG, "    Study Name: "+Study);
                String mTitleWithOrg = getResources().getString(R.string.Anura_for_Enterprise);
                // Org is never null here, because onResultOrganization sets it before it sends the
                // study request that leads to this call.
                mTitleWithOrg = mTitleWithOrg.replace("<ENTERPRISE_NAME>",Org);
                String mTitleWithStudy = String.format("\n%1$s: %2$s\n",getResources().getString(R.string.Study), Study);
                String mTitleWithServer = String.format(getResources().getString(R.string.app_name) + " v%1$s\n","1.1.54");
                String mTitleWithDevServer = getResources().getString(R.string.China_Server)+"\n";
                String mMadeInWithTorronto = getResources().getString(R.string.Made_In_Toronto);
                tv_version.setText(mTitleWithOrg + mTitleWithStudy + mTitleWithServer + mTitleWithDevServer + mMadeInWithTorronto );

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void onResultOrganization(String organizationJSonString) {
        if (organizationJSonString != null) {
            try {
                JSONObject orgJSon = new JSONObject(organizationJSonString);
                // Org is set before the study request goes out, so the study handler always finds
                // a name to substitute; a missing "Name" throws and skips the study request.
                Org = orgJSon.getString("Name");
                RestClient.getInstance().getStudy(userToken,STUDY_ID);
                Log.d(TAG, "    Organization Name: "+Org);
                } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again on each return to this screen, setting a new listener with
        // the same dispatch as the one in onCreate, plus handling of expired licenses.
        RestClient.getInstance().setListener(new RestClient.Listener() {
            @Override
            public void onResult(int endpoint,String content) {

                switch(endpoint) {
                    case 700:
                        onResultOrganization(content);
                        break;
                    case 804:
                        onResultStudy(content);
                        break;

                    case 205:
                        onResultLogout(content);
                        break;

                }
            }

            @Override
            public void onError(String error,int endpoint) {
                Log.d(TAG,"got the error here");
                if(endpoint == 205) {
                   if(error.equals("IO_EXCEPTION"))
                   {
                       showDialog();
                   }
                    else if(error.equals("EXPIRED_LICENSE"))
                   {
                       // Clear device data
                       DfxToken.getInstance(SettingsActivity.this).delete(DfxToken.TYPE.USER);
                       AppDatabase.getInstance(SettingsActivity.this).deleteAllMeasurements();
                       ProfileId.getInstance(SettingsActivity.this).delete(ProfileId.TYPE.USER);
                       History.getInstance().clear();
                       // Redirect user back to landing screen
                       Intent i = new Intent(SettingsActivity.this, LandingActivity.class);
                       i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                       startActivity(i);
                       finish();
                   }

                }
            }
        });
    }

    /**
     * Parses the endpoint 205 response only to log it; a body that is not valid JSON is caught and
     * printed, and nothing else changes.
     */
    public void onResultLogout(String logoutJsonString) {
        try {
            JSONObject logoutJSon = new JSONObject(logoutJsonString);
            Log.d(TAG, "    Logout returned: " + logoutJSon.toString());
            Log.d(TAG, "    Writing USER token to disk: "+userToken);
            // the progress dialog is never created in this screen
            if (dialog != null) {
                dialog.dismiss();
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The reverse slide is applied after super, so it overrides the transition that finishing
        // would otherwise use.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left,R.anim.fade_out);
    }

    /**
     * Besides setting typefaces, this binds every menu TextView to its field, sets the localized
     * labels and writes the default version text.
     */
    private void applyFonts() {
        tv_policy = (TextView)findViewById(R.id.tv_Policy);
        tv_terms = (TextView)findViewById(R.id.tv_terms);
        tv_rate = (TextView)findViewById(R.id.tv_rate);
        tv_contact = (TextView)findViewById(R.id.tv_contact);
        tv_signout = (TextView)findViewById(R.id.tv_signOut);
        TextView tv_settings = (TextView)findViewById(R.id.tv_settings);
        tv_profile =  (TextView)findViewById(R.id.tv_profile);
        tv_policy.setText(getResources().getString(R.string.Privacy_Policy));
        tv_terms.setText(getResources().getString(R.string.Terms_of_Use));
        tv_contact.setText(getResources().getString(R.string.Send_Feedback));
        tv_rate.setText(getResources().getString(R.string.Rate_App));
        tv_signout.setText(getResources().getString(R.string.Log_Out));
        tv_profile.setText(getResources().getString(R.string.Profile));
        tv_settings.setText(getResources().getString(R.string.Settings));
        tv_version = (TextView) findViewById(R.id.tv_version);
        // The app name is concatenated into the format pattern, so the result is "<app name>
        // v1.1.54", the server string and the made-in string, each on its own line.
        String appnamePlusversion = String.format(this.getResources().getString(R.string.app_name) + " v%1$s\n%2$s\n%3$s",
                "1.1.54",this.getResources().getString(R.string.China_Server),
                this.getResources().getString(R.string.Made_In_Toronto));
        tv_version.setText(appnamePlusversion);
        // Each label uses the normal-weight system sans-serif face, so the layout's own font
        // settings are overridden.
        tv_version.setTypeface(Typeface.create("sans-serif",Typeface.NORMAL));
        tv_settings.setTypeface(Typeface.create("sans-serif",Typeface.NORMAL));
        tv_policy.setTypeface(Typeface.create("sans-serif",Typeface.NORMAL));
        tv_contact.setTypeface(Typeface.create("sans-serif",Typeface.NORMAL));
        tv_terms.setTypeface(Typeface.create("sans-serif",Typeface.NORMAL));
        tv_rate.setTypeface(Typeface.create("sans-serif",Typeface.NORMAL));
        tv_signout.setTypeface(Typeface.create("sans-serif",Typeface.NORMAL));
        tv_profile.setTypeface(Typeface.create("sans-serif",Typeface.NORMAL));
    }

    /**
     * Wraps the dialog work in runOnUiThread, so the dialog can be created and shown whatever
     * thread reports the error.
     */
    private void showDialog() {
         runOnUiThread(new Runnable() {
             @Override
             public void run() {
                 // If the device has a network, the failure is shown as a server connection error;
                 // otherwise the no-network message is shown, with the animDialog window
                 // animation.
                 if (networkReceiver.isOnline()) {
                     if (dialog != null) {
                         dialog.dismiss();
                     }
                     dlgNoInternet = new Dialog(SettingsActivity.this);
                     dlgNoInternet.setContentView(R.layout.no_internet_dialog);
                     // Back and outside taps cannot close it, so the timer below or another
                     // dismiss() call is what hides it.
                     dlgNoInternet.setCancelable(false);
                     dlgNoInternet.setCanceledOnTouchOutside(false);
                     TextView tv_network = (TextView) dlgNoInternet.findViewById(R.id.tv_network);
                     tv_network.setText(getResources().getString(R.string.Error_Server_Connection));
                     dlgNoInternet.show();
                     // hide the dialog automatically after 3sec
                     final Handler handler = new Handler();
                     final Runnable runnable = new Runnable() {
                         @Override
                         public void run() {
                             // The runnable reads the dlgNoInternet field when it fires, so if
                             // showDialog runs again within 3000 ms, it acts on the newest dialog.
                             if (dlgNoInternet.isShowing()){
                                 dlgNoInternet.dismiss();
                             }
                         }
                     };
                     dlgNoInternet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                         @Override
                         public void onDismiss(DialogInterface dialog) {
                             // If the dialog closes another way, the pending timer is cancelled so
                             // it does not fire later on a closed dialog.
                             handler.removeCallbacks(runnable);
                         }
                     });
                     // 3000 ms after showing, the runnable closes the dialog if it is still up.
                     handler.postDelayed(runnable, 3000);
                 } else {
                     Log.d("AnuSettingsActivity", "here");
                     if (dialog != null) {
                         dialog.dismiss();
                     }
                     dlgNoInternet = new Dialog(SettingsActivity.this);
                     dlgNoInternet.setContentView(R.layout.no_internet_dialog);
                     dlgNoInternet.setCancelable(false);
                     dlgNoInternet.setCanceledOnTouchOutside(false);
                     TextView tv_network = (TextView) dlgNoInternet.findViewById(R.id.tv_network);
                     // Same construction as the online branch, with the no-network message in
                     // place of the server error.
                     tv_network.setText(getResources().getString(R.string.Error_Measurement_No_Network));
                     dlgNoInternet.getWindow().getAttributes().windowAnimations = R.style.animDialog;
                     dlgNoInternet.show();
                     // hide the dialog automatically after 3sec
                     final Handler handler = new Handler();
                     final Runnable runnable = new Runnable() {
                         @Override
                         public void run() {
                             if (dlgNoInternet.isShowing())
                                 dlgNoInternet.dismiss();
                         }
                     };
                     dlgNoInternet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                         @Override
                         public void onDismiss(DialogInterface dialog) {
                             // Cancels the pending 3000 ms auto-dismiss when this dialog is closed
                             // in any other way.
                             handler.removeCallbacks(runnable);
                         }
                     });
                     handler.postDelayed(runnable, 3000);
                 }
             }
         });

    }
}
