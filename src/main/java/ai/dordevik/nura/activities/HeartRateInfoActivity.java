/*
 * Shows three heart-rate bands, each with a tappable header and a message, and opens with the band
 * that matches the heartRate extra. Each message is HTML resource text flattened to plain text.
 * Its three article placeholders are replaced by localized titles, which are then linked with
 * custom schemes. Tapping a header changes the selected band. Tapping an article link produces a
 * view intent that the overridden startActivity catches, and it opens ArticleActivity with the
 * scheme as the "article" extra.
 */
package ai.dordevik.nura.activities;

import ai.dordevik.nura.R;
import ai.dordevik.nura.utils.URLSpanNoUnderline;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Pattern;

public class HeartRateInfoActivity extends AppCompatActivity {
    private final String TAG = "HeartRateInfoActivity";
    /**
     * Heart rate taken from the launching intent; when the extra is absent it defaults to 0, which
     * falls into the lowest band.
     */
    private int HeartRate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_rate_info);

        // Get Heart Rate
        Intent intent = getIntent();
        HeartRate = intent.getIntExtra("heartRate", 0);

        final TextView textView1 = (TextView) findViewById(R.id.textView);
        final TextView textView2 = (TextView) findViewById(R.id.textView2);
        TextView textView3 = (TextView) findViewById(R.id.textView3);
        TextView textView4 = (TextView) findViewById(R.id.textView4);
        TextView textView5 = (TextView) findViewById(R.id.textView5);
        TextView textView6 = (TextView) findViewById(R.id.textView6);
        final TextView tv_State = (TextView) findViewById(R.id.tv_State);

        // Title State
        TextView tv_state_lbl = (TextView) findViewById(R.id.tv_State_lbl);
        String title = getResources().getString(R.string.State);
        tv_state_lbl.setText(title);

        // Titles keep any HTML styling because they are set on tv_State as Spanned, unlike the
        // messages below.
        final Spanned state1 = Html.fromHtml(getString(R.string.Title_HR_Info_1));
        final Spanned state2 = Html.fromHtml(getString(R.string.Title_HR_Info_2));
        final Spanned state3 = Html.fromHtml(getString(R.string.Title_HR_Info_3));

        Spanned spanned_msg_hr_info1 = Html.fromHtml(getResources().getString(R.string.Message_HR_Info_1_Android));
        Spanned spanned_msg_hr_info2 = Html.fromHtml(getResources().getString(R.string.Message_HR_Info_2_Android));
        Spanned spanned_msg_hr_info3 = Html.fromHtml(getResources().getString(R.string.Message_HR_Info_3_Android));

        final String article1 = getResources().getString(R.string.HR_Article1_Title);
        final String article2 = getResources().getString(R.string.HR_Article2_Title);
        final String article3 = getResources().getString(R.string.HR_Article3_Title);

        // toString drops the styling Html.fromHtml produced, leaving plain text, so the
        // placeholder replacements and the Linkify spans work on a simple string.
        String msg_hr_info1 = spanned_msg_hr_info1.toString();
        // Every message gets all three placeholders replaced, so any message may link any of the
        // three articles.
        textView2.setText(msg_hr_info1.replace("[ARTICLE_1]", article1).replace("[ARTICLE_2]",article2).replace("[ARTICLE_3]", article3));
        textView2.setLinkTextColor(Color.parseColor("#1b62ff"));
        textView2.setMovementMethod(LinkMovementMethod.getInstance());
        // Pattern.quote makes the title match literally even if a translation contains regex
        // characters; each match becomes the URL "article1:" followed by the title.
        Pattern pattern_article1 = Pattern.compile(Pattern.quote(article1)); // Use custom scheme for Article 1
        Linkify.addLinks(textView2, pattern_article1, "article1:"); // set custom scheme

        Pattern pattern_article2 = Pattern.compile(Pattern.quote(article2)); // Use custom scheme for Article 2
        Linkify.addLinks(textView2, pattern_article2, "article2:"); // set custom scheme

        Pattern pattern_article3 = Pattern.compile(Pattern.quote(article3)); // Use custom scheme for Article 3
        Linkify.addLinks(textView2, pattern_article3, "article3:"); // set custom scheme
        // Must come after the three addLinks calls so their URLSpans exist to be replaced.
        stripUnderlines(textView2); // Remove hyperlink underlines

        String msg_hr_info2 = spanned_msg_hr_info2.toString();
        textView4.setText(msg_hr_info2.replace("[ARTICLE_1]", article1).replace("[ARTICLE_2]", article2).replace("[ARTICLE_3]", article3));
        textView4.setLinkTextColor(Color.parseColor("#1b62ff"));
        textView4.setMovementMethod(LinkMovementMethod.getInstance());
        // The same three links are built again for this view, each with its own Pattern object.
        Pattern pattern_article4 = Pattern.compile(Pattern.quote(article1)); // Use custom scheme for Article 1
        Linkify.addLinks(textView4, pattern_article4, "article1:"); // set custom scheme

        Pattern pattern_article5 = Pattern.compile(Pattern.quote(article2)); // Use custom scheme for Article 2
        Linkify.addLinks(textView4, pattern_article5, "article2:"); // set custom scheme

        Pattern pattern_article6 = Pattern.compile(Pattern.quote(article3)); // Use custom scheme for Article 3
        Linkify.addLinks(textView4, pattern_article6, "article3:"); // set custom scheme
        stripUnderlines(textView4); // Remove hyperlink underlines

        String msg_hr_info3 = spanned_msg_hr_info3.toString();
        textView6.setText(msg_hr_info3.replace("[ARTICLE_1]", article1).replace("[ARTICLE_2]", article2).replace("[ARTICLE_3]", article3));
        textView6.setLinkTextColor(Color.parseColor("#1b62ff"));
        textView6.setMovementMethod(LinkMovementMethod.getInstance());
        Pattern pattern_article7 = Pattern.compile(Pattern.quote(article1)); // Use custom scheme for Article 1
        Linkify.addLinks(textView6, pattern_article7, "article1:"); // set custom scheme

        Pattern pattern_article8 = Pattern.compile(Pattern.quote(article2)); // Use custom scheme for Article 2
        Linkify.addLinks(textView6, pattern_article8, "article2:"); // set custom scheme

        Pattern pattern_article9 = Pattern.compile(Pattern.quote(article3)); // Use custom scheme for Article 3
        Linkify.addLinks(textView6, pattern_article9, "article3:"); // set custom scheme
        stripUnderlines(textView6); // Remove hyperlink underlines

        // Bands are below 60, 60 through 100 inclusive, and above 100, which together cover every
        // int. For example, 72 fails the first test and passes the second, selecting the middle
        // band; 101 selects the third.
        if(HeartRate < 60) {
            textView2.setVisibility(View.VISIBLE);
            textView1.setBackgroundResource(R.drawable.bg_gradient_focus);
            tv_State.setText(state1);
        }else if(HeartRate > 59 && HeartRate <=100){
            textView4.setVisibility(View.VISIBLE);
            textView3.setBackgroundResource(R.drawable.bg_focus_dark_green);
            tv_State.setText(state2);
        }else if(HeartRate > 100) {
            textView6.setVisibility(View.VISIBLE);
            textView5.setBackgroundResource(R.drawable.bg_gradient_focus_right);
            tv_State.setText(state3);
        }

        // textView2/4/6 are the messages, and textView1/3/5 are the band headers.
        // Each listener shows its own message, hides the other two and resets every header
        // background. Each band's focused drawable is the same one used in the initial selection
        // above.
        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_State.setText(state1);
                textView2.setVisibility(View.VISIBLE);
                textView1.setBackgroundResource(R.drawable.bg_gradient_focus);
                textView3.setBackgroundResource(R.drawable.bg_light_green);
                textView5.setBackgroundResource(R.drawable.bg_gradient_right);
                textView4.setVisibility(View.GONE);
                textView6.setVisibility(View.GONE);
            }
        });

        textView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textView2.setVisibility(View.GONE);
                textView1.setBackgroundResource(R.drawable.bg_gradient);
                textView3.setBackgroundResource(R.drawable.bg_focus_dark_green);
                textView5.setBackgroundResource(R.drawable.bg_gradient_right);
                textView4.setVisibility(View.VISIBLE);
                textView6.setVisibility(View.GONE);
                tv_State.setText(state2);
            }
        });

        textView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textView2.setVisibility(View.GONE);
                textView1.setBackgroundResource(R.drawable.bg_gradient);
                textView3.setBackgroundResource(R.drawable.bg_light_green);
                textView5.setBackgroundResource(R.drawable.bg_gradient_focus_right);
                textView4.setVisibility(View.GONE);
                textView6.setVisibility(View.VISIBLE);
                tv_State.setText(state3);
            }
        });
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // Applied after super.onBackPressed has started finishing, this replaces the default exit
        // animation with the slide and fade pair.
        overridePendingTransition(R.anim.slide_from_left, R.anim.fade_out);
        finish();
    }

    /**
     * Replaces each URLSpan with a URLSpanNoUnderline over the same range and URL, then sets the
     * rewritten copy back on the view.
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
        // Only view intents from link taps are rerouted; all other intents go to the framework.
        if(TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)){
            String scheme = intent.getScheme();
            // The scheme equals the Linkify prefix without its colon; a scheme matching no case
            // starts nothing.
            switch (scheme){
                case "article1":
                    // Link to Article 1
                    Intent gotoArticle = new Intent(this.getApplicationContext(), ArticleActivity.class);
                    // The scheme itself, for example "article2", is the value ArticleActivity
                    // receives as its "article" extra.
                    gotoArticle.putExtra("article", scheme);
                    // This explicit intent has no action, so the nested call ends in
                    // super.startActivity rather than re-entering the switch.
                    this.startActivity(gotoArticle);
                    break;
                case "article2":
                    // Link to Article 2
                    Intent gotoArticle2 = new Intent(this.getApplicationContext(), ArticleActivity.class);
                    gotoArticle2.putExtra("article", scheme);
                    this.startActivity(gotoArticle2);
                    break;
                case "article3":
                    // Link to Article 3
                    Intent gotoArticle3 = new Intent(this.getApplicationContext(), ArticleActivity.class);
                    gotoArticle3.putExtra("article", scheme);
                    this.startActivity(gotoArticle3);
                    break;
            }

        }else{
            super.startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
