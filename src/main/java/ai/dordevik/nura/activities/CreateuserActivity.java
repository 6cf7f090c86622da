/*
 * Drives a sign-up screen that collects a phone number with a dial code and a password entered
 * twice. The sign-up button is enabled only when all three fields pass their checks and the two
 * passwords match. Pressing it starts a chain of REST calls that all report back through one
 * shared listener: license registration leads to user creation, then login, then a user profile
 * and a guest profile; the user-profile result opens the verification screen. Each step reads
 * fields left by the one before it (deviceToken, phoneNumber, password, USER_ID), so the steps
 * must run in that order. Failures from any call arrive in onError and are shown in a shared error
 * label.
 */
package ai.dordevik.nura.activities;

import ai.dordevik.nura.R;
import ai.dordevik.nura.models.DfxToken;
import ai.dordevik.nura.models.Enterprise;
import ai.dordevik.nura.models.ProfileId;
import ai.dordevik.nura.network.DeepFXClient;
import ai.dordevik.nura.network.RestClient;
import ai.dordevik.nura.utils.NetworkReceiver;
import ai.dordevik.nura.utils.URLSpanNoUnderline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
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
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RestClient results arrive as numeric call ids in the listener set in onCreate and are routed to
 * the onResult handlers below.
 */
public class CreateuserActivity extends AppCompatActivity
{
    /**
     * onResultRegisterLicense copies phoneNumber and password from the form, and later steps reuse
     * them. USER_ID comes from the create-user result and is passed to the verification screen.
     * model fills device and version before anything else runs in onCreate.
     */
    private String deviceToken, USER_ID, LICENSE_KEY, phoneNumber, password, device, version ;
    private Pattern pattern, chinaPattern;
    private TextView mCountryCode;
    private EditText mPhone;

    /**
     * Checked on IO_EXCEPTION to choose between a server-connection message and a no-network
     * message.
     */
    NetworkReceiver networkReceiver;
    /**
     * Base of the Unicode regional indicator symbols; adding a letter's distance from 'A'
     * (asciiOffset) gives that letter's indicator.
     */
    int flagOffset = 0x1F1E6;
    int asciiOffset = 0x41;

    /**
     * Bit set of the fields that currently pass their checks. The button can be enabled only when
     * it equals FIELD_ALL (1|2|4 = 7) and both passwords match.
     */
    private int fieldMask = 0;
    private int FIELD_PHONE_NUMBER = 1 << 0;
    private int FIELD_PASSWORD = 1 << 1;
    private int CONFIRM_PASSWORD = 1 << 2;
    private int FIELD_ALL = FIELD_PHONE_NUMBER | FIELD_PASSWORD | CONFIRM_PASSWORD;
    private String TAG = "Anu-CreateuserActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Stays on during sign-up and is cleared in onResultCreateUserProfile just before leaving
        // for verification.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_createuser);

        // Runs first so that device and version are ready when onButtonSignUp sends them.
        model();

        // This device token is used for the organization lookup. onResultRegisterLicense later
        // replaces it with a newer one, which createUser and login then use.
        deviceToken = DfxToken.getInstance(this).read(DfxToken.TYPE.DEVICE);
        mCountryCode = (TextView)findViewById(R.id.phone_cc);
        mPhone = (EditText)findViewById(R.id.phone_number);
        networkReceiver = new NetworkReceiver(this);
        // Exactly ten digits for the default dial code, or eleven when "+86" is chosen. Only the
        // national part is matched, because the dial code sits in a separate view.
        pattern = Pattern.compile("^[0-9]{10}$");
        chinaPattern = Pattern.compile("^[0-9]{11}$");

        // LICENSE_KEY stays null when the stored enterprise JSON is empty or lacks the key, and
        // registerLicense then receives null.
        String enterpriseJson = Enterprise.getInstance(this).read(Enterprise.TYPE.ENTERPRISE);
        if (!enterpriseJson.isEmpty())
        {
            try {
                JSONObject jsonObject = new JSONObject(enterpriseJson);
                LICENSE_KEY = jsonObject.getString("!licenseKey");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        Context context = getApplicationContext();
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String countryCodeValue = manager.getNetworkCountryIso();
        String countryCodeval = Locale.getDefault().getCountry();
        // Regional indicator symbols turn a two-letter country code into a flag emoji
        int canadaBase = Character.codePointAt("CA",0) - asciiOffset + flagOffset;
        int canadaBaseOne = Character.codePointAt("CA",1) - asciiOffset + flagOffset;
        String canadaFlag = new String(Character.toChars(canadaBase)) + new String(Character.toChars(canadaBaseOne));
        int chinaBase = Character.codePointAt("CN",0) - asciiOffset + flagOffset;
        int chinaBaseOne = Character.codePointAt("CN",1) - asciiOffset + flagOffset;
        String chinaFlag = new String(Character.toChars(chinaBase)) + new String(Character.toChars(chinaBaseOne));
        // The first dial code comes from the default locale's region via libphonenumber. For
        // example, region CA gives 1, so the label reads "+1".
        int countryCode = phoneNumberUtil.getCountryCodeForRegion(countryCodeval);
        StringBuilder dialingNumber = new StringBuilder(2).append("+");
        dialingNumber.append(countryCode);
        mCountryCode.setText(dialingNumber);

        // Entry order matters because the picker maps position 0 to "+1" and position 1 to "+86".
        final List<String> arrayFlag= new ArrayList<>();
        arrayFlag.add(0, canadaFlag + "     " + getResources().getString(R.string.Canada));
        arrayFlag.add(1, chinaFlag + "     " + getResources().getString(R.string.China));
        String defaultCountry = Locale.getDefault().getDisplayCountry();

        String[] countries = new String[]{ canadaFlag + "  " + defaultCountry};
        // Tapping the dial code opens a list dialog anchored to the bottom. Choosing a row only
        // rewrites the label; the phone watcher applies the matching length rule on the next edit
        // of the number.
        mCountryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LayoutInflater inflater = getLayoutInflater();
                View convertView = inflater.inflate( R.layout.spinner_flag, null);
                ListView lv = ( ListView ) convertView.findViewById(R.id.listView);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>( CreateuserActivity.this, android.R.layout.simple_list_item_1, arrayFlag );
                lv.setAdapter(adapter);


                final AlertDialog dialog = new AlertDialog.Builder(CreateuserActivity.this)
                        .setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                switch (i){
                                    case 0:
                                        mCountryCode.setText("+1");
                                        break;
                                    case 1:
                                        mCountryCode.setText("+86");
                                        break;
                                }

                                dialogInterface.dismiss();
                            }
                        }).create();
                Window window = dialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                dialog.show();
            }
        });

        // Starts disabled because fieldMask begins at 0; the text watchers installed by setup turn
        // it on.
        enableButtonSignUp(false);

        applyFonts();
        setup();
        // The organization result comes back as call id 700 and fills the account-details label.
        RestClient.getInstance().getOrganization(deviceToken);
        RestClient.getInstance().setListener(new RestClient.Listener(){

            @Override
            public void onResult(int callId, final String returnValue) {
                // Each call id maps to one response handler; ids not listed are ignored.
                switch (callId) {
                    case 200:
                        onResultCreateUser(returnValue);
                        break;
                    case 705:
                        onResultRegisterLicense(returnValue);
                        break;
                    case 201:
                        onResultLogin(returnValue);
                        break;
                    case 400:
                        onResultCreateUserProfile(returnValue);
                        break;
                    case 408:
                        onResultCreateGuestProfile(returnValue);
                        break;
                    case 700:
                        onResultOrganization(returnValue);
                        break;
                }
            }

            @Override
            public void onError(final String error, final int action) {
                // Views are touched only on the UI thread. Every branch first hides the progress
                // bar and restores the button label that onButtonSignUp blanked.
                CreateuserActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG,"REST error! " + error);
                        ProgressBar progressBar = CreateuserActivity.this.findViewById(R.id.progress);
                        Button sign_up = (Button) CreateuserActivity.this.findViewById(R.id.btn_sign_up);
                        progressBar.setVisibility(View.INVISIBLE);
                        sign_up.setText(getResources().getString(R.string.Sign_Up));

                        // Error strings are matched exactly. An unlisted string leaves only the
                        // restored button and shows no message.
                        if (error.equals("ERROR_LOGIN")) {

                            TextView textError = CreateuserActivity.this.findViewById(R.id.tv_error);
                            textError.setVisibility(View.VISIBLE);
                            textError.setText(CreateuserActivity.this.getResources().getString(R.string.Error_Login_Email_Failed));
                            return;
                        }

                        // A sign-up conflict also reveals the login link, so the user can switch
                        // to login with the same number.
                        if (error.equals("ERROR_CREATE")) {
                            TextView textError = CreateuserActivity.this.findViewById(R.id.tv_login);
                            textError.setVisibility(View.VISIBLE);
                            textError = CreateuserActivity.this.findViewById(R.id.tv_error);
                            textError.setVisibility(View.VISIBLE);
                            textError.setText(CreateuserActivity.this.getResources().getString(R.string.Error_Sign_Up_Email_Conflict));
                            return;
                        }
                        if (error.equals("BAD_REQUEST")) {
                            TextView textError = CreateuserActivity.this.findViewById(R.id.tv_error);
                            textError.setVisibility(View.VISIBLE);
                            textError.setText(CreateuserActivity.this.getResources().getString(R.string.Error_Sign_Up_Generic));
                            return;
                        }
                        // An IO failure while the device reports being online is shown as a server
                        // problem; otherwise it is shown as no network.
                        if (error.equals("IO_EXCEPTION")) {
                            if (CreateuserActivity.this.networkReceiver.isOnline()) {
                                TextView textError = CreateuserActivity.this.findViewById(R.id.tv_error);
                                textError.setVisibility(View.VISIBLE);
                                textError.setText(CreateuserActivity.this.getResources().getString(R.string.Error_Server_Connection));
                                return;
                            }
                            TextView textError = CreateuserActivity.this.findViewById(R.id.tv_error);
                            textError.setVisibility(View.VISIBLE);
                            textError.setText(CreateuserActivity.this.getResources().getString(R.string.Error_Measurement_No_Network));
                            return;
                        }
                    }
                });
            }
        });

        TextView textLogin = (TextView) findViewById(R.id.tv_login);
        // Passes the current dial code and national number to the login screen and finishes this
        // one, so Back does not return here.
        textLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                EditText tvPhone = findViewById(R.id.phone_number);
                String PhoneNumberLogin = tvPhone.getText().toString();

                Intent loginIntent = new Intent(CreateuserActivity.this, LoginPhoneActivity.class);
                loginIntent.putExtra("countryCode", mCountryCode.getText().toString());
                loginIntent.putExtra("PhoneNumber", PhoneNumberLogin);
                CreateuserActivity.this.startActivity(loginIntent);
                CreateuserActivity.this.finish();
            }
        });
    } //onCreate

    /**
     * Stores the guest profile ID from the call-408 result; a malformed response is only logged
     * and nothing else changes.
     */
    private void onResultCreateGuestProfile(String value)
    {
        try {
            JSONObject guestProfile = new JSONObject(value);
            String guestProfileID = (String)guestProfile.get("ID");
            ProfileId.getInstance(this).write(ProfileId.TYPE.GUEST, guestProfileID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the organization's Name in the account-details label; on a JSON error the label keeps
     * its layout text.
     */
    private void onResultOrganization(String value) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            String enterprise = jsonObject.getString("Name");
            TextView tvAccountDetails = (TextView) CreateuserActivity.this.findViewById(R.id.tv_account_details_label);
            tvAccountDetails.setText(enterprise);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * First step after sign-up is pressed. The form is read here rather than at the tap.
     * phoneNumber is the dial code followed by the digits, e.g. "+1" and "5550001111" give
     * "+15550001111".
     */
    private void onResultRegisterLicense(String returned)
    {
        EditText editPassword = findViewById(R.id.password);
        mCountryCode = (TextView)findViewById(R.id.phone_cc);
        String countryCodeInput = mCountryCode.getText().toString();
        mPhone = findViewById(R.id.phone_number);
        phoneNumber = countryCodeInput.concat(mPhone.getText().toString());
        password = editPassword.getText().toString();

        try
        {
            JSONObject jsonObject = new JSONObject(returned);
            String deviceId = (String)jsonObject.get("DeviceID");
            // The returned token replaces the device token in the field and in storage before
            // createUser uses it; the create-user result comes back as call id 200.
            deviceToken = (String)jsonObject.get("Token");
            Log.d(TAG, "      RegisterLicense returned:");
            DfxToken.getInstance(this).write(DfxToken.TYPE.DEVICE,deviceToken);
            RestClient.getInstance().createUser("Anura", "User","",phoneNumber, password,"","",deviceToken);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps the new user's ID for the verification screen, then logs in; the login result arrives
     * as call id 201. On a JSON error the chain stops here.
     */
    public void onResultCreateUser(String returnValue)
    {
        try{
            JSONObject createUserJson= new JSONObject(returnValue);
            USER_ID = (String)createUserJson.get("ID");
            // Login uses the device token just registered in onResultRegisterLicense.
            // phoneNumber and password are the values saved from the form.
            RestClient.getInstance().login("", phoneNumber, password,deviceToken);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Persists the user token, sets it as DeepFXClient's authorisation, then requests both
     * profiles with it. Their results come back as 400 (user) and 408 (guest) and are handled
     * separately.
     */
    public void onResultLogin(String returnValue)
    {
        try
        {

            JSONObject loginJson = new JSONObject(returnValue);

            String userToken = (String)loginJson.get("Token");
            Log.d(TAG, "    Login returned: ");
            DfxToken.getInstance(this).write(DfxToken.TYPE.USER, userToken);
            DeepFXClient.getInstance().setTokenAuthorisation(userToken);

            Log.d(TAG, "    Creating user profile");
            Log.d(TAG, "phone number " + phoneNumber);
            RestClient.getInstance().createUserProfile(phoneNumber,userToken);
             RestClient.getInstance().createGuestProfile(phoneNumber, userToken);

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the user profile ID, then opens verification with the phone number and user ID and
     * finishes this activity.
     */
    public void onResultCreateUserProfile(String returnValue)
    {
        try
        {

            JSONObject profile = new JSONObject(returnValue);
            String profileID = (String) profile.get("ID");
            ProfileId.getInstance(this).write(ProfileId.TYPE.USER, profileID);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Intent verifyActivity = new Intent(CreateuserActivity.this, VerifyActivity.class);
            verifyActivity.putExtra("PhoneNumber", phoneNumber);
            verifyActivity.putExtra("userId", USER_ID);
            CreateuserActivity.this.startActivity(verifyActivity);
            CreateuserActivity.this.finish();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Enabled state and background always change together: the rounded-corner background when
     * enabled, dark grey when disabled.
     */
    private void enableButtonSignUp(boolean enable)
    {
        Button btnSignUp = (Button)findViewById(R.id.btn_sign_up);
        btnSignUp.setEnabled(enable);
        btnSignUp.setBackground(getDrawable(enable ? R.drawable.bg_corner : R.drawable.bg_dark_grey));
    }

    /**
     * Does nothing when no view has focus, since closing the keyboard needs the focused view's
     * window token.
     */
    public void hideSoftKeyboard()
    {
        if (getCurrentFocus() != null)
        {
            InputMethodManager methodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            methodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Starts the sign-up chain with registerLicense, whose result returns as call id 705. The
     * button is disabled and its label blanked while the progress bar shows; onError puts the
     * label back.
     */
    public void onButtonSignUp(View view)
    {

        hideSoftKeyboard();
        ProgressBar progressBar = findViewById(R.id.progress);
        RestClient.getInstance().registerLicense(device, version, LICENSE_KEY);// calling register licence
        enableButtonSignUp(false);
        Button sign_up = (Button) findViewById(R.id.btn_sign_up);
        sign_up.setText("");
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Installs three watchers. Each recomputes one fieldMask bit and re-evaluates the button. Each
     * also reads both password fields directly, so typing in either one rechecks that they match.
     */
    private void setup()
    {
        EditText etPassword = (EditText) findViewById(R.id.password);
        final EditText etcnPassword = (EditText) findViewById(R.id.cn_password);
        etPassword.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3){}

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // Any edit hides both the error label and the login link that onError may have
                // shown.
                TextView textError = CreateuserActivity.this.findViewById(R.id.tv_error);
                textError.setVisibility(View.INVISIBLE);
                textError = CreateuserActivity.this.findViewById(R.id.tv_login);
                textError.setVisibility(View.INVISIBLE);

                // Five or more characters sets the bit; for example, "abcd" clears it and "abcde"
                // sets it.
                if (cs.length() >= 5) {
                    CreateuserActivity.this.fieldMask |= CreateuserActivity.this.FIELD_PASSWORD;
                } else {
                    CreateuserActivity.this.fieldMask &= (~CreateuserActivity.this.FIELD_PASSWORD);
                }
                String pw = etPassword.getText().toString();
                String cpw = etcnPassword.getText().toString();
                // Example: the phone bit 1 plus the password bit 2 gives 3, not 7. The button
                // stays off until the confirmation also has five characters and equals the
                // password.
                CreateuserActivity.this.enableButtonSignUp((CreateuserActivity.this.fieldMask == CreateuserActivity.this.FIELD_ALL) && pw.equals(cpw));
            }

            @Override
            public void afterTextChanged(Editable arg0) {}
        });

        etcnPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3){}

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                TextView textError = CreateuserActivity.this.findViewById(R.id.tv_error);
                textError.setVisibility(View.INVISIBLE);
                textError = CreateuserActivity.this.findViewById(R.id.tv_login);
                textError.setVisibility(View.INVISIBLE);

                // Same five-character rule as the password field, applied to the confirmation bit.
                if (cs.length() >= 5) {
                    CreateuserActivity.this.fieldMask |= CreateuserActivity.this.CONFIRM_PASSWORD;
                } else {
                    CreateuserActivity.this.fieldMask &= (~CreateuserActivity.this.CONFIRM_PASSWORD);
                }
                String pw = etPassword.getText().toString();
                String cpw = etcnPassword.getText().toString();
                CreateuserActivity.this.enableButtonSignUp((CreateuserActivity.this.fieldMask == CreateuserActivity.this.FIELD_ALL) && pw.equals(cpw));
            }

            @Override
            public void afterTextChanged(Editable arg0) {}
        });

        mPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3){}

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                TextView textError = CreateuserActivity.this.findViewById(R.id.tv_error);
                textError.setVisibility(View.INVISIBLE);
                textError = CreateuserActivity.this.findViewById(R.id.tv_login);
                textError.setVisibility(View.INVISIBLE);

                // The length filter follows the current dial code, 11 characters for "+86" and 10
                // otherwise, to match the pattern checked next.
                if(mCountryCode.getText().toString().equals("+86")){
                    mPhone.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
                    if (CreateuserActivity.this.chinaPattern.matcher(cs).matches()) {
                        CreateuserActivity.this.fieldMask |= CreateuserActivity.this.FIELD_PHONE_NUMBER;
                    } else {
                        CreateuserActivity.this.fieldMask &= (~CreateuserActivity.this.FIELD_PHONE_NUMBER);
                    }
                    String pw = etPassword.getText().toString();
                    String cpw = etcnPassword.getText().toString();
                    CreateuserActivity.this.enableButtonSignUp((CreateuserActivity.this.fieldMask == CreateuserActivity.this.FIELD_ALL) && pw.equals(cpw));
                }
                else {
                    mPhone.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
                    if (CreateuserActivity.this.pattern.matcher(cs).matches()) {
                        CreateuserActivity.this.fieldMask |= CreateuserActivity.this.FIELD_PHONE_NUMBER;
                    } else {
                        CreateuserActivity.this.fieldMask &= (~CreateuserActivity.this.FIELD_PHONE_NUMBER);
                    }
                    String pw = etPassword.getText().toString();
                    String cpw = etcnPassword.getText().toString();
                    CreateuserActivity.this.enableButtonSignUp((CreateuserActivity.this.fieldMask == CreateuserActivity.this.FIELD_ALL) && pw.equals(cpw));
                }

            }

            @Override
            public void afterTextChanged(Editable arg0) {}
        });
    } //setup

    /**
     * Sets label texts and typefaces and turns the agreement sentence into two links. The
     * placeholders are replaced first so that the Linkify patterns, compiled from the same two
     * strings, find them. Linkify adds the schemes "terms:" and "privacy:", which startActivity
     * intercepts. stripUnderlines must run after Linkify because it rewrites the spans Linkify
     * adds.
     */
    @SuppressLint("StringFormatInvalid")
    private void applyFonts()
    {
        TextView tvAccountDetails = (TextView) findViewById(R.id.tv_account_details_label);
        TextView tvPhoneLabel = (TextView) findViewById(R.id.phone_numeber_label);
        EditText etPhone = (EditText) findViewById(R.id.phone_number);
        TextView tvPasswordLabel = (TextView) findViewById(R.id.password_label);
        EditText etPassword = (EditText) findViewById(R.id.password);
        TextView tvCnPassword = (TextView) findViewById(R.id.cnpassword_label);
        EditText etCnPassword = (EditText) findViewById(R.id.cn_password);
        Button btnSignUp = (Button) findViewById(R.id.btn_sign_up);
        TextView tvTapping = (TextView) findViewById(R.id.by_tapping_signup);

        String TOU =getResources().getString(R.string.Terms_of_Use);
        String PP =getResources().getString(R.string.Privacy_Policy);
        String Agreement =getResources().getString(R.string.Sign_Up_Agreement);
        Agreement = Agreement.replace("<TERMS_OF_USE>", TOU);
        Agreement = Agreement.replace("<PRIVACY_POLICY>", PP);

        tvTapping.setText(Agreement);
        tvTapping.setLinkTextColor(Color.parseColor("#1b62ff"));
        // Without LinkMovementMethod, taps on the link spans would not be delivered.
        tvTapping.setMovementMethod(LinkMovementMethod.getInstance());

        Linkify.addLinks(tvTapping, Pattern.compile(TOU), "terms:");
        Linkify.addLinks(tvTapping, Pattern.compile(PP), "privacy:");
        stripUnderlines(tvTapping);



        tvPhoneLabel.setText(getResources().getString(R.string.Mobile_Number));
        tvPasswordLabel.setText(getResources().getString(R.string.Prompt_Password));
        btnSignUp.setText(getResources().getString(R.string.Sign_Up));
        tvCnPassword.setText(getResources().getString(R.string.Confirm_Password));


        tvAccountDetails.setTypeface(Typer.set(this).getFont("Roboto-Regular.ttf"));
        tvPhoneLabel.setTypeface(Typer.set(this).getFont("Roboto-Regular.ttf"));
        etPhone.setTypeface(Typer.set(this).getFont("Roboto-Regular.ttf"));
        tvPasswordLabel.setTypeface(Typer.set(this).getFont("Roboto-Regular.ttf"));
        etPassword.setTypeface(Typer.set(this).getFont("Roboto-Regular.ttf"));
        tvTapping.setTypeface(Typer.set(this).getFont("Roboto-Regular.ttf"));
        btnSignUp.setTypeface(Typer.set(this).getFont("Roboto-Bold.ttf"));
        tvCnPassword.setTypeface(Typer.set(this).getFont("Roboto-Regular.ttf"));
        etCnPassword.setTypeface(Typer.set(this).getFont("Roboto-Regular.ttf"));
    }

    /**
     * Replaces each URLSpan with a URLSpanNoUnderline that has the same URL and the same range,
     * then sets the copied text back on the view.
     */
    private void stripUnderlines(TextView textView) {
        Spannable s = new SpannableString(textView.getText());
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span: spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        textView.setText(s);
    }

    /**
     * Tapping a link sends an ACTION_VIEW intent through this method. A "terms" scheme opens
     * TOSActivity and any other viewed scheme opens PrivacyPolicyActivity. The new intents carry
     * no action, so they pass to super instead of looping back here.
     */
    @Override
    public void startActivity(Intent intent) {
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
            if (intent.getScheme().equals("terms")) {
                startActivity(new Intent(getApplicationContext(), TOSActivity.class));
            } else {
                startActivity(new Intent(getApplicationContext(), PrivacyPolicyActivity.class));
            }
        } else {
            super.startActivity(intent);
        }
    }

    /**
     * Builds the device description sent with registerLicense as manufacturer, model and OS
     * release joined by " / ", and sets the app version string sent alongside it.
     */
    public void model()
    {
        device = String.valueOf(new StringBuilder().append(Build.MANUFACTURER).append(" / ").append(Build.MODEL).append(" / ").append(Build.VERSION.RELEASE));
        version = "1.1.54";
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
