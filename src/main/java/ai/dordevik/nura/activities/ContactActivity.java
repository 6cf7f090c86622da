/*
 * Shows a fixed contact web page in a WebView, with a spinner until the first page finishes. The
 * inner client hides the WebView when the first page starts and shows it whenever a page finishes,
 * using ShowOrHideWebViewInitialUse to mark the first load done.
 */
package ai.dordevik.nura.activities;

import ai.dordevik.nura.R;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class ContactActivity extends AppCompatActivity {
    private static final String TAG = "AnuContactActivity";

    private WebView webViewWV;
    String ShowOrHideWebViewInitialUse = "show";
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        webViewWV =findViewById(R.id.webView);

        progressBar= findViewById(R.id.progress_circular);
        progressBar.setVisibility(View.VISIBLE);

        webViewWV.setWebViewClient(new ContactActivity.CustomWebViewClient());
        webViewWV.getSettings().setJavaScriptEnabled(true);
        // JavaScript and DOM storage are enabled for the loaded page.
        webViewWV.getSettings().setDomStorageEnabled(true);

        webViewWV.loadUrl("https://www.vendor.example/contact");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back navigation uses the slide_from_left and fade_out transition before finishing.
        overridePendingTransition(R.anim.slide_from_left, R.anim.fade_out);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // if first time showing then hide it.
            if (ShowOrHideWebViewInitialUse.equals("show"))
                view.setVisibility(WebView.INVISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Once this is hide, onPageStarted no longer hides the view for later navigations.
            ShowOrHideWebViewInitialUse = "hide"; //for first time use
            progressBar.setVisibility(View.GONE); //hide progress bar
            view.setVisibility(WebView.VISIBLE); //then show webview

            super.onPageFinished(view, url);

        }
    }
}
