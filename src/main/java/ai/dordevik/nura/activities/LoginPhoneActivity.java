/*
 * Runs a phone-number and password sign-in screen. It checks the fields as the user types, then
 * chains server requests through the shared RestClient singleton until both profile IDs are stored
 * and another activity starts. onCreate fills the form from intent extras, builds a two-entry
 * country picker with flag emoji and wires the text watchers through setup. It also installs one
 * RestClient listener that sends each numeric request code to an onResult handler and turns each
 * error string into a UI message. A sign-in tap calls registerLicense, and each handler saves a
 * token or ID and then makes the next request. The fieldMask bits shared by both watchers decide
 * whether the sign-in button is enabled.
 */
package ai.dordevik.nura.activities;

import ai.dordevik.nura.R;
import ai.dordevik.nura.models.DfxToken;
import ai.dordevik.nura.models.Enterprise;
import ai.dordevik.nura.models.ProfileId;
import ai.dordevik.nura.network.DeepFXClient;
import ai.dordevik.nura.network.RestClient;
import ai.dordevik.nura.utils.NetworkReceiver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elmargomez.typer.Typer;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPhoneActivity extends AppCompatActivity {
    private static final int RC_HINT = 1000;
    /**
     * Read in onCreate from the stored enterprise JSON. It stays null when that value is empty or
     * the key cannot be read, and it is passed as is to registerLicense.
     */
    private String LICENSE_KEY;
    /**
     * Display rows for the country picker. Row 0 must stay Canada and row 1 China, because both
     * picker click handlers map position 0 to +1 and position 1 to +86.
     */
    List<String> arrayFlag;

    private EditText mPhone;
    /**
     * Accepts 4 to 16 digits. Any code other than +86 also gets a 10-character length filter, so a
     * matching number typed here has 4 to 10 digits.
     */
    private Pattern pattern;
    /**
     * Used when the code is +86: exactly 11 digits, the same length the +86 input filter allows.
     */
    private Pattern chinaPattern;
    private TextView mCountryCode;

    /**
     * Country code joined to the digits with no separator, e.g. "+1" and "0123456789" give
     * "+10123456789". Only onResultRegisterLicense and showResetPass set it, and the
     * profile-creation requests read it.
     */
    private String phoneNumber;
    private String password;
    private String device;
    private String version;
    /**
     * Device token read once in onCreate. The organization and reset requests send this copy; the
     * token onResultRegisterLicense later writes to storage does not update it.
     */
    private String deviceToken;

    /**
     * Asked on IO_EXCEPTION whether the device is online, to choose between a server-connection
     * message and a no-network message.
     */
    NetworkReceiver networkReceiver;
    // Regional indicator symbol for 'A', used to build flag emoji from country codes
    int flagOffset = 0x1F1E6;
    int asciiOffset = 0x41; // for uppercase 'A'
    private String TAG = "AnuLogPhoneActivity";

    /**
     * Bit set of the fields that currently pass validation. The watchers set or clear one bit per
     * edit, and the button is enabled only when the mask equals FIELD_ALL.
     */
    private int fieldMask = 0;
    private int FIELD_PHONE    = 0b0000_0000_0001;
    private int FIELD_PASSWORD = 0b0000_0000_0010;
    /**
     * 0b01 | 0b10 = 0b11. For example, a valid phone with a 4-character password leaves the mask
     * at 0b01, so the button stays disabled.
     */
    private int FIELD_ALL      = FIELD_PHONE | FIELD_PASSWORD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on through the request chain. Each handler that starts another activity
        // clears this flag first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_phone);
        // Fills device and version before any request can use them.
        model();
        deviceToken = DfxToken.getInstance(this).read(DfxToken.TYPE.DEVICE);
        // Starts disabled because the password bit in fieldMask begins cleared.
        enableButtonSignIn(false);
        networkReceiver     = new NetworkReceiver(this);
        mCountryCode = (TextView) findViewById(R.id.phone_cc);
        mPhone =  (EditText) findViewById(R.id.phone_number);
        pattern = Pattern.compile("^[0-9]{4,16}$");
        chinaPattern = Pattern.compile("^[0-9]{11}$");

        Intent phone = getIntent();
        // This local hides the phoneNumber field, so the field stays unset here. A missing extra
        // gives null, and setText(null) leaves the view empty.
        String phoneNumber = phone.getStringExtra("PhoneNumber");
        String countryCode = phone.getStringExtra("countryCode");

        mPhone.setText(phoneNumber);
        mCountryCode.setText(countryCode);

        // An empty stored value skips parsing. A malformed value or a missing key throws
        // JSONException, which is only logged, and LICENSE_KEY stays null.
        String enterprise = Enterprise.getInstance(this).read(Enterprise.TYPE.ENTERPRISE);
        if (!enterprise.isEmpty()) {
            try {
                JSONObject details = new JSONObject(enterprise);
                LICENSE_KEY = details.getString("!licenseKey");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Uses the device token read above, before any sign-in has run.
        RestClient.getInstance().getOrganization(deviceToken);

        // =========================================================================================
        // Library for Country / City code
        // =========================================================================================
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Context appContext = this.getApplicationContext();
        TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        String country = Locale.getDefault().getCountry();

        String countryCodeCA = "CA";
        // Maps a letter to its regional indicator symbol. 'C' is 0x43; minus 0x41 gives 2, plus
        // 0x1F1E6 gives 0x1F1E8. 'A' gives 0x1F1E6, and the pair of symbols renders as a flag.
        int canadaUsFlagFirstChar = Character.codePointAt(countryCodeCA,0) - asciiOffset + flagOffset;
        int canadaUsFlagSecondChar = Character.codePointAt(countryCodeCA,1) - asciiOffset + flagOffset;

        // Each code point is above 0xFFFF, so toChars returns a surrogate pair and each flag
        // string is four chars long.
        String canadaFlag = new String(Character.toChars(canadaUsFlagFirstChar))
                + new String(Character.toChars(canadaUsFlagSecondChar));

        String countryCodeCN = "CN";
        int chinaFlagFirstChar = Character.codePointAt(countryCodeCN,0) - asciiOffset + flagOffset;
        int chinaFlagSecondChar = Character.codePointAt(countryCodeCN,1) - asciiOffset + flagOffset;

        String chinaFlag = new String(Character.toChars(chinaFlagFirstChar))
                + new String(Character.toChars(chinaFlagSecondChar));


            // Calling code for the locale's region, e.g. region CA gives 1 and so the text "+1". A
            // region the library does not know yields 0, which gives "+0".
            int countryCallingCode = phoneUtil.getCountryCodeForRegion(country);
            StringBuilder stringBuilder = new StringBuilder(2);
            stringBuilder.append("+").append(countryCallingCode);
            // Fills the code only when the intent supplied none, so a passed-in code takes
            // priority over the locale.
            if(mCountryCode.getText().toString().isEmpty())mCountryCode.setText(stringBuilder);

            String displayCountry = Locale.getDefault().getDisplayCountry();


        arrayFlag = new ArrayList<>();
        // The index order here is the contract that both picker switch statements rely on.
        arrayFlag.add(0,canadaFlag+"     "+getResources().getString(R.string.Canada));
        arrayFlag.add(1,chinaFlag+"     "+getResources().getString(R.string.China));


        String[] phoneCountry = {canadaFlag+"  "+displayCountry};
        // Opens the list of flag rows anchored to the bottom of the screen. The choice rewrites
        // only the code text; fieldMask is not re-checked until the phone field is edited.
        mCountryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LayoutInflater inflater = LoginPhoneActivity.this.getLayoutInflater();
                final View view = inflater.inflate(R.layout.spinner_flag, null);
                ListView listView = ((ListView) view.findViewById(R.id.listView));

                final ArrayAdapter arrayAdapter = new ArrayAdapter(LoginPhoneActivity.this, android.R.layout.simple_list_item_1, arrayFlag);
                listView.setAdapter(arrayAdapter);

                AlertDialog.Builder builder = new AlertDialog.Builder(LoginPhoneActivity.this);
                AlertDialog alertDialog = builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Turns the tapped position into a calling code. Any other position keeps
                        // the current code.
                        switch (i){
                            case 0: mCountryCode.setText("+1");break;
                            case 1: mCountryCode.setText("+86");break;
                        }
                        dialogInterface.dismiss();
                    }
                }).create();
                alertDialog.getWindow().setGravity(Gravity.BOTTOM);
                alertDialog.show();
            }

        });

        // =========================================================================================

        if (!mPhone.getText().toString().isEmpty()) {
            // Checks an intent-supplied number once here, because the watchers only react to later
            // edits. The regex follows the code, and its anchors make find() test the whole
            // string.
            if (mCountryCode.getText().toString().equals("+86")) {
                Matcher m = chinaPattern.matcher(phoneNumber);
                if (m.find()) {
                    fieldMask |= FIELD_PHONE;
                }
            } else {
                Matcher m = pattern.matcher(phoneNumber);
                if (m .find()) {
                    fieldMask |= FIELD_PHONE;
                }
            }
        }
        // These run after the prefill setText calls, so the phone watcher does not fire for the
        // initial text.
        applyFonts();
        setup();
        RestClient.getInstance().setListener(new RestClient.Listener() {
            @Override
            public void onResult(int request, String response) {
                // Each known request code goes to exactly one handler. Other codes fall through
                // the switch and are ignored.
                switch (request) {
                    case 705:
                        onResultRegisterLicense(response);
                        break;
                    case 201:
                        onResultLogin(response);
                        break;
                    case 402:
                        onResultListProfiles(response);
                        break;
                    case 400:
                        onResultCreateUserProfile(response);
                        break;
                    case 408:
                        onResultCreateGuestProfile(response);
                        break;
                    case 700:
                        onResultOrganization(response);
                        break;
                    case 209:
                        onResultForgotPassword(response);
                        break;
                }
            }

            @Override
            public void onError(final String response, int responseCode) {
                // Only logs the error text here. The view changes below run on the main thread,
                // because Android views may only be touched there.
                Log.d(TAG, "REST error: " + response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every recognised error hides the progress bar and restores the Log_In
                        // label. The sign-in button stays disabled until an edit re-checks
                        // fieldMask.
                        if (response.equals("ERROR_FORGOT")) {
                            ((ProgressBar) findViewById(R.id.progress)).setVisibility(View.INVISIBLE);
                            ((Button) findViewById(R.id.btn_sign_in)).setText(getResources().getString(R.string.Log_In));

                            // Phone-not-found dialog. Its try-again button closes it and reopens
                            // the reset dialog so another number can be entered.
                            final Dialog dlg = new Dialog(LoginPhoneActivity.this);
                            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dlg.setContentView(R.layout.error_dlg);
                            ((TextView) dlg.findViewById(R.id.tv_text1)).setText(getResources().getString(R.string.Error_Phone_Not_Found));
                            dlg.getWindow().setGravity(Gravity.CENTER);
                            dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            dlg.show();

                            Button btn_try = ((Button) dlg.findViewById(R.id.btn_tryagain));
                            btn_try.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dlg.dismiss();
                                    showResetPass();
                                }
                            });
                        } else if (response.equals("ERROR_LOGIN")) {
                            // This code already runs on the main thread, so runOnUiThread runs the
                            // block at once.
                            runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            ((ProgressBar) findViewById(R.id.progress)).setVisibility(View.INVISIBLE);
                                            ((Button) findViewById(R.id.btn_sign_in)).setText(getResources().getString(R.string.Log_In));
                                            TextView tv_error = (TextView) findViewById(R.id.tv_error);
                                            tv_error.setVisibility(View.VISIBLE);
                                            tv_error.setText(getResources().getString(R.string.Error_Login_Email_Failed));
                                        }
                                    }
                            );
                        } else if (response.equals("ERROR_CREATE")) {
                            runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            ((ProgressBar) findViewById(R.id.progress)).setVisibility(View.INVISIBLE);
                                            ((Button) findViewById(R.id.btn_sign_in)).setText(getResources().getString(R.string.Log_In));
                                            TextView tv_error = (TextView) findViewById(R.id.tv_error);
                                            tv_error.setVisibility(View.VISIBLE);
                                            tv_error.setText(getResources().getString(R.string.Error_Sign_Up_Email_Conflict));
                                        }
                                    }
                            );
                        } else if (response.equals("IO_EXCEPTION")) {
                            runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            ((ProgressBar) findViewById(R.id.progress)).setVisibility(View.INVISIBLE);
                                            ((Button) findViewById(R.id.btn_sign_in)).setText(getResources().getString(R.string.Log_In));
                                            // Chooses the message by whether the receiver reports
                                            // the device online.
                                            if (networkReceiver.isOnline()) {
                                                TextView tv_error = (TextView) findViewById(R.id.tv_error);
                                                tv_error.setVisibility(View.VISIBLE);
                                                tv_error.setText(getResources().getString(R.string.Error_Server_Connection));
                                            } else {
                                                TextView tv_error = (TextView) findViewById(R.id.tv_error);
                                                tv_error.setVisibility(View.VISIBLE);
                                                tv_error.setText(getResources().getString(R.string.Error_Measurement_No_Network));
                                            }
                                        }
                                    }

                            );
                        } else if (response.equals("EXPIRED_LICENSE")) {
                        }
                    }
                });


            }
        });

    }

    /**
     * Reads the phone, code and password from the views when the result arrives, not when the
     * button was tapped. It also sets phoneNumber, which the profile-creation requests reuse
     * later.
     */
    private void onResultRegisterLicense(String response) {
        mPhone = (EditText) findViewById(R.id.phone_number);
        final EditText mPassword = (EditText) findViewById(R.id.password);
        mCountryCode = (TextView) findViewById(R.id.phone_cc);
        phoneNumber = mCountryCode.getText().toString().concat(mPhone.getText().toString());
        password = mPassword.getText().toString();

        try {
            JSONObject details = new JSONObject(response);
            String deviceId = (String) details.get("DeviceID");
            // A missing DeviceID or Token throws JSONException, which is only logged, so no login
            // request follows.
            String token    = (String) details.get("Token");
            Log.d(TAG,"      RegisterLicense returned:");
            // Stores the new device token before login, so later reads of storage see it; the same
            // token is also passed straight to login.
            DfxToken.getInstance(this).write(DfxToken.TYPE.DEVICE, token);
            RestClient.getInstance().login("", phoneNumber, password, token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the user token and hands it to DeepFXClient for later authorised calls, then requests
     * the profile list with it. A response without Token is only logged, and the chain stops.
     */
    public void onResultLogin(String response) {
        try {
            JSONObject details = new JSONObject(response);
            String token = (String) details.get("Token");
            Log.d(TAG, "    Login returned: ");
            DfxToken.getInstance(this).write(DfxToken.TYPE.USER, token);
            DeepFXClient.getInstance().setTokenAuthorisation(token);
            RestClient.getInstance().listProfiles(token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onResultListProfiles(String response) {
        try {
            Log.d(TAG, "    Got list of profiles:");
            // The response must be a JSON array of objects with ID and Name. Names other than user
            // and guest are skipped, and a later entry with the same name overwrites the earlier
            // ID.
            JSONArray profileArray = new JSONArray(response);
            Log.d(TAG,"Profiles " + response);
            for (int i = 0; i < profileArray.length(); i++) {
                JSONObject profile = profileArray.getJSONObject(i);
                String id = (String) profile.get("ID");
                String profileName = (String) profile.get("Name");
                switch (profileName) {
                    case "user":
                        ProfileId.getInstance(this).write(ProfileId.TYPE.USER, id);
                        break;
                    case "guest":
                        ProfileId.getInstance(this).write(ProfileId.TYPE.GUEST, id);
                        break;
                }
            }
            // Leaving this screen happens only when both profile IDs are stored. Otherwise the
            // missing user (else guest) profile is requested and its result handler navigates.
            if (ProfileId.getInstance(this).read(ProfileId.TYPE.USER).isEmpty()) {
                RestClient.getInstance().createUserProfile(phoneNumber, DfxToken.getInstance(this).read(DfxToken.TYPE.USER));
            } else if (ProfileId.getInstance(this).read(ProfileId.TYPE.GUEST).isEmpty()) {
                RestClient.getInstance().createGuestProfile(phoneNumber, DfxToken.getInstance(this).read(DfxToken.TYPE.USER));
            } else {
                // Both IDs are present, so the next screen depends on camera permission: granted
                // goes to TrackerActivity, otherwise LandingActivity.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                final int permissionCheck = PermissionChecker.checkSelfPermission(this, "android.permission.CAMERA");
                if (permissionCheck != PackageManager.PERMISSION_GRANTED){
                    Intent landing = new Intent(this, LandingActivity.class);
                    // NEW_TASK with CLEAR_TASK starts the next screen in a fresh task with the old
                    // activities removed, so back does not return to login.
                    landing.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(landing);
                    finish();
                } else {
                    Log.d(TAG,"We have camera permissions, starting Tracking activity");
                    Intent tracker = new Intent(this, TrackerActivity.class);
                    tracker.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(tracker);
                    finish();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the created user profile ID and leaves this screen without reading the guest ID. These
     * intents carry no task flags, so the new activity is stacked on the current task and finish
     * removes only this one.
     */
    public void onResultCreateUserProfile(String profile) {
        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            JSONObject details = new JSONObject(profile);
            String id = (String) details.get("ID");
            ProfileId.getInstance(this).write(ProfileId.TYPE.USER, id);
            int permissionCheck = PermissionChecker.checkSelfPermission(this, "android.permission.CAMERA");
            if (permissionCheck != PackageManager.PERMISSION_GRANTED){
                Intent landing = new Intent(this, LandingActivity.class);
                startActivity(landing);
                finish();
            } else {
                Log.d(TAG,"We have camera permissions, starting Tracking activity");
                Intent tracker = new Intent(this, TrackerActivity.class);
                startActivity(tracker);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow for the guest profile: store the returned ID, clear the keep-on flag, then choose
     * the next screen by camera permission.
     */
    private void onResultCreateGuestProfile(String profile) {
        try {
            JSONObject details = new JSONObject(profile);
            String id   = (String) details.get("ID");
            ProfileId.getInstance(this).write(ProfileId.TYPE.GUEST, id);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            final int permissionCheck = PermissionChecker.checkSelfPermission(this, "android.permission.CAMERA");
            if (permissionCheck != PackageManager.PERMISSION_GRANTED){
                Intent landing = new Intent(this, LandingActivity.class);
                startActivity(landing);
                finish();
            } else {
                Log.d(TAG,"We have camera permissions, starting Tracking activity");
                Intent tracker = new Intent(this,TrackerActivity.class);
                startActivity(tracker);
                finish();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the organization name in login_label. A response without Name is only logged, and the
     * label keeps its text.
     */
    private void onResultOrganization(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            final String name = jsonObject.getString("Name");

            TextView text = (TextView) findViewById(R.id.login_label);
            text.setText(name);


            Log.d(TAG,"    Organization Name: "+ name);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any JSON object body counts as success. The content is only logged, and a success dialog
     * with a single OK button is shown on the main thread.
     */
    private void onResultForgotPassword(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            Log.d("Response",jsonObject.toString());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Dialog dlg = new Dialog(LoginPhoneActivity.this);
                    dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dlg.setContentView(R.layout.sucees_dlg);
                    ((TextView) dlg.findViewById(R.id.tv_text1)).setText(getResources().getString(R.string.Message_Reset_Password_Success));
                    dlg.getWindow().setGravity(Gravity.CENTER);
                    dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dlg.show();

                    Button btn_ok = ((Button) dlg.findViewById(R.id.btn_ok));
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dlg.dismiss();
                        }
                    });


                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches validation to both fields. Each edit hides the error text, resets the progress bar
     * and button label, updates that field's fieldMask bit and re-checks the button.
     */
    private void setup() {
        EditText mPhone = (EditText) findViewById(R.id.phone_number);
        EditText mPassword = (EditText) findViewById(R.id.password);
        mPhone.addTextChangedListener(new TextWatcher() {
            @Override

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // Sets the width in ems from the current code, 11 for +86 and 10 otherwise, before
                // each change.
                if (mCountryCode.getText().toString().equals("+86")) {
                    mPhone.setEms(11);
                }else {
                    mPhone.setEms(10);
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                ((TextView) findViewById(R.id.tv_error)).setVisibility(View.INVISIBLE);
                ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
                Button btn_s         = (Button) findViewById(R.id.btn_sign_in);
                progress.setVisibility(View.INVISIBLE);
                btn_s.setText(getResources().getString(R.string.Log_In));


                // Re-applies the length filter on every edit from the current code, so picking
                // another code changes the cap only at the next edit.
                if (mCountryCode.getText().toString().equals("+86")) {
                    mPhone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
                    Matcher m = chinaPattern.matcher(charSequence);

                    // matches() requires the whole text to fit. For example, 10 digits under +86
                    // clear the phone bit.
                    if (m.matches()) {
                        fieldMask |= FIELD_PHONE;
                    } else {
                        fieldMask &= ~FIELD_PHONE;
                    }
                    enableButtonSignIn(fieldMask == FIELD_ALL);
                } else {
                    mPhone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
                    Matcher m = pattern.matcher(charSequence);

                    // For example, "123" clears the bit and "1234" sets it, and the filter keeps
                    // the text at 10 characters or fewer.
                    if (m.matches()) {
                        fieldMask |= FIELD_PHONE;
                    } else {
                        fieldMask &= ~FIELD_PHONE;
                    }
                    enableButtonSignIn(fieldMask == FIELD_ALL);
                }
            }
        });
        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                ((TextView) findViewById(R.id.tv_error)).setVisibility(View.INVISIBLE);
                ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
                Button btn_s         = (Button) findViewById(R.id.btn_sign_in);
                progress.setVisibility(View.INVISIBLE);
                btn_s.setText(getResources().getString(R.string.Log_In));


                // Needs at least 5 characters: length 4 clears the password bit, and length 5 sets
                // it.
                if (charSequence.length() > 4) {
                    fieldMask |= FIELD_PASSWORD;
                } else {
                    fieldMask &= ~FIELD_PASSWORD;
                }

                enableButtonSignIn(fieldMask == FIELD_ALL);
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }

    /**
     * Sets label texts from string resources and applies typefaces. It looks the views up by ID,
     * so it must run after setContentView.
     */
    private void applyFonts() {
        TextView loginLabel = (TextView) findViewById(R.id.login_label);
        TextView phoneLabel = (TextView) findViewById(R.id.phone_label);
        EditText mPhone    = (EditText) findViewById(R.id.phone_number);
        TextView passwordLabel = (TextView) findViewById(R.id.password_label);
        EditText mPassword = (EditText) findViewById(R.id.password);
        Button buttonSignIn = (Button) findViewById(R.id.btn_sign_in);
        Button buttonForgot = (Button) findViewById(R.id.btn_i_forgot_my_password);

        phoneLabel.setText(getResources().getString(R.string.Mobile_Number));
        passwordLabel.setText(getResources().getString(R.string.Password));
        buttonSignIn.setText(getResources().getString(R.string.Log_In));
        buttonForgot.setText(getResources().getString(R.string.Forgot_Password));

        loginLabel.setTypeface(Typer.set(this).getFont("Roboto-Regular.ttf"));
        phoneLabel.setTypeface(Typer.set(this).getFont("Roboto-Regular.ttf"));
        mPhone.setTypeface(Typer.set(this).getFont("Roboto-Regular.ttf"));
        passwordLabel.setTypeface(Typer.set(this).getFont("Roboto-Regular.ttf"));
        mPassword.setTypeface(Typer.set(this).getFont("Roboto-Regular.ttf"));
        buttonSignIn.setTypeface(Typer.set(this).getFont("Roboto-Bold.ttf"));
        buttonForgot.setTypeface(Typer.set(this).getFont("Roboto-Light.ttf"));
    }

    /**
     * Enabled state and background change together, so the look always matches whether taps are
     * accepted.
     */
    private void enableButtonSignIn(boolean enabled) {
        Button buttonSignIn = (Button) findViewById(R.id.btn_sign_in);
        buttonSignIn.setEnabled(enabled);
        buttonSignIn.setBackground(getDrawable(enabled ? R.drawable.bg_corner : R.drawable.bg_dark_grey));

    }

    public void onButtonForgotPassword(View v) {
        showResetPass();

    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Makes an implicit request to show the keyboard for whichever view has focus.
     */
    public void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
    }
    /**
     * Builds the reset dialog from the main screen's current code and number, and stores their
     * join in phoneNumber. The dialog keeps its own code label, so picking a code inside it leaves
     * the main screen unchanged.
     */
    public void showResetPass() {
        final Dialog dlg = new Dialog(LoginPhoneActivity.this);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.forgot_password_dlg);


        final String countryCode = mCountryCode.getText().toString();
        final String phone_get = mPhone.getText().toString();
        phoneNumber = countryCode.concat(phone_get);
        final TextView phone_cc = (TextView) dlg.findViewById(R.id.phone_cc);

        phone_cc.setVisibility(View.VISIBLE);
        phone_cc.setText(countryCode);

        phone_cc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LayoutInflater inflater = LoginPhoneActivity.this.getLayoutInflater();
                final View view = inflater.inflate(R.layout.spinner_flag, null);
                ListView listView = ((ListView) view.findViewById(R.id.listView));

                final ArrayAdapter arrayAdapter = new ArrayAdapter(LoginPhoneActivity.this, android.R.layout.simple_list_item_1, arrayFlag);
                listView.setAdapter(arrayAdapter);

                AlertDialog.Builder builder = new AlertDialog.Builder(LoginPhoneActivity.this);
                AlertDialog alertDialog = builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i){
                            // Positions match the main picker: 0 is +1 and 1 is +86.
                            case 0: phone_cc.setText("+1");break;
                            case 1: phone_cc.setText("+86");break;
                        }
                        // The length cap follows the picked code, as on the main screen.
                        ((EditText) dlg.findViewById(R.id.et_reset)).setFilters(new InputFilter[] { new InputFilter.LengthFilter(i == 1 ? 11 : 10) });
                        dialogInterface.dismiss();
                    }
                }).create();
                alertDialog.getWindow().setGravity(Gravity.BOTTOM);
                alertDialog.show();
            }
        });

        ((TextView) dlg.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.Prompt_Mobile_Number));
        ((TextView) dlg.findViewById(R.id.tv_text1)).setText(getResources().getString(R.string.Message_Reset_Password_Phone));
        dlg.getWindow().setGravity(Gravity.CENTER);
        dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dlg.show();
        final EditText et_reset = (EditText) dlg.findViewById(R.id.et_reset);
        // The length cap is chosen from the code when the dialog opens, and again when another
        // code is picked inside the dialog.
        if (countryCode.equals("+86")) {
            et_reset.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
        }else {
            et_reset.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
        }
        et_reset.setHint(getResources().getString(R.string.Mobile_Number));
        et_reset.setInputType(InputType.TYPE_CLASS_PHONE);
        // Prefills only a non-empty number. The cap set above limits further typing.
        if (!phone_get.isEmpty()) et_reset.setText(phone_get);
        Button btn_reset = (Button) dlg.findViewById(R.id.btn_reset);
        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Use the country code currently selected in the dialog
                String value = phone_cc.getText().toString().concat(et_reset.getText().toString());
                // Sends the dialog's code joined to the typed digits, e.g. "+1" and "0123456789"
                // give "+10123456789". The dialog closes at once without waiting for the reply.
                RestClient.getInstance().forgotPassword(deviceToken,null,value);
                dlg.dismiss();
            }
        });
        Button btn_cancel = ((Button) dlg.findViewById(R.id.btn_cancel));
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    /**
     * Starts the chain with registerLicense, using device and version from model and LICENSE_KEY
     * from onCreate. The button is then disabled, so no second tap can start another chain until a
     * field is edited.
     */
    public void onButtonSignIn(View v) {

        hideSoftKeyboard();

        ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
        Button btn_s         = (Button) findViewById(R.id.btn_sign_in);
        progress.setVisibility(View.VISIBLE);
        // Clears the label while the progress bar is visible. Every recognised error restores it.
        btn_s.setText("");

        RestClient.getInstance().registerLicense(device, version, LICENSE_KEY);

        enableButtonSignIn(false);
    }

    /**
     * Builds the device description from manufacturer, model and OS release joined by " / ". The
     * version string is a fixed value.
     */
    public void model(){

        device = Build.MANUFACTURER
                + " / " + Build.MODEL + " / " + Build.VERSION.RELEASE;
        version = "1.1.54";
    }
}
