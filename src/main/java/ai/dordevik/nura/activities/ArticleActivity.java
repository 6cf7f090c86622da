/*
 * Shows one of three preset web articles chosen by the article extra, with a spinner until the
 * first page finishes loading. CustomWebViewClient hides the WebView when the first load starts
 * and, when a page finishes, hides the spinner and shows the WebView; the
 * ShowOrHideWebViewInitialUse string records that the first load is done.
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

public class ArticleActivity extends AppCompatActivity{

    private static final String TAG = "ArticleActivity";
    private WebView webViewWV;
    /**
     * Starts as show and becomes hide after the first finished page, so later navigations inside
     * the WebView are not hidden.
     */
    String ShowOrHideWebViewInitialUse = "show";
    private ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_activty);

        webViewWV = findViewById(R.id.webView);

        progressBar= findViewById(R.id.progress_circular);
        progressBar.setVisibility(View.VISIBLE);

        // Setting a client keeps link navigation inside this WebView and sends load events to the
        // handlers below.
        webViewWV.setWebViewClient(new ArticleActivity.CustomWebViewClient());
        webViewWV.getSettings().setJavaScriptEnabled(true);
        webViewWV.getSettings().setDomStorageEnabled(true);
        String article = getIntent().getStringExtra("article");

        // A null extra or any value other than article1 to article3 loads nothing, so the spinner
        // stays visible and no page appears.
        if(article != null){
            if(article.equals("article1")) {
                webViewWV.loadUrl("https://www.mayoclinic.org/healthy-lifestyle/fitness/expert-answers/heart-rate/faq-20057979");
            }else if(article.equals("article2")) {
                webViewWV.loadUrl("https://www.heart.org/en/healthy-living/fitness/fitness-basics/target-heart-rates");
            }else if(article.equals("article3")){
                webViewWV.loadUrl("https://www.heart.org/en/health-topics/high-blood-pressure/the-facts-about-high-blood-pressure/all-about-heart-rate-pulse");
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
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
            ShowOrHideWebViewInitialUse = "hide"; //for first time use
            progressBar.setVisibility(View.GONE); //hide progress bar
            view.setVisibility(WebView.VISIBLE); //then show webview

            super.onPageFinished(view, url);

        }
    }
}
