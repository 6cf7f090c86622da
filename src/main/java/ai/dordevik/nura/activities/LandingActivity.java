/*
 * Shows the app's first screen and registers this device's license with the server before the user
 * picks a path. onCreate builds a device description and reads any stored enterprise link record,
 * which decides whether its license key or the default one is sent. The REST listener routes each
 * reply by code: a license reply stores the device token and, for a link user, requests the study
 * and organization names. The organization reply may open a confirmation dialog that keeps or
 * clears the enterprise record. The clicked flag and login type taken from that record set the
 * button labels and which screen each button opens.
 */
package ai.dordevik.nura.activities;

import ai.dordevik.nura.R;
import ai.dordevik.nura.models.DfxToken;
import ai.dordevik.nura.models.Enterprise;
import ai.dordevik.nura.network.DeepFXClient;
import ai.dordevik.nura.network.RestClient;
import ai.dordevik.nura.utils.NetworkReceiver;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

import net.hockeyapp.android.CrashManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LandingActivity extends AppCompatActivity {

    public static final String TAG = "AnuLandingActivity";

    /**
     * Stored user token, read in onCreate and again in onResume; empty means no signed-in user,
     * which changes the start button label.
     */
    private String userToken;

    /**
     * Text of the form "manufacturer / model / release", built by model() and sent with every
     * license registration.
     */
    private String device;

    private String version;

    /**
     * License key from the enterprise link record; it is sent only when clicked is true.
     */
    private String LICENSE_KEY;

    /**
     * Study id from the enterprise record, used to fetch the study name after registration.
     */
    private String STUDY_ID;

    /**
     * True only when the stored enterprise record says it came from a clicked link; it selects the
     * license key, the button labels and the navigation targets.
     */
    private boolean clicked = false;

    /**
     * Login type from the enterprise record; a value equal to "phone" in any letter case sends
     * link users to the phone-based screens.
     */
    private String LOGIN_TYPE = "";

    /**
     * Study name from the 804 reply, inserted into the enterprise confirmation message; it stays
     * empty until that reply has been parsed.
     */
    private String Study = "";

    private NetworkReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_landing);
        Log.d(TAG, "Starting LandingActivity");
        // Must run before the registerLicense calls below, because it fills device and version,
        // which they send.
        model();

        networkReceiver = new NetworkReceiver(this);

        userToken = DfxToken.getInstance(this).read(DfxToken.TYPE.USER);

        // Picks the background logo from the default locale's country code, so devices set to
        // China get the alternate artwork.
        if (Locale.getDefault().getCountry().equals("CN")) {
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_container);
            layout.setBackground(getResources().getDrawable(R.drawable.chinese_logo, null));
        } else {
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_container);
            layout.setBackground(getResources().getDrawable(R.drawable.anura_logo, null));
        }
        // obtain license key from branch link if available.
        String enterpriseJson = Enterprise.getInstance(this).read(Enterprise.TYPE.ENTERPRISE);
        // Each key is read in turn, so a missing key throws and skips the rest. For example, if
        // "!studyID" is missing, clicked and LICENSE_KEY take the new values but STUDY_ID and
        // LOGIN_TYPE keep their previous ones.
        if (!enterpriseJson.isEmpty()) {
            try {
                JSONObject Enterprises = new JSONObject(enterpriseJson);

                clicked = Enterprises.getBoolean("+clicked_branch_link");
                LICENSE_KEY = Enterprises.getString("!licenseKey");
                STUDY_ID = Enterprises.getString("!studyID");
                LOGIN_TYPE = Enterprises.getString("!loginType");

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // register license
        if (clicked) {
            // Link users register with the key from their record; everyone else uses the key from
            // the string resources.
            RestClient.getInstance().registerLicense(device, version, LICENSE_KEY);
        } else {
            RestClient.getInstance()
                    .registerLicense(device, version, getResources().getString(R.string.DEFAULT_LICENSE_KEY));
        }

        // Needs clicked and userToken to be set already, since both choose the start button's
        // label.
        applyFonts();

        RestClient.getInstance().setListener(new RestClient.Listener() {
            @Override
            public void onResult(int code, String result) {
                // The codes name the request the reply belongs to: 705 license, 804 study, 700
                // organization; any other code is ignored.
                switch (code) {

                    case 705: // register license
                        onResultRegisterLicense(result);
                        break;
                    case 804: // study
                        onResultStudy(result);
                        break;
                    case 700: // organization
                        onResultOrganization(result);
                        break;
                }
            }

            @Override
            public void onError(String errorMessage, int errorCode) {

                // Only an IO failure of the license request shows the error dialog; other errors
                // and error codes are dropped.
                if (errorCode == 705) {
                    switch (errorMessage) {
                        case "IO_EXCEPTION":
                            showDialog();
                            break;
                    }
                }
            }
        });

    }

    private void onResultStudy(String result) {
        if (result != null) {
            try {
                JSONObject investigator = new JSONObject(result);
                // Only the "Name" field is kept; a reply without it leaves Study unchanged.
                Study = investigator.getString("Name");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void onResultOrganization(String result) {

        if (result != null) {
            try {
                JSONObject investigator = new JSONObject(result);
                String enterpriseName = investigator.getString("Name");

                String newEnterpriseJson = Enterprise.getInstance(this).read(Enterprise.TYPE.NEWENTERPRISE);
                // The confirmation dialog appears only while a new enterprise record is stored,
                // and the dialog's buttons delete that record, so it is not asked again.
                if (!newEnterpriseJson.isEmpty()) {
                    showdialog(enterpriseName);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkForCrashes();
        Log.d(TAG, "OnResume");

        // Registers again only if no device token has been stored, so a device that already
        // finished registration skips the request.
        if (DfxToken.getInstance(this).read(DfxToken.TYPE.DEVICE).isEmpty()) {
            // register license
            if (clicked) {
                RestClient.getInstance().registerLicense(device, version, LICENSE_KEY);
            } else {
                RestClient.getInstance()
                        .registerLicense(device, version, getResources().getString(R.string.DEFAULT_LICENSE_KEY));
            }
        }

        // obtain license key from branch link if available.
        String enterpriseJson = Enterprise.getInstance(this).read(Enterprise.TYPE.ENTERPRISE);
        // Reads the record again on each resume, so changes made while the activity was paused
        // show up here; the key order differs from onCreate, so a missing "!loginType" here leaves
        // STUDY_ID unchanged.
        if (!enterpriseJson.isEmpty()) {
            try {
                JSONObject Enterprises = new JSONObject(enterpriseJson);

                clicked = Enterprises.getBoolean("+clicked_branch_link");
                LICENSE_KEY = Enterprises.getString("!licenseKey");
                LOGIN_TYPE = Enterprises.getString("!loginType");
                STUDY_ID = Enterprises.getString("!studyID");

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        userToken = DfxToken.getInstance(this).read(DfxToken.TYPE.USER);
        if (!DfxToken.getInstance(this).read(DfxToken.TYPE.USER).isEmpty()) {
            // With a signed-in user the login button is hidden with INVISIBLE, which keeps its
            // space in the layout, and the start button reads Get_Started.
            Button alreadyaccount = (Button) findViewById(R.id.btn_already_have_account);
            alreadyaccount.setVisibility(View.INVISIBLE);
            Button button = (Button) findViewById(R.id.buttonLetsGetStarted);
            button.setText(getResources().getString(R.string.Get_Started));
            button.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Finishes explicitly after the default handling, so the activity does not stay in the
        // back stack.
        this.finish();
    }

    private void onResultRegisterLicense(String result) {

        try {
            JSONObject token = new JSONObject(result);
            // Casts assume both fields are JSON strings; a missing field throws JSONException,
            // which is logged, and nothing is stored.
            String deviceID = (String) token.get("DeviceID");
            String DeviceToken = (String) token.get("Token");
            //Save the token in cache manager
            DfxToken.getInstance(this).write(DfxToken.TYPE.DEVICE, DeviceToken);
            DeepFXClient.getInstance().setTokenAuthorisation(DeviceToken);

            // Link users need the study and organization names for the confirmation dialog; the
            // study reply fills Study and the organization reply may show the dialog.
            if (clicked) {
                RestClient.getInstance().getStudy(DeviceToken, STUDY_ID); // get study name
                RestClient.getInstance().getOrganization(DeviceToken); // get enterprise name
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void applyFonts() {
        TextView mTextViewHiImAnura = (TextView) findViewById(R.id.hi_i_m_anura);
        Button mTextViewAlreadyHaveAccount = (Button) findViewById(R.id.btn_already_have_account);
        mTextViewAlreadyHaveAccount.setText(getResources().getString(R.string.Landing_Login));

        // Label choice: a link user with no stored user token sees Sign_Up; a link user with a
        // token, or any non-link user, sees Get_Started.
        if (clicked) {
            if (!userToken.isEmpty()) {
                Button start = (Button) findViewById(R.id.buttonLetsGetStarted);
                start.setText(getResources().getString(R.string.Get_Started));
                start.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
            } else {
                Button start = (Button) findViewById(R.id.buttonLetsGetStarted);
                start.setText(getResources().getString(R.string.Sign_Up));
                start.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
            }
        } else {
            Button start = (Button) findViewById(R.id.buttonLetsGetStarted);
            start.setText(getResources().getString(R.string.Get_Started));
            start.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
        }

        mTextViewHiImAnura.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        mTextViewAlreadyHaveAccount.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }


    public void onButtonLetsGetStarted(View view) {

        // Routing: non-link users always go to the disclaimer. Link users with a stored user token
        // also go there; without one, "phone" login goes to phone account creation and any other
        // login type to account details.
        if (clicked) {
            if (LOGIN_TYPE.toLowerCase().equals("phone")) {
                if (!DfxToken.getInstance(this).read(DfxToken.TYPE.USER).isEmpty()) {
                    startActivity(new Intent(this, DisclaimerActivity.class));
                } else {
                    startActivity(new Intent(this, CreateuserActivity.class));
                }
            } else {
                if (!DfxToken.getInstance(this).read(DfxToken.TYPE.USER).isEmpty()) {
                    startActivity(new Intent(this, DisclaimerActivity.class));
                } else {
                    startActivity(new Intent(this, AccountDetailsActivity.class));
                }
            }
        } else {
            startActivity(new Intent(this, DisclaimerActivity.class));
        }

    }

    public void onButtonAlreadyHaveAccount(View view) {
        // Link users with "phone" login get the phone login screen; all other cases use the
        // standard login screen.
        if (clicked) {
            if (LOGIN_TYPE.toLowerCase().equals("phone")) {
                startActivity(new Intent(this, LoginPhoneActivity.class));
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }

        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    /**
     * Registers the crash reporter on every resume.
     */
    private void checkForCrashes() {
        CrashManager.register(this);
    }

    public void model() {
        //obtain device name
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // This local shadows the field, which is why the app version below is assigned through
        // this.version.
        String version = Build.VERSION.RELEASE;
        device = String.valueOf(manufacturer + " / " + model + " / " + version);
        this.version = "1.1.54";
    }

    /**
     * Asks a link user to confirm joining the named enterprise study. Confirm deletes only the
     * new-enterprise marker and keeps the link record. Cancel deletes both records, clears clicked
     * and LOGIN_TYPE, and resets the start button, so later taps follow the non-link paths.
     */
    private void showdialog(String enterpriseName) {

        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Enterprise.getInstance(LandingActivity.this).delete(Enterprise.TYPE.NEWENTERPRISE);
                        dialog.dismiss();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        Enterprise.getInstance(LandingActivity.this).delete(Enterprise.TYPE.ENTERPRISE);
                        Enterprise.getInstance(LandingActivity.this).delete(Enterprise.TYPE.NEWENTERPRISE);
                        clicked = false;
                        LOGIN_TYPE = "";
                        Button getStartedButton = (Button) findViewById(R.id.buttonLetsGetStarted);
                        getStartedButton.setText(getResources().getString(R.string.Get_Started));
                        dialog.dismiss();
                        break;
                }
            }
        };

        final AlertDialog dialog = new AlertDialog.Builder(LandingActivity.this)
                .setMessage(getResources().getString(R.string.Message_Study_Confirmation).replace("<STUDY_NAME>",
                        Study))
                .setTitle(getResources().getString(R.string.Anura_for_Enterprise).replace("<ENTERPRISE_NAME>",
                        enterpriseName))
                .setPositiveButton(getResources().getString(R.string.Confirm), click)
                .setNegativeButton(getResources().getString(R.string.Cancel), click).create();
        // Without cancel or outside touch, the dialog can close only through one of its two
        // buttons, so one of the two outcomes above always runs.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // The AlertDialog's buttons are fetched after show(), because AlertDialog creates its
        // buttons when it is shown.
        Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setTextColor(Color.BLUE);
        okButton.setAllCaps(false);
        Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        cancelButton.setTextColor(Color.RED);
        cancelButton.setAllCaps(false);

    }

    private void showDialog() {

        // Dialogs must be built on the UI thread, and runOnUiThread posts the work there if the
        // caller is on another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Being online means the server failed, so the server connection message is shown;
                // otherwise the no-network message is shown with its own window animation.
                if (networkReceiver.isOnline()) {
                    final Dialog dlgNoInternet = new Dialog(LandingActivity.this);
                    dlgNoInternet.setContentView(R.layout.no_internet_dialog);
                    dlgNoInternet.setCancelable(false);
                    dlgNoInternet.setCanceledOnTouchOutside(false);
                    TextView networkError = (TextView) dlgNoInternet.findViewById(R.id.tv_network);
                    networkError.setText(getResources().getString(R.string.Error_Server_Connection));
                    dlgNoInternet.show();

                    final Handler timeCount = new Handler();
                    final Runnable t = new Runnable() {
                        @Override
                        public void run() {
                            if (dlgNoInternet.isShowing()) {
                                dlgNoInternet.dismiss();
                            }
                        }
                    };

                    // Removes the pending timer when the dialog closes, so the delayed runnable
                    // does not fire after the dialog is gone.
                    dlgNoInternet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            timeCount.removeCallbacks(t);
                        }
                    });

                    // Because the dialog cannot be cancelled by the user, this timer is what
                    // closes it after 3000 ms.
                    timeCount.postDelayed(t, 3000); // 3 seconds
                } else {
                    final Dialog dlgNoInternet = new Dialog(LandingActivity.this);
                    dlgNoInternet.setContentView(R.layout.no_internet_dialog);
                    dlgNoInternet.setCancelable(false);
                    dlgNoInternet.setCanceledOnTouchOutside(false);
                    TextView networkError = (TextView) dlgNoInternet.findViewById(R.id.tv_network);
                    networkError.setText(getResources().getString(R.string.Error_Measurement_No_Network));
                    dlgNoInternet.getWindow().getAttributes().windowAnimations = R.style.animDialog;
                    dlgNoInternet.show();

                    final Handler timeCount = new Handler();
                    final Runnable t = new Runnable() {
                        @Override
                        public void run() {
                            if (dlgNoInternet.isShowing()) {
                                dlgNoInternet.dismiss();
                            }
                        }
                    };

                    dlgNoInternet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            timeCount.removeCallbacks(t);
                        }
                    });

                    timeCount.postDelayed(t, 3000); // 3 seconds
                }
            }
        });
    }

}
