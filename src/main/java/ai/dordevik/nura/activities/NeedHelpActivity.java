/*
 * Shows a swipeable set of help pages from ViewPagerAdapter, with a row of dot indicators and a
 * tip title and text that follow the selected page. onCreate builds one dot per adapter page,
 * highlights the first and fills in tip 1. The page-change listener then repaints the dots and
 * swaps the tip text for pages 0 and 1. Back navigation depends on the "Flag" extra: when it is
 * "ResultProgressActivity" the screen simply pops, and otherwise it opens TrackerActivity.
 */
package ai.dordevik.nura.activities;

import ai.dordevik.nura.R;
import ai.dordevik.nura.adapter.ViewPagerAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.TimerTask;

public class NeedHelpActivity extends AppCompatActivity {

    ViewPager viewPager;
    LinearLayout sliderDotspanel;
    private ImageView[] dots;
    private int dotscount;
    /**
     * Caller tag from the "Flag" extra; onBackPressed calls equals on it, so the extra must be
     * supplied.
     */
    String Flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_need_help);
        Flag = getIntent().getStringExtra("Flag");
        viewPager = findViewById(R.id.viewPager);
        sliderDotspanel = findViewById(R.id.SliderDots);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(NeedHelpActivity.this);
        viewPager.setAdapter(viewPagerAdapter);

        // One dot per page; dots[0] is used below, so the adapter must report at least one page.
        dotscount = viewPagerAdapter.getCount();
        dots = new ImageView[dotscount];

        for (int i = 0; i < dotscount; i++) {

            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.nonactive_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            // Margins are in pixels: 8 on the left and right, none on the top or bottom.
            params.setMargins(8, 0, 8, 0);

            sliderDotspanel.addView(dots[i], params);
        }

        dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));

        TextView tv_tip_title = (TextView) findViewById(R.id.tv_tip_title);
        TextView tv_tip_text = (TextView) findViewById(R.id.tv_tip_text);
        // The Tip_Number string holds a "<NUMBER>" placeholder that is replaced with the 1-based
        // tip number, so page 0 shows tip "1".
        String title = getResources().getString(R.string.Tip_Number).replace("<NUMBER>", "1");
        tv_tip_title.setText(title);
        tv_tip_text.setText(getResources().getString(R.string.Need_Help_Step_1));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                TextView tv_tip_title = (TextView) findViewById(R.id.tv_tip_title);
                TextView tv_tip_text = (TextView) findViewById(R.id.tv_tip_text);
                // Every dot is cleared first so exactly one stays active, e.g. moving from page 0
                // to 1 turns dot 0 off and dot 1 on.
                for (int i = 0; i < dotscount; i++) {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.nonactive_dot));
                }

                dots[position].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));
                // Only pages 0 and 1 have tip text; any later position leaves the previous tip on
                // screen.
                if (position == 0) {
                    String title = getResources().getString(R.string.Tip_Number).replace("<NUMBER>", "1");
                    tv_tip_title.setText(title);
                    tv_tip_text.setText(getResources().getString(R.string.Need_Help_Step_1));
                } else if (position == 1) {
                    String title = getResources().getString(R.string.Tip_Number).replace("<NUMBER>", "2");
                    tv_tip_title.setText(title);
                    tv_tip_text.setText(getResources().getString(R.string.Need_Help_Step_2));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    /**
     * Each run advances the pager in the cycle 0 → 1 → 2 → 0; any current item other than 0 or 1
     * wraps back to 0.
     */
    public class MyTimerTask extends TimerTask {

        @Override
        public void run() {

            // A TimerTask runs on the timer's thread, so the page change is posted to the UI
            // thread, where the ViewPager may be touched.
            runOnUiThread(new Runnable() {
                              public void run() {
                                  if (viewPager.getCurrentItem() == 0) {
                                      viewPager.setCurrentItem(1);
                                  } else if (viewPager.getCurrentItem() == 1) {
                                      viewPager.setCurrentItem(2);
                                  } else {
                                      viewPager.setCurrentItem(0);
                                  }
                              }
                          }
            );
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        // Returning to ResultProgressActivity uses the normal back stack; for any other caller
        // this screen is replaced by a fresh TrackerActivity with a fade.
        if (Flag.equals("ResultProgressActivity")) {
            super.onBackPressed();
        } else {
            startActivity(new Intent(NeedHelpActivity.this, TrackerActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }
    }

}
