/*
 * Runs a sign-up screen that collects an email, a password and its confirmation, and enables the
 * Sign Up button only while all three pass validation and the two passwords are equal. Tapping the
 * button registers a license and then drives a chain of RestClient requests through one listener:
 * license registration, user creation, login, then user and guest profile creation, after which it
 * opens YouActivity. Values read from the stored enterprise JSON decide which license key is sent
 * and whether the organization name is fetched for the title. Failures reset the button and show a
 * message, and a static Handler lets other code close this screen by sending message 0.
 */
package ai.dordevik.nura.activities;

import ai.dordevik.nura.R;
import ai.dordevik.nura.models.DfxToken;
import ai.dordevik.nura.models.Enterprise;
import ai.dordevik.nura.models.ProfileId;
import ai.dordevik.nura.network.DeepFXClient;
import ai.dordevik.nura.network.RestClient;
import ai.dordevik.nura.utils.CountryFinder;
import ai.dordevik.nura.utils.NetworkReceiver;
import ai.dordevik.nura.utils.URLSpanNoUnderline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elmargomez.typer.Typer;

import java.util.regex.Pattern;

import net.hockeyapp.android.CrashManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountDetailsActivity extends AppCompatActivity {

    private static final String TAG = "AnuAcntDetailsActivity";

    // Bit flags for the sign-up fields that currently hold valid input
    private int fieldMask = 0;
    /**
     * The three bits together make FIELD_ALL = 0x07; for example, a valid email plus a
     * five-character password with a four-character confirmation gives 0x03, so the button stays
     * disabled.
     */
    private int FIELD_EMAIL = 0x01;
    private int FIELD_PASSWORD = 0x02;
    private int CONFIRM_PASSWORD = 0x04;

    private int FIELD_ALL = FIELD_EMAIL | FIELD_PASSWORD | CONFIRM_PASSWORD;

    /**
     * Compiled once in onCreate and matched against the trimmed email text on every edit.
     */
    private Pattern patternEmail;

    private String email;
    private String password;
    /**
     * Set from the "ID" of the create-user response and later passed to YouActivity as the
     * "userId" extra.
     */
    private String userId;

    /**
     * Starts as the stored device token; the registration step writes a new one to storage, and
     * the login step reads that stored value, not this field.
     */
    private String deviceToken;
    /**
     * Built in model() and sent with every license registration.
     */
    private String device;
    private String version;
    /**
     * True when the stored enterprise JSON has "+clicked_branch_link" set; it selects the
     * enterprise license key and triggers the organization lookup.
     */
    private boolean clicked = false;
    private String LICENSE_KEY;
    private String SERVER;
    private String LOGIN_TYPE = "";

    private String mode="";

    NetworkReceiver networkReceiver;

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "Starting AccountDetailsActivity");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_account_details);
        // model() has to run before any sign-up tap, because onButtonSignUp sends device and
        // version unchanged.
        model();

        networkReceiver = new NetworkReceiver(this);

        patternEmail =Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

        SERVER = CountryFinder.getInstance(this).read(CountryFinder.TYPE.SERVER);

        deviceToken = DfxToken.getInstance(this).read(DfxToken.TYPE.DEVICE);
        String enterprise = Enterprise.getInstance(this).read(Enterprise.TYPE.ENTERPRISE);
        // Keys are read in order, so a missing or mistyped key throws at that point and leaves
        // every field after it at its default value.
        try {
            JSONObject json = new JSONObject(enterprise);
            clicked = json.getBoolean("+clicked_branch_link");
            LICENSE_KEY = json.getString("!licenseKey");
            LOGIN_TYPE = json.getString("!loginType");
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        // setup() attaches the text watchers and applyFonts() sets the labels, including the
        // title, which a later organization result (700) can overwrite.
        setup();
        applyFonts();

        // Starts disabled because fieldMask is 0 until a watcher runs.
        enableButtonSignUp(false);
        if(clicked) {
            RestClient.getInstance().getOrganization(deviceToken);
        }

        // Static so other code can reach the live instance; message 0 finishes the activity, and
        // any other code is ignored.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == 0) {
                    finish();
                }
            }
        };

        RestClient.getInstance().setListener(new RestClient.Listener() {
            @Override
            public void onResult(int action, String result) {
                // The action code picks the step of the sign-up chain, not the HTTP outcome. The
                // order is 705 (license registered), then 200 (user created), then 201 (logged
                // in), then 400 (user profile created). Each handler starts the next request, so
                // renumbering one case breaks the chain after it.
                switch (action) {
                    case 200:
                        onResultCreateUser(result);
                        break;

                    case 201:
                        onResultLogin(result);
                        break;

                    case 400:
                        onResultCreateUserProfile(result);
                        break;
                    case 408:
                        onResultCreateGuestProfile(result);
                        break;
                    case 700:
                        onResultOrganization(result);
                        break;
                    case 705:
                        onResultRegisterLicense(result);
                        break;
                    case 100:
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onError(final String error,final int action) {

                // The callback may arrive off the main thread, so all view changes are posted to
                // the UI thread.
                AccountDetailsActivity.this.runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         ProgressBar pb = (ProgressBar)findViewById(R.id.progress);
                         Button btn = (Button)findViewById(R.id.sign_up);
                         pb.setVisibility(View.INVISIBLE);
                         // Only the text and progress bar are reset; the button stays disabled
                         // until an edit to one of the fields runs a watcher again.
                         btn.setText(getResources().getString(R.string.Sign_Up));

                         if(error.equals("ERROR_LOGIN"))
                         {
                             TextView tvError = (TextView) findViewById(R.id.tv_error);
                             tvError.setVisibility(View.VISIBLE);
                             tvError.setText(getResources().getString(R.string.Error_Login_Email_Failed));
                         }
                         else if(error.equals("ERROR_CREATE"))
                         {
                             // On an email conflict the login link is shown as well, so the user
                             // can switch to signing in.
                             TextView tvLogin = (TextView) findViewById(R.id.tv_login);
                             tvLogin.setVisibility(View.VISIBLE);
                             TextView tvError = (TextView) findViewById(R.id.tv_error);
                             tvError.setVisibility(View.VISIBLE);
                             tvError.setText(getResources().getString(R.string.Error_Sign_Up_Email_Conflict));

                         }else  if(error.equals("BAD_REQUEST")) {
                             TextView tvError = (TextView) findViewById(R.id.tv_error);
                             tvError.setVisibility(View.VISIBLE);
                             tvError.setText(getResources().getString(R.string.Error_Sign_Up_Generic));
                         }else  if(error.equals("IO_EXCEPTION")) {
                             // The same IO failure gets a different message depending on whether
                             // the device reports a network connection.
                             if(networkReceiver.isOnline()){
                                 TextView tvError = (TextView) findViewById(R.id.tv_error);
                                 tvError.setVisibility(View.VISIBLE);
                                 tvError.setText(getResources().getString(R.string.Error_Server_Connection));

                             }else{
                                 TextView tvError = (TextView) findViewById(R.id.tv_error);
                                 tvError.setVisibility(View.VISIBLE);
                                 tvError.setText(getResources().getString(R.string.Error_Measurement_No_Network));

                             }

                         }
                     }
                });
            }
        });

        TextView tvLogin = (TextView) findViewById(R.id.tv_login);
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText emailText = (EditText) findViewById(R.id.email);
                String emailid = emailText.getText().toString();

                // Carries the typed, untrimmed email to LoginActivity as the "email" extra, then
                // closes this screen.
                Intent intent = new Intent(AccountDetailsActivity.this, LoginActivity.class);
                intent.putExtra("email", emailid);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Replaces the screen title with the organization's "Name"; a parse failure only prints the
     * stack trace and the title stays as it was.
     */
    private void onResultOrganization(String result)
    {
        try {
            JSONObject json = new JSONObject(result);
            String accountName = json.getString("Name");
            TextView titleLabel = (TextView) findViewById(R.id.account_details_label);
            titleLabel.setText(accountName);
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the guest profile "ID" under the GUEST type. This result does not navigate anywhere;
     * only the user profile result moves the flow on.
     */
    private void onResultCreateGuestProfile(String result)
    {
        try {
            JSONObject json = new JSONObject(result);
            String profileId = (String) json.get("ID");
            ProfileId.getInstance(this).write(ProfileId.TYPE.GUEST, profileId);
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * The name fields are fixed placeholder values and the phone, gender and birth date are sent
     * empty; only the email and password come from the form.
     */
    private void onResultRegisterLicense(String result)
    {
        EditText emailText = (EditText) findViewById(R.id.email);
        String firstName = "Anura";
        String lastName = "User";
        String emailId = emailText.getText().toString().trim();
        String phoneNumber = "";
        EditText passwordText = (EditText) findViewById(R.id.password);
        String password = passwordText.getText().toString();
        String gender = "";
        String dateOfBirth = "";
        try {
            JSONObject json = new JSONObject(result);
            String name = (String) json.get("DeviceID");
            String token = (String)json.get("Token");
            Log.d(TAG, "      RegisterLicense returned:");
            // The new device token must be stored before createUser, because onResultCreateUser
            // reads it back from storage for the login call.
            DfxToken.getInstance(this).write(DfxToken.TYPE.DEVICE, token);
            RestClient.getInstance().createUser(firstName, lastName, emailId, phoneNumber, password, gender, dateOfBirth, token);
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the email (trimmed) and password (as typed) from the fields again instead of from
     * member fields, so the values sent are whatever the form shows when the result arrives.
     */
    public void onResultCreateUser(String result) {

        EditText emailText = (EditText) findViewById(R.id.email);
        EditText passwordText = (EditText) findViewById(R.id.password);

        String emailId = emailText.getText().toString().trim();
        String phoneNumber = "";
        String password = passwordText.getText().toString();
        try {
            JSONObject json = new JSONObject(result);
            userId = (String) json.get("ID");
            // If the response has no "ID", the exception skips the login call and the chain stops
            // here.
            RestClient.getInstance().login(emailId, phoneNumber, password, DfxToken.getInstance(this).read(DfxToken.TYPE.DEVICE));
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

    }

    public void onResultLogin(String result) {

        EditText emailText = (EditText) findViewById(R.id.email);
        String emailId = emailText.getText().toString().trim();

        try {
            // The user token is stored, given to DeepFXClient for authorisation, and used for both
            // profile requests, which are sent one after the other without waiting.
            JSONObject json = new JSONObject(result);
            String token = (String) json.get("Token");

            Log.d(TAG, "    Login returned: ");
            DfxToken.getInstance(this).write(DfxToken.TYPE.USER, token);

            DeepFXClient.getInstance().setTokenAuthorisation(token);

            Log.d(TAG, "    Creating user profile");
            RestClient.getInstance().createUserProfile(emailId, token);
            RestClient.getInstance().createGuestProfile(emailId,token);
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Final step of the chain: it clears the keep-screen-on flag set in onCreate, stores the
     * profile ID under the USER type, and hands over to YouActivity.
     */
    public void onResultCreateUserProfile(String result) {

        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            JSONObject json = new JSONObject(result);
            String profileId = (String) json.get("ID");

            ProfileId.getInstance(this).write(ProfileId.TYPE.USER, profileId);

            Intent intent = new Intent(AccountDetailsActivity.this, YouActivity.class);
            intent.putExtra("userId", userId);
            startActivity(intent);
            finish();
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Set in onCreate and cleared in onDestroy, so code that sends to it must check for null once
     * the activity is gone.
     */
    public static Handler handler;

    @Override
    protected void onResume(){
        super.onResume();
        // Registers the crash manager on every resume, not only on the first start.
        checkForCrashes();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler = null;
    }

    /**
     * All three watchers follow the same pattern: hide the error, reset the button, update their
     * own bit in fieldMask, then recompute whether sign-up is allowed.
     */
    private void setup() {
        EditText emailField = (EditText) findViewById(R.id.email);
        final EditText confirmPasswordField = (EditText) findViewById(R.id.cn_password);
        final EditText passwordField = (EditText) findViewById(R.id.password);

        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TextView tvError = (TextView) findViewById(R.id.tv_error);
                tvError.setVisibility(View.INVISIBLE);
                ProgressBar pb = (ProgressBar)findViewById(R.id.progress);
                Button btn = (Button)findViewById(R.id.sign_up);
                pb.setVisibility(View.INVISIBLE);
                btn.setText(getResources().getString(R.string.Sign_Up));

                // Trimming first means an address followed by a trailing space still counts as
                // valid.
                if (patternEmail.matcher(s.toString().trim()).matches()) {

                    fieldMask |= FIELD_EMAIL;
                } else {
                    fieldMask &= (~FIELD_EMAIL);
                }

                String password = passwordField.getText().toString();
                String cnPassword = confirmPasswordField.getText().toString();
                // The mask only checks format and length, so equality of the two password strings
                // is tested separately, as typed and without trimming.
                enableButtonSignUp((fieldMask == FIELD_ALL) && password.equals(cnPassword));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TextView tvError = (TextView) findViewById(R.id.tv_error);
                tvError.setVisibility(View.INVISIBLE);
                ProgressBar pb = (ProgressBar)findViewById(R.id.progress);
                Button btn = (Button)findViewById(R.id.sign_up);
                pb.setVisibility(View.INVISIBLE);
                btn.setText(getResources().getString(R.string.Sign_Up));

                // Passwords need at least five characters; for example, "abcd" clears the bit and
                // "abcde" sets it.
                if (s.length() >= 5) {
                    fieldMask |= FIELD_PASSWORD;
                } else {
                    fieldMask &= (~FIELD_PASSWORD);
                }

                String password = passwordField.getText().toString();
                String cnPassword = confirmPasswordField.getText().toString();

                enableButtonSignUp((fieldMask == FIELD_ALL) && password.equals(cnPassword));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        confirmPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TextView tvError = (TextView) findViewById(R.id.tv_error);
                tvError.setVisibility(View.INVISIBLE);
                ProgressBar pb = (ProgressBar)findViewById(R.id.progress);
                Button btn = (Button)findViewById(R.id.sign_up);
                pb.setVisibility(View.INVISIBLE);
                btn.setText(getResources().getString(R.string.Sign_Up));

                // The confirmation has its own length bit, so a matching pair shorter than five
                // characters still leaves the button disabled.
                if (s.length() >= 5) {
                    fieldMask |= CONFIRM_PASSWORD;
                } else {
                    fieldMask &= (~CONFIRM_PASSWORD);
                }

                String password = passwordField.getText().toString();
                String cnPassword = confirmPasswordField.getText().toString();

                enableButtonSignUp((fieldMask == FIELD_ALL) && password.equals(cnPassword));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @SuppressLint("StringFormatInvalid")
    private void applyFonts() {

        TextView accountTV = (TextView) findViewById(R.id.account_details_label);
        TextView emailLabelTV = (TextView) findViewById(R.id.email_label);
        EditText emailTF = (EditText) findViewById(R.id.email);
        TextView passwordLabelTV = (TextView) findViewById(R.id.password_label);
        EditText passwordTF = (EditText) findViewById(R.id.password);
        TextView cnPasswordLabelTV = (TextView) findViewById(R.id.cnpassword_label);
        EditText cnPasswordTF = (EditText) findViewById(R.id.cn_password);
        Button signUpButton = (Button) findViewById(R.id.sign_up);
        TextView byTappingSignUpLabelTV = (TextView) findViewById(R.id.by_tapping_signup);

        String ToS = getResources().getString(R.string.Terms_of_Use);
        String PP = getResources().getString(R.string.Privacy_Policy);

        // The agreement string contains the placeholders <TERMS_OF_USE> and <PRIVACY_POLICY>,
        // which are replaced with the localized link texts before linking.
        String aggreementText = getResources().getString(R.string.Sign_Up_Agreement).replace("<TERMS_OF_USE>", ToS).replace("<PRIVACY_POLICY>", PP);
        byTappingSignUpLabelTV.setText(aggreementText);

        byTappingSignUpLabelTV.setLinkTextColor(Color.parseColor("#1b62ff"));
        byTappingSignUpLabelTV.setMovementMethod(LinkMovementMethod.getInstance());
        // Each match of the link text becomes a link whose URL is the scheme followed by the
        // matched text, so tapping it sends an ACTION_VIEW intent with scheme "terms" or
        // "privacy".
        Linkify.addLinks(byTappingSignUpLabelTV, Pattern.compile(ToS), "terms:");
        Linkify.addLinks(byTappingSignUpLabelTV, Pattern.compile(PP), "privacy:");
        // Must run after both Linkify calls, because it rewrites the spans they have just added.
        stripUnderlines(byTappingSignUpLabelTV);

        accountTV.setText(getResources().getString(R.string.Sign_Up));
        emailLabelTV.setText(getResources().getString(R.string.Email));
        passwordLabelTV.setText(getResources().getString(R.string.Prompt_Password));
        signUpButton.setText(getResources().getString(R.string.Sign_Up));
        cnPasswordLabelTV.setText(getResources().getString(R.string.Confirm_Password));

        Typer font = Typer.set(this);
        Typeface regularFont = font.getFont("Roboto-Regular.ttf");
        Typeface boldFont = font.getFont("Roboto-Bold.ttf");

        accountTV.setTypeface(regularFont);
        emailLabelTV.setTypeface(regularFont);
        emailTF.setTypeface(regularFont);
        passwordLabelTV.setTypeface(regularFont);
        passwordTF.setTypeface(regularFont);
        byTappingSignUpLabelTV.setTypeface(regularFont);
        signUpButton.setTypeface(boldFont);
        cnPasswordLabelTV.setTypeface(regularFont);
        cnPasswordTF.setTypeface(regularFont);
    }

    // Links created by Linkify use the "terms:" and "privacy:" schemes; open the matching in-app page
    @Override
    public void startActivity(Intent intent) {
        // Every VIEW intent whose scheme is not "terms" opens the privacy page. The explicit
        // intents created here carry no action, so they fall through to super.startActivity.
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
            Log.d(TAG,intent.getScheme());

            if(intent.getScheme().equals("terms")){
                startActivity(new Intent(getApplicationContext(), TOSActivity.class));
            }
            else{
                startActivity(new Intent(getApplicationContext(), PrivacyPolicyActivity.class));
            }
        } else {
            super.startActivity(intent);
        }
    }

    private void enableButtonSignUp(boolean enable)
    {
        Button signUpButton = (Button) findViewById(R.id.sign_up);
        signUpButton.setEnabled(enable);

        // The background marks the state visibly: bg_corner when enabled and bg_dark_grey when
        // disabled.
        Drawable background = enable? getDrawable(R.drawable.bg_corner):getDrawable(R.drawable.bg_dark_grey);

        signUpButton.setBackground(background);
    }

    /**
     * Shows the progress bar in place of the button text and disables the button, so the request
     * chain cannot be started twice while it is running.
     */
    public void onButtonSignUp(View view) {
        ProgressBar pb = (ProgressBar)findViewById(R.id.progress);
        Button btn = (Button)findViewById(R.id.sign_up);
        pb.setVisibility(View.VISIBLE);
        btn.setText("");
        enableButtonSignUp(false);
        closeKeyboard();


        // An enterprise link supplies the license key read in onCreate; otherwise the key bundled
        // in resources is used.
        if(clicked) {
            String licensekey = LICENSE_KEY;
            RestClient.getInstance().registerLicense(device, version, licensekey);
        }
        else{
            String licensekey = getResources().getString(R.string.DEFAULT_LICENSE_KEY);
            RestClient.getInstance().registerLicense(device, version, licensekey);
        }
    }

    /**
     * Works on a SpannableString copy, swapping each URLSpan for a URLSpanNoUnderline with the
     * same URL and range, then sets the copy back on the view.
     */
    private  void stripUnderlines(TextView textView) {
        Spannable s = new SpannableString(textView.getText());
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span: spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            // Flag 0 attaches the new span with default behavior at the exact range the removed
            // span covered.
            s.setSpan(span, start, end, 0);
        }
        textView.setText(s);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() after super makes sure the activity is finished even where the default back
        // handling would not do so.
        finish();
    }

    private void closeKeyboard() {
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void checkForCrashes() {
        CrashManager.register(this);
    }

    public void model() {

        // Produces text such as "maker / model / 9", that is, manufacturer, model and OS release
        // separated by " / ".
        device = String.valueOf(new StringBuilder().append(Build.MANUFACTURER)
                .append(" / ").append(Build.MODEL).append(" / ").append(Build.VERSION.RELEASE));

        version = "1.1.54";
    }
}
