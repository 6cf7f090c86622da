/*
 * Shows the sign-up and log-in landing screen and sends each button to a registration or login
 * activity. onCreate picks a background by device country, then applyFonts binds the views, and
 * only after that are the click listeners attached to those fields. Link data saved in the
 * MyPreferences store is read once into clicked and LOGIN_TYPE, and decides whether the
 * phone-based screens are used. Back navigation depends on the flag extra, which can open
 * TrackerActivity instead of the previous screen.
 */
package ai.dordevik.nura.activities;

import ai.dordevik.nura.R;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmargomez.typer.Typer;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Account_dialog extends AppCompatActivity {
    private static final String TAG = "AnuAccount_dialog";
    private Button btnSignUp, btnLogin;
    private TextView text_history_tag;
    private TextView tv_privacypolicy;
    private TextView tv_tos;
    /**
     * Both stay at their defaults, false and empty, unless the saved branchData JSON parses; with
     * those defaults each button opens its non-phone screen.
     */
    private Boolean clicked = false;
    private String LOGIN_TYPE = "";
    /**
     * Flag extra from the launching intent; it is null when the extra is absent, which
     * onBackPressed treats as a non-match.
     */
    private String checkFlag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_dialog);
        Log.d(TAG, "Starting Account_dialog Activity");

        checkFlag = getIntent().getStringExtra("flag");

        // Only a default locale whose country code is CN gets the chinese_logo background; any
        // other country, including an empty one, gets anura_logo.
        if(Locale.getDefault().getCountry().equals("CN")){
            RelativeLayout relativeLayout = findViewById(R.id.rl_container);
            relativeLayout.setBackground(getResources().getDrawable(R.drawable.chinese_logo, null));
        } else {
            RelativeLayout relativeLayout = findViewById(R.id.rl_container);
            relativeLayout.setBackground(getResources().getDrawable(R.drawable.anura_logo, null));
        }

        // Must run before the listeners below, because it is what assigns btnSignUp, btnLogin,
        // tv_privacypolicy and tv_tos.
        applyFonts();

        SharedPreferences prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        String data = prefs.getString("branchData","");
        if(!data.isEmpty()){
            try {
                JSONObject jsonObject = new JSONObject(data);
                // Keys are read in order, so a failure part way keeps earlier values: if the
                // boolean parses as true but !loginType is missing, clicked is true, LOGIN_TYPE
                // stays empty, and both buttons take the non-phone route.
                clicked = jsonObject.getBoolean("+clicked_branch_link");
                LOGIN_TYPE = jsonObject.getString("!loginType");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Phone screens are chosen only when clicked is true and LOGIN_TYPE lowercases to
                // phone, so "Phone" also matches; every other case opens AccountDetailsActivity.
                if(clicked){
                    if(LOGIN_TYPE.toLowerCase().equals("phone")){
                        Intent intent = new Intent(Account_dialog.this, CreateuserActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(Account_dialog.this, AccountDetailsActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(Account_dialog.this, AccountDetailsActivity.class);
                    startActivity(intent);
                }
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as sign-up: clicked with a phone login type opens LoginPhoneActivity,
                // and anything else opens LoginActivity.
                if(clicked){
                    if(LOGIN_TYPE.toLowerCase().equals("phone")){
                        Intent intent = new Intent(Account_dialog.this, LoginPhoneActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(Account_dialog.this, LoginActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(Account_dialog.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        tv_privacypolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), PrivacyPolicyActivity.class));
            }
        });

        tv_tos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), TOSActivity.class));
            }
        });

    }

    @Override
    public void onBackPressed() {
        // The literal is the receiver, so a null checkFlag just fails the test; on a match
        // TrackerActivity is started explicitly rather than using the back stack.
        if("TrackerActivity".equals(checkFlag)) {
            startActivity(new Intent(getApplicationContext(), TrackerActivity.class));
            finish();
        }else{
            super.onBackPressed();
            finish();
        }
    }

    /**
     * This method finds the views and applies their fonts and texts
     */
    private void applyFonts(){
        btnSignUp = findViewById(R.id.btn_sign_up);
        btnLogin = findViewById(R.id.btn_login);
        text_history_tag = findViewById(R.id.text_history_tag);
        tv_privacypolicy = findViewById(R.id.tv_privacypolicy);
        tv_tos = findViewById(R.id.tv_tos);

        // Every view gets the same Roboto-Regular.ttf typeface through its own Typer.set(this)
        // call.
        btnSignUp.setTypeface(Typer.set(this).getFont("Roboto-Regular.ttf"));
        btnLogin.setTypeface(Typer.set(this).getFont("Roboto-Regular.ttf"));
        text_history_tag.setTypeface(Typer.set(this).getFont("Roboto-Regular.ttf"));
        tv_privacypolicy.setTypeface(Typer.set(this).getFont("Roboto-Regular.ttf"));
        tv_tos.setTypeface(Typer.set(this).getFont("Roboto-Regular.ttf"));

        btnSignUp.setText(getResources().getString(R.string.Sign_Up));
        btnLogin.setText(getResources().getString(R.string.Log_In));
        text_history_tag.setText(getResources().getString(R.string.Message_Login_Landing));
        tv_privacypolicy.setText(getResources().getString(R.string.Privacy_Policy));
        tv_tos.setText(getResources().getString(R.string.Terms_of_Use));
    }
}
