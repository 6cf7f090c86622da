/*
 * Signs a user in and prepares their profiles before opening the measurement screens. Edits to the
 * email and password fields set bits in a shared mask, and that mask gates the sign-in button.
 * Pressing the button sends a license registration. One RestClient listener then dispatches each
 * response by command code to a handler, and that handler sends the next request: login, profile
 * listing, then profile creation if a profile is missing. Tokens and profile IDs are saved through
 * the DfxToken and ProfileId stores between steps, and the last step opens LandingActivity or
 * TrackerActivity depending on camera permission.
 */
package ai.dordevik.nura.activities;

import ai.dordevik.nura.R;
import ai.dordevik.nura.models.DfxToken;
import ai.dordevik.nura.models.Enterprise;
import ai.dordevik.nura.models.ProfileId;
import ai.dordevik.nura.network.DeepFXClient;
import ai.dordevik.nura.network.RestClient;
import ai.dordevik.nura.utils.NetworkReceiver;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elmargomez.typer.Typer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.hockeyapp.android.CrashManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "AnuLoginActivity";

    /**
     * Bit set of the fields that currently pass validation: FIELD_EMAIL is 1 and FIELD_PASSWORD is
     * 2. Sign-in is enabled only when the mask equals FIELD_ALL, which is 1|2 = 3. Each watcher
     * sets or clears only its own bit, so editing one field never changes the other field's state.
     */
    private int fieldMask = 0;
    private int FIELD_EMAIL = 1;
    private int FIELD_PASSWORD = 2;
    private int FIELD_ALL = FIELD_EMAIL|FIELD_PASSWORD;
    /**
     * The reset dialog now open. enableButtonReset finds its button through this field, so the
     * dialog must be assigned and given its content view before that method runs.
     */
    private Dialog resetdlg;
    private Pattern patternEmail;
    /**
     * Read from DfxToken in onCreate and sent with forgot-password requests.
     * onResultRegisterLicense writes a new device token to DfxToken but does not change this
     * field.
     */
    private String deviceToken;
    /**
     * Set from the stored enterprise JSON in onCreate. When clicked is true, sign-in registers
     * with this key; otherwise it uses the DEFAULT_LICENSE_KEY string resource.
     */
    private String LICENSE_KEY;
    private boolean clicked=false;

    private String mode = "";
    /**
     * device and version are filled by model() and passed to every registerLicense call.
     */
    private String device;
    private String version;
    /**
     * Checked only when an IO_EXCEPTION error arrives, to choose between a server-connection
     * message and a no-network message.
     */
    NetworkReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on during sign-in. Each handler that opens the next activity clears
        // this flag first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);

        Log.d(TAG, "    Starting LoginActivity");

        // An optional address passed by the starting intent. Setting it into the field below fires
        // the email watcher, so a valid address sets FIELD_EMAIL straight away.
        String email = getIntent().getStringExtra("email");

        patternEmail = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

        // The order matters. model() fills device and version before any sign-in, setup() attaches
        // the watchers before the email is prefilled, and the button starts disabled while the
        // mask is still 0.
        model();
        setup();
        applyFonts();
        enableButtonSignIn(false);
        networkReceiver = new NetworkReceiver(LoginActivity.this);

        EditText et_email = (EditText) findViewById(R.id.email);

        et_email.setText(email);

        // Saved from an earlier registration, if any. It is sent with the organization lookup and
        // with password resets.
        deviceToken = DfxToken.getInstance(this).read(DfxToken.TYPE.DEVICE);
        String jsonBranch = Enterprise.getInstance(this).read(Enterprise.TYPE.ENTERPRISE);

        // An empty stored string skips parsing and leaves clicked false, so sign-in falls back to
        // the default license key.
        if (!jsonBranch.isEmpty()) {
            try {
                JSONObject obj = new JSONObject(jsonBranch);
                // getBoolean and getString throw when a key is missing or cannot be converted. The
                // catch keeps any value already assigned, so clicked can be true while LICENSE_KEY
                // is still unset.
                clicked = obj.getBoolean("+clicked_branch_link");
                LICENSE_KEY = obj.getString("!licenseKey");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Enterprise case only: the organization name in the reply later replaces the login label
        // through onResultOrganization.
        if (clicked) {
            RestClient.getInstance().getOrganization(deviceToken);
        }

        // One listener routes every response to the handler for its step. Each handler sends the
        // next request, so the sign-in sequence moves forward only through this switch.
        RestClient.getInstance().setListener(new RestClient.Listener()
        {
            @Override
            public void onResult(int command, String response)
            {
                // Command codes as reported by RestClient
                switch (command)
                {
                    // A full sign-in arrives in this order: 705 license registered, 201 logged in,
                    // 402 profiles listed, then 400 or 408 profile created. 700 answers the
                    // organization lookup and 209 the password reset. Any other code is ignored.
                    case 705:
                        onResultRegisterLicense(response);
                        break;
                    case 700:
                        onResultOrganization(response);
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
                    case 209:
                        onResultForgotPassword(response);
                        break;
                }
            }

            @Override
            public void onError(String error, int action)
            {
                // Errors are matched by exact string, and any other string is only logged. The UI
                // work is posted with runOnUiThread so that views are changed on the main thread.
                Log.d(TAG, "REST error: "+ error);
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A reset for an unknown address shows an error dialog. Its button reopens
                        // the reset dialog so the user can correct the address.
                        if (error.equals("ERROR_FORGOT"))
                        {
                            final Dialog dlg = new Dialog(LoginActivity.this);
                            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dlg.setContentView(R.layout.error_dlg);
                            TextView label = (TextView) dlg.findViewById(R.id.tv_text1);
                            label.setText(getResources().getString(R.string.Error_Email_Not_Found));
                            dlg.getWindow().setGravity(Gravity.CENTER);
                            dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                            dlg.show();

                            Button btn_ok = (Button) dlg.findViewById(R.id.btn_tryagain);
                            btn_ok.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    dlg.dismiss();
                                    showResetPass();
                                }
                            });

                        }
                        else if (error.equals("ERROR_LOGIN"))
                        {
                            // Hides the spinner and restores the label that onButtonSignIn
                            // blanked, but leaves the button disabled. Editing a field re-runs the
                            // watchers, which enable the button again once both bits are set.
                            LoginActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressBar progress_sign_in = (ProgressBar) findViewById(R.id.progress);
                                    Button btn_log_in = (Button) findViewById(R.id.btn_sign_in);
                                    progress_sign_in.setVisibility(View.INVISIBLE);
                                    btn_log_in.setText(getResources().getString( R.string.Log_In));
                                    TextView error = (TextView) findViewById(R.id.tv_error);
                                    error.setVisibility(View.VISIBLE);
                                    error.setText(getResources().getString(R.string.Error_Login_Email_Failed));
                                }
                            });

                        }
                        else if (error.equals("ERROR_CREATE"))
                        {
                            LoginActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressBar progress_sign_in = (ProgressBar) findViewById(R.id.progress);
                                    Button btn_log_in = (Button) findViewById(R.id.btn_sign_in);
                                    progress_sign_in.setVisibility(View.INVISIBLE);
                                    btn_log_in.setText(getResources().getString( R.string.Log_In));
                                    TextView error = (TextView) findViewById(R.id.tv_error);
                                    error.setVisibility(View.VISIBLE);
                                    error.setText(getResources().getString(R.string.Error_Sign_Up_Email_Conflict));
                                }
                            });
                        }
                        else if (error.equals("IO_EXCEPTION"))
                        {
                            LoginActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressBar progress_sign_in = (ProgressBar) findViewById(R.id.progress);
                                    Button btn_log_in = (Button) findViewById(R.id.btn_sign_in);
                                    progress_sign_in.setVisibility(View.INVISIBLE);
                                    btn_log_in.setText(getResources().getString( R.string.Log_In));

                                    // The message depends on the device's connectivity when the
                                    // error arrives, not on the request that failed.
                                    if (networkReceiver.isOnline()) {
                                        TextView error = (TextView) findViewById(R.id.tv_error);
                                        error.setVisibility(View.VISIBLE);
                                        error.setText(getResources().getString(R.string.Error_Server_Connection));
                                    } else {
                                        TextView error = (TextView) findViewById(R.id.tv_error);
                                        error.setVisibility(View.VISIBLE);
                                        error.setText(getResources().getString(R.string.Error_Measurement_No_Network));
                                    }
                                }
                            });

                        }
                        else if (error.equals("EXPIRED_LICENSE"))
                        {

                        }
                    }
                });
            }
        });
    }

    /**
     * Second step of sign-in. The Token in the response is saved as the device token, and login is
     * sent with whatever the fields hold now, so edits made while waiting are what gets sent.
     */
    private void onResultRegisterLicense(String jsonData)
    {
        EditText et_email = (EditText) findViewById(R.id.email);
        EditText et_password = (EditText) findViewById(R.id.password);

        // The email is trimmed, matching the validation; the password is sent exactly as typed,
        // spaces included.
        final String email = et_email.getText().toString().trim();
        String password = et_password.getText().toString();

        try {
            JSONObject obj = new JSONObject(jsonData);
            String DeviceID = (String) obj.get("DeviceID");
            String Token = (String) obj.get("Token");

            Log.d(TAG, "      RegisterLicense returned:");

            DfxToken.getInstance(this).write(DfxToken.TYPE.DEVICE, Token);
            RestClient.getInstance().login(email, "", password, Token);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Reply to the organization lookup made in onCreate; only its Name is used, as the heading
     * text.
     */
    private void onResultOrganization(String jsonData)
    {
        try {
            JSONObject obj = new JSONObject(jsonData);
            String Name = obj.getString("Name");

            TextView login_label = (TextView)findViewById(R.id.login_label);
            login_label.setText(Name);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Saves the user token to DfxToken and sets it on DeepFXClient before listing profiles. If the
     * response has no Token, get throws before any of these steps, so nothing is saved and no
     * listing is requested.
     */
    public void onResultLogin(String jsonData) {

        String authToken = "";
        try {
            JSONObject obj = new JSONObject(jsonData);
            authToken = (String) obj.get("Token");

            Log.d(TAG, "    Login returned: ");

            DfxToken.getInstance(this).write(DfxToken.TYPE.USER, authToken);
            DeepFXClient.getInstance().setTokenAuthorisation(authToken);

            RestClient.getInstance().listProfiles(authToken);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onResultListProfiles(String jsonData) {

        try {
            JSONArray results = new JSONArray(jsonData);
            Log.d(TAG, "Profiles "+ jsonData);

            // Only profiles named exactly "user" or "guest" are saved, and other names are
            // ignored. If a name appears twice, the later ID overwrites the earlier one.
            for (int i=0; i < results.length(); i++) {
                JSONObject profile = results.getJSONObject(i);
                String id = (String) profile.get("ID");
                String name = (String) profile.get("Name");

                if (name.equals("user"))
                    ProfileId.getInstance(this).write(ProfileId.TYPE.USER, id);
                else if (name.equals("guest"))
                    ProfileId.getInstance(this).write(ProfileId.TYPE.GUEST, id);

            }

            // The stored IDs are checked even if this response listed nothing, so IDs left over
            // from an earlier run count as present. A missing user profile is created first, a
            // missing guest profile otherwise.
            if(ProfileId.getInstance(this).read(ProfileId.TYPE.USER).isEmpty())
            {
                EditText et_email = (EditText) findViewById(R.id.email);
                final String email = et_email.getText().toString().trim();

                // Each listing leads to at most one creation. After the user profile is created,
                // onResultCreateUserProfile moves straight to the next screen and does not go back
                // to create a missing guest profile.
                RestClient.getInstance().createUserProfile(email, DfxToken.getInstance(this).read(DfxToken.TYPE.USER));
            }
            else if (ProfileId.getInstance(this).read(ProfileId.TYPE.GUEST).isEmpty())
            {
                EditText et_email = (EditText) findViewById(R.id.email);
                final String email = et_email.getText().toString().trim();

                RestClient.getInstance().createGuestProfile(email, DfxToken.getInstance(this).read(DfxToken.TYPE.USER));
            }
            else
            {
                // Both IDs are present, so sign-in is complete.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                // Without camera permission the user goes to LandingActivity; with it, straight to
                // TrackerActivity. NEW_TASK together with CLEAR_TASK starts a fresh task, so Back
                // cannot return to this screen.
                if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                {
                    Intent intent = new Intent(LoginActivity.this, LandingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
                else
                {
                    Log.d(TAG, "We have camera permissions, starting Tracking activity");

                    Intent intent = new Intent(LoginActivity.this, TrackerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Saves the new user profile ID and leaves by the same permission check as the listing path.
     * These intents set no flags, so only finish() removes this screen from the stack.
     */
    public void onResultCreateUserProfile(String jsonData) {

        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            JSONObject obj = new JSONObject(jsonData);
            String ID = (String) obj.get("ID");

            ProfileId.getInstance(this).write(ProfileId.TYPE.USER, ID);

            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            {
                Intent intent = new Intent(LoginActivity.this, LandingActivity.class);
                startActivity(intent);
                finish();
            }
            else
            {
                Log.d(TAG, "We have camera permissions, starting Tracking activity");

                Intent intent = new Intent(LoginActivity.this, TrackerActivity.class);
                startActivity(intent);
                finish();
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Same as onResultCreateUserProfile, but saves the ID as the guest profile.
     */
    private void onResultCreateGuestProfile(String jsonData)
    {
        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            JSONObject obj = new JSONObject(jsonData);
            String ID = (String) obj.get("ID");

            ProfileId.getInstance(this).write(ProfileId.TYPE.GUEST, ID);

            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            {
                Intent intent = new Intent(LoginActivity.this, LandingActivity.class);
                startActivity(intent);
                finish();
            }
            else
            {
                Log.d(TAG, "We have camera permissions, starting Tracking activity");

                Intent intent = new Intent(LoginActivity.this, TrackerActivity.class);
                startActivity(intent);
                finish();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * The response only has to parse as a JSON object; the success dialog is shown whatever fields
     * it holds. A reply that does not parse shows nothing.
     */
    private void onResultForgotPassword(String jsonData) {

        try {
            JSONObject obj = new JSONObject(jsonData);
            Log.d("Response", obj.toString());

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    final Dialog dlg = new Dialog(LoginActivity.this);
                    dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dlg.setContentView(R.layout.sucees_dlg);
                    TextView label = (TextView) dlg.findViewById(R.id.tv_text1);

                    label.setText(getResources().getString(R.string.Message_Reset_Password_Success));
                    dlg.getWindow().setGravity(Gravity.CENTER);
                    dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                    dlg.show();

                    Button btn_ok = (Button) dlg.findViewById(R.id.btn_ok);
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dlg.dismiss();
                        }
                    });

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // CrashManager.register runs on every resume, not only on the first launch.
        checkForCrashes();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Both watchers recompute their bit on each change and hide any error message shown earlier,
     * so typing clears a stale failure.
     */
    private void setup()
    {
        EditText et_email = (EditText) findViewById(R.id.email);
        et_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TextView error = (TextView) findViewById(R.id.tv_error);
                error.setVisibility(View.INVISIBLE);

                // The ends are trimmed before matching, as sign-in trims them, so a stray space
                // at either end does not fail validation.
                String value = s.toString().trim();
                if (patternEmail.matcher(value).matches())
                    fieldMask |= FIELD_EMAIL;
                else
                    fieldMask &= ~FIELD_EMAIL;

                enableButtonSignIn(fieldMask == FIELD_ALL);
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        EditText et_password = (EditText) findViewById(R.id.password);
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TextView error = (TextView) findViewById(R.id.tv_error);
                error.setVisibility(View.INVISIBLE);

                // Any password edit also undoes the pending look set by onButtonSignIn: the
                // spinner is hidden and the button label comes back.
                ProgressBar progress_sign_in = (ProgressBar) findViewById(R.id.progress);
                Button btn_log_in = (Button) findViewById(R.id.btn_sign_in);
                progress_sign_in.setVisibility(View.INVISIBLE);
                btn_log_in.setText(getResources().getString(R.string.Log_In));

                // A password needs at least five characters. For example, "abcde" (length 5) sets
                // the bit, while "abcd" (length 4) clears it.
                int length = s.length();
                if (length > 4)
                    fieldMask |= FIELD_PASSWORD;
                else
                    fieldMask &= ~FIELD_PASSWORD;

                enableButtonSignIn(fieldMask == FIELD_ALL);
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Texts come from string resources, so they follow the device locale. The sign-in label set
     * here is the same one the error branches restore.
     */
    private void applyFonts()
    {
        TextView login_label = (TextView)findViewById(R.id.login_label);
        TextView email_label = (TextView)findViewById(R.id.email_label);
        EditText email = (EditText)findViewById(R.id.email);
        TextView password_label = (TextView)findViewById(R.id.password_label);
        EditText password = (EditText)findViewById(R.id.password);
        Button btn_sign_in = (Button)findViewById(R.id.btn_sign_in);
        Button btn_i_forgot_my_password = (Button)findViewById(R.id.btn_i_forgot_my_password);

        login_label.setText( getResources().getString(R.string.Log_In));
        email_label.setText( getResources().getString(R.string.Email));
        password_label.setText( getResources().getString(R.string.Password));
        btn_sign_in.setText( getResources().getString(R.string.Log_In));
        btn_i_forgot_my_password.setText(getResources().getString(R.string.Forgot_Password));

        login_label.setTypeface(Typer.set(this).getFont("Roboto-Regular.ttf"));
        email_label.setTypeface(Typer.set(this).getFont("Roboto-Regular.ttf"));
        email.setTypeface(Typer.set(this).getFont("Roboto-Regular.ttf"));
        password_label.setTypeface(Typer.set(this).getFont("Roboto-Regular.ttf"));
        password.setTypeface(Typer.set(this).getFont("Roboto-Regular.ttf"));
        btn_sign_in.setTypeface(Typer.set(this).getFont("Roboto-Bold.ttf"));
        btn_i_forgot_my_password.setTypeface(Typer.set(this).getFont("Roboto-Light.ttf"));
    }

    /**
     * The background follows the state: bg_corner when enabled, bg_dark_grey when disabled.
     */
    private void enableButtonSignIn(boolean value)
    {
        Button btn_sign_in = (Button) findViewById(R.id.btn_sign_in);
        btn_sign_in.setEnabled(value);
        btn_sign_in.setBackground(getDrawable(value ? R.drawable.bg_corner : R.drawable.bg_dark_grey));
    }

    /**
     * Starts the sequence. The spinner replaces the button text, a license registration is sent
     * with the enterprise key or the default key, and the button is disabled so a second tap
     * cannot send another request while this one is pending.
     */
    public void onButtonSignIn(View view)
    {
        closeKeyboard();

        ProgressBar progress_sign_in = (ProgressBar) findViewById(R.id.progress);
        Button btn_log_in = (Button)   findViewById(R.id.btn_sign_in);
        progress_sign_in.setVisibility(View.VISIBLE);
        btn_log_in.setText("");

        // device and version come from model(), which onCreate runs before any click can reach
        // here.
        if(clicked)
            RestClient.getInstance().registerLicense(device, version, LICENSE_KEY);
        else
            RestClient.getInstance().registerLicense(device, version, getResources().getString(R.string.DEFAULT_LICENSE_KEY));

        enableButtonSignIn(false);
    }

    public void onButtonForgotPassword(View view) { showResetPass(); }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    /**
     * When no view has focus there is no window token to use, so nothing is hidden.
     */
    private void closeKeyboard()
    {
        View view = this.getCurrentFocus();
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(LoginActivity.this.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Builds a new dialog on each call and stores it in resetdlg before enableButtonReset runs,
     * because that method reads the button from resetdlg.
     */
    public void showResetPass() {

        EditText et_email = (EditText) findViewById(R.id.email);
        String input = et_email.getText().toString();

        resetdlg = new Dialog(this);
        resetdlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        resetdlg.setContentView(R.layout.forgot_password_dlg);
        resetdlg.getWindow().setGravity(Gravity.CENTER);
        resetdlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        resetdlg.show();

        final EditText et_reset = (EditText) resetdlg.findViewById(R.id.et_reset);
        Button btn_reset = (Button) resetdlg.findViewById(R.id.btn_reset);

        Matcher matcherEmail = patternEmail.matcher(input);
        et_reset.setHint(getResources().getString(R.string.Email));

        if (!input.isEmpty() && matcherEmail.find()) {
            et_reset.setText(input);
            enableButtonReset(true);
        }
        else
            enableButtonReset(false);

        // Unlike the login watcher, the ends are not trimmed here, so an address containing a space
        // disables reset.
        et_reset.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (patternEmail.matcher(s).matches())
                    enableButtonReset(true);
                else
                    enableButtonReset(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The address is sent untrimmed, with the device token read in onCreate. The
                // dialog closes at once, and the outcome arrives later as code 209 or as
                // ERROR_FORGOT.
                String input = et_reset.getText().toString();

                RestClient.getInstance().forgotPassword(deviceToken, input, null);
                resetdlg.dismiss();

            }
        });


        Button btn_cancel = (Button) resetdlg.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetdlg.dismiss();
            }
        });
    }


    private void checkForCrashes()
    {
        CrashManager.register(this);
    }

    /**
     * Works only while resetdlg holds a dialog that contains a btn_reset view. When enabled, the
     * text uses a fixed opaque color literal; when disabled, the platform's darker grey.
     */
    private void enableButtonReset(boolean value) {
        Button reset_password = (Button) resetdlg.findViewById(R.id.btn_reset);
        reset_password.setEnabled(value);
        reset_password.setTextColor(value ? 0xFF1B62FF : getColor(android.R.color.darker_gray));

    }

    /**
     * Builds the device description from three Build values joined by " / ", in the order maker,
     * model, OS release.
     */
    public void model()
    {
        StringBuilder build = new StringBuilder();
        build.append(Build.MANUFACTURER)
                .append(" / ")
                .append(Build.MODEL)
                .append(" / ")
                .append(Build.VERSION.RELEASE);
        device = String.valueOf(build);
        // Sent unchanged as the app version on each license registration.
        version = "1.1.54";
    }
}
