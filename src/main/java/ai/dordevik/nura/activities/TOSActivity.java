/*
 * Shows the terms of service in a WebView created in code. The page chosen depends on the default
 * locale's country: a Chinese-language page when it is "CN", the default page otherwise. The
 * WebView replaces the inflated layout as the content view. Load errors are swallowed by a
 * WebViewClient whose API 23 error callback forwards to the older, empty one.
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

public class TOSActivity extends AppCompatActivity  {

    private static final String TAG = "AnuTOSActivity";

    private WebView webViewWV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout is shown only until setContentView below replaces it with the WebView.
        setContentView(R.layout.activity_tos);

        webViewWV = new WebView (this);
        webViewWV.getSettings().setJavaScriptEnabled(true);


        // getCountry returns the region code, not the language, so a device set to English with
        // region CN still gets the Chinese page.
        String countryLocale = Locale.getDefault().getCountry();
        Log.d(TAG, "coutryLocale" + countryLocale);
        if (countryLocale.equals("CN"))
        {
            webViewWV.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Load errors are ignored
                }

                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                    // Forwards the newer callback's fields into the older overload, so errors on
                    // every API level end in the same empty handler.
                    onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                }
            });

            webViewWV.loadUrl("https://www.company.example/terms.zh.html");
            setContentView(webViewWV);
        }
        else {

            webViewWV.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Load errors are ignored
                }

                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                    onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                }
            });

            webViewWV.loadUrl("https://www.company.example/terms.html");
            setContentView(webViewWV);

        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Called after the default back handling so the exit uses the slide-from-left animation.
        overridePendingTransition(R.anim.slide_from_left,R.anim.fade_out);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
