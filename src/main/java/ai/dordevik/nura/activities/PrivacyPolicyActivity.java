/*
 * Shows the privacy policy in a full-screen WebView with JavaScript enabled. It picks a
 * Chinese-language page when the default locale's country is "CN" and the general page otherwise.
 * Both branches install the same WebViewClient, which funnels the newer error callback into the
 * older one, where load errors are ignored.
 */
package ai.dordevik.nura.activities;

import ai.dordevik.nura.R;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

public class PrivacyPolicyActivity extends AppCompatActivity {

    private static final String TAG = "AnuPrivacyActivity";
    private WebView webViewWV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout is replaced a few steps later by setContentView(webViewWV), so the WebView
        // created in code is what the user sees.
        setContentView(R.layout.activity_privacy_policy);

        webViewWV = new WebView(this);
        webViewWV.getSettings().setJavaScriptEnabled(true);
        Locale mycountryLocale = Locale.getDefault();
        // getCountry returns the region code, e.g. "CN" for a zh_CN default locale; a
        // language-only locale gives an empty string and takes the else branch.
        String countryLocale = mycountryLocale.getCountry();
        Log.d(TAG, "coutryLocale" + countryLocale);

        if (countryLocale.equals("CN")) {
            // With a WebViewClient set, links clicked in the page load inside this WebView rather
            // than being handed to another app.
            webViewWV.setWebViewClient(new WebViewClient() {
                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onReceivedError(final WebView view, final WebResourceRequest req, final WebResourceError rerr) {
                    // Redirect to the deprecated method so all SDK versions are handled the same way
                    onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Load errors are ignored
                }
            });


            webViewWV.loadUrl("https://www.vitals-app.example/privacy.zh.html");
            setContentView(webViewWV);
        } else {
            webViewWV.setWebViewClient(new WebViewClient() {
                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onReceivedError(final WebView view, final WebResourceRequest req, final WebResourceError rerr) {
                    // Redirect to the deprecated method so all SDK versions are handled the same way
                    onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Load errors are ignored
                }
            });


            webViewWV.loadUrl("https://www.vitals-app.example/privacy.html");
            setContentView(webViewWV);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the transition override after it sets
        // the slide-in and fade-out animation for that exit.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.fade_out);
        finish();
    }

}
