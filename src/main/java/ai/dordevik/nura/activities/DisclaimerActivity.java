/*
 * Shows a disclaimer screen whose localized agreement sentence turns the terms and privacy titles
 * into tappable links, and controls entry into the tracker screen. Continue goes ahead only when
 * the network receiver reports online and the device token read at creation is non-empty.
 * Otherwise a self-dismissing error dialog appears. With camera permission already held, it sets
 * the shared client's authorization token and starts TrackerActivity as a fresh task. Without it,
 * the system prompt runs and onRequestPermissionsResult repeats that same step. Link taps come
 * back as view intents through the overridden startActivity, which reroutes them by scheme.
 */
package ai.dordevik.nura.activities;

import ai.dordevik.nura.R;
import ai.dordevik.nura.models.DfxToken;
import ai.dordevik.nura.network.DeepFXClient;
import ai.dordevik.nura.utils.FontManager;
import ai.dordevik.nura.utils.NetworkReceiver;
import ai.dordevik.nura.utils.URLSpanNoUnderline;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmargomez.typer.Typer;

import java.util.Locale;
import java.util.regex.Pattern;

import net.hockeyapp.android.CrashManager;

public class DisclaimerActivity extends AppCompatActivity {

    private final String TAG = "DisclaimerActivity";
    /**
     * Read once in onCreate, so a device token stored later is not seen until the activity is
     * recreated; an empty value always sends Continue to the error dialog.
     */
    private String deviceToken;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult never compares against
     * it and inspects only the first grant result.
     */
    final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    /**
     * Created in onCreate and queried twice per failed Continue: once in onButtonContinue and
     * again inside showDialog to pick the message.
     */
    private NetworkReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_disclaimer);

        networkReceiver = new NetworkReceiver(DisclaimerActivity.this);
        // Only the country part of the default locale matters: "CN" selects one background
        // drawable, and any other value, including an empty country, selects the other.
        String country = Locale.getDefault().getCountry();
        deviceToken = DfxToken.getInstance(DisclaimerActivity.this).read(DfxToken.TYPE.DEVICE);

        if(country.equals("CN")) {
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_container);
            relativeLayout.setBackground(getResources().getDrawable(R.drawable.chinese_logo, null));
        }
        else {
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_container);
            relativeLayout.setBackground(getResources().getDrawable(R.drawable.anura_logo, null));
        }
        // Must run after setContentView, since it looks up views by id in that layout.
        applyFonts();

    }

    public void onButtonCancel(View view)
    {
        super.onBackPressed();
        finish();
    }

    public void onButtonContinue(View view)
    {
        Log.d(TAG, "Disclaimer, onButtonContinue!");
        // Both conditions must hold. Offline or an empty device token both end in showDialog,
        // which tells them apart only by connectivity, so an empty token while online shows the
        // server-connection message.
        if(networkReceiver.isOnline() && !deviceToken.isEmpty()){
            // Request Camera permission
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {Manifest.permission.CAMERA};
                // Show permission request popup
                ActivityCompat.requestPermissions(this, permissions, MY_PERMISSIONS_REQUEST_CAMERA);
            } else  {
                // A stored user token takes precedence and the device token is the fallback; the
                // same choice is repeated in onRequestPermissionsResult so both paths authorize
                // the shared client identically.
                if (!DfxToken.getInstance(this).read(DfxToken.TYPE.USER).isEmpty()) {
                    DeepFXClient.getInstance().setTokenAuthorisation(DfxToken.getInstance(this).read(DfxToken.TYPE.USER));
                } else {
                    DeepFXClient.getInstance().setTokenAuthorisation(DfxToken.getInstance(this).read(DfxToken.TYPE.DEVICE));
                }
                Log.d(TAG, "Permission was granted!");
                Intent intent = new Intent(this, TrackerActivity.class);
                // CLEAR_TASK together with NEW_TASK removes this activity and everything beneath
                // it, making TrackerActivity the task root, so back from the tracker cannot return
                // here.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }else{
            showDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers crash reporting on every resume, not only on first creation.
        checkForCrashes();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            Log.d(TAG, "Camera permission granted!");
            if (!DfxToken.getInstance(this).read(DfxToken.TYPE.USER).isEmpty()) {
                DeepFXClient.getInstance().setTokenAuthorisation(DfxToken.getInstance(this).read(DfxToken.TYPE.USER));
            } else {
                DeepFXClient.getInstance().setTokenAuthorisation(DfxToken.getInstance(this).read(DfxToken.TYPE.DEVICE));
            }
            // Permission was granted
            Intent intent = new Intent(this, TrackerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            Log.d(TAG, "Camera permission denied!");
        }
    }

    @SuppressLint("StringFormatInvalid")
    private void applyFonts() {
        TextView disclaimer = (TextView) findViewById(R.id.disclaimer_text);
        TextView readTOS = (TextView) findViewById(R.id.read_terms_conditions_text);
        Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
        Button buttonContinue = (Button) findViewById(R.id.buttonDisclaimerContinue);

        new FontManager(this);

        String TOS = getResources().getString(R.string.Terms_of_Use);
        String PrivacyPolicy = getResources().getString(R.string.Privacy_Policy);
        // Localise the hyperlinks
        String agreement = getResources().getString(R.string.Disclaimer_Agreement);
        // The localized agreement sentence holds two literal placeholders; each is replaced with
        // its localized title so the link patterns below can find those titles in the displayed
        // text.
        readTOS.setText(agreement.replace("<TERMS_OF_USE>", TOS).replace("<PRIVACY_POLICY>",PrivacyPolicy));
        readTOS.setLinkTextColor(Color.parseColor("#1b62ff"));
        readTOS.setMovementMethod(LinkMovementMethod.getInstance());
        // Linkify prefixes each match with the given scheme, so a title T becomes the URL
        // "terms:T"; tapping it sends a view intent with scheme "terms", which the startActivity
        // override catches.
        Pattern pattern = Pattern.compile(TOS); // Use custom scheme for Terms of Use (TOS)
        Linkify.addLinks(readTOS, pattern, "terms:"); // set custom scheme

        Pattern pattern2 = Pattern.compile(PrivacyPolicy); // Use custom scheme for Privacy Policy
        Linkify.addLinks(readTOS, pattern2, "privacy:"); // set custom scheme
        // Must follow both addLinks calls, because it only rewrites URLSpans already present on
        // the text.
        stripUnderlines(readTOS); // Remove hyperlink underlines

        // Disclaimer Cancel
        buttonCancel.setText(getResources().getString(R.string.Cancel));
        // Disclaimer Continue
        buttonContinue.setText(getResources().getString(R.string.Continue));

        disclaimer.setTypeface(Typer.set(this).getFont("Roboto-Regular.ttf"));
        readTOS.setTypeface(Typer.set(this).getFont("Roboto-Regular.ttf"));
        buttonCancel.setTypeface(Typer.set(this).getFont("Roboto-Regular.ttf"));
        buttonContinue.setTypeface(Typer.set(this).getFont("Roboto-Bold.ttf"));
    }

    /**
     * Copies the current text into a SpannableString and swaps every URLSpan for a
     * URLSpanNoUnderline with the same URL, start and end, then sets the copy back; text without
     * links is set back unchanged.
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

    @Override
    public void startActivity(Intent intent) {
        // Only view intents, which link taps produce, are intercepted; every other intent goes
        // straight to the framework.
        if(TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)){
            String scheme = intent.getScheme();
            // Any view intent whose scheme is not "terms" opens the privacy screen, so this else
            // branch is what handles the "privacy:" links.
            if(scheme.equals("terms")){
                // Link to Terms Of Use
                Intent gotoTOS = new Intent(this.getApplicationContext(), TOSActivity.class);
                // The new explicit intent carries no action, so this nested call falls through to
                // super.startActivity instead of looping back here.
                this.startActivity(gotoTOS);
            }else{
                // Link to Privacy Policy
                Intent gotoPrivacy = new Intent(this.getApplicationContext(), PrivacyPolicyActivity.class);
                this.startActivity(gotoPrivacy);
            }
        }else{
            super.startActivity(intent);
        }
    }

    private void checkForCrashes() {
        CrashManager.register(this);
    }

    private void showDialog() {
        // Dialog creation and the no-argument Handler, which binds to the current thread's looper,
        // both run on the main thread this way.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Connectivity is checked again here. Online means the token check failed, so the
                // server-connection message is shown; offline shows the no-network message and
                // also sets a window animation.
                if(networkReceiver.isOnline()) {
                    final Dialog dlgNoInternet = new Dialog(DisclaimerActivity.this);
                    dlgNoInternet.setContentView(R.layout.no_internet_dialog);
                    // Neither back nor outside taps close it; within this method the delayed
                    // runnable is the only dismissal path.
                    dlgNoInternet.setCancelable(false);
                    dlgNoInternet.setCanceledOnTouchOutside(false);

                    TextView tvNetwork = (TextView) dlgNoInternet.findViewById(R.id.tv_network);
                    tvNetwork.setText(getResources().getString(R.string.Error_Server_Connection));

                    dlgNoInternet.show();

                    final Handler handler = new Handler();
                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            if(dlgNoInternet.isShowing())
                                dlgNoInternet.dismiss();
                        }
                    };

                    dlgNoInternet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Removing the pending runnable on dismissal keeps it from running
                            // after the dialog is already gone.
                            handler.removeCallbacks(runnable);
                        }
                    });

                    // The dialog closes itself after 3000 ms.
                    handler.postDelayed(runnable, 3000);
                }else{
                    final Dialog dlgNoInternet = new Dialog(DisclaimerActivity.this);
                    dlgNoInternet.setContentView(R.layout.no_internet_dialog);
                    dlgNoInternet.setCancelable(false);
                    dlgNoInternet.setCanceledOnTouchOutside(false);

                    TextView tvNetwork = (TextView) dlgNoInternet.findViewById(R.id.tv_network);
                    tvNetwork.setText(getResources().getString(R.string.Error_Measurement_No_Network));

                    dlgNoInternet.getWindow().getAttributes().windowAnimations = R.style.animDialog;
                    dlgNoInternet.show();

                    final Handler handler = new Handler();
                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            if(dlgNoInternet.isShowing())
                                dlgNoInternet.dismiss();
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
