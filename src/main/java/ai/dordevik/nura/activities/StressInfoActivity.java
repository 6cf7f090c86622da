/*
 * Shows a five-zone stress scale. It opens on the zone that matches the "msi" double passed in the
 * intent, and lets the user tap any zone to show that one instead. Each zone is a pair of views: a
 * background that acts as the tap target and a description that is shown or hidden. The selected
 * zone gets a focused background drawable and a visible description, and the shared state label
 * shows one of five HTML titles for that zone.
 */
package ai.dordevik.nura.activities;

import ai.dordevik.nura.R;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

public class StressInfoActivity extends AppCompatActivity {

    /**
     * Read from the "msi" intent extra, defaulting to 0 when the extra is absent, which selects
     * the first zone.
     */
    private Double StressIndex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stress_info);

        StressIndex = getIntent().getDoubleExtra("msi", 0);
        TextView tv_State = findViewById(R.id.tv_State);
        TextView tv_State_lbl = findViewById(R.id.tv_State_lbl);


        tv_State_lbl.setText(getResources().getString(R.string.State));
        // Each HTML title is parsed once here; the resulting Spanned values are shared by the
        // initial selection and by every click listener.
        Spanned stext1 = Html.fromHtml(getString(R.string.Title_Stress_Info_1));
        Spanned stext2 = Html.fromHtml(getString(R.string.Title_Stress_Info_2));
        Spanned stext3 = Html.fromHtml(getString(R.string.Title_Stress_Info_3));
        Spanned stext4 = Html.fromHtml(getString(R.string.Title_Stress_Info_4));
        Spanned stext5 = Html.fromHtml(getString(R.string.Title_Stress_Info_5));

        // The generic view ids are paired by position: each odd id is a zone's tappable background
        // and the following even id is its description.
        final TextView chillZoneBackground = findViewById(R.id.textView);
        final TextView tv_chill_zone = findViewById(R.id.textView2);
        tv_chill_zone.setText(Html.fromHtml(getString(R.string.Message_Stress_Info_1_Android)));

        final TextView relaxationBackground = findViewById(R.id.textView3);
        final TextView tv_relaxation_zone = findViewById(R.id.textView4);
        tv_relaxation_zone.setText(Html.fromHtml(getString(R.string.Message_Stress_Info_2_Android)));

        final TextView workBackground = findViewById(R.id.textView5);
        final TextView tv_work_zone = findViewById(R.id.textView6);
        tv_work_zone.setText(Html.fromHtml(getString(R.string.Message_Stress_Info_3_Android)));

        final TextView actionBackground = findViewById(R.id.textView7);
        final TextView tv_action_zone = findViewById(R.id.textView8);
        tv_action_zone.setText(Html.fromHtml(getString(R.string.Message_Stress_Info_4_Android)));

        final TextView panicBackground = findViewById(R.id.textView9);
        final TextView tv_panic_zone = findViewById(R.id.textView10);
        tv_panic_zone.setText(Html.fromHtml(getString(R.string.Message_Stress_Info_5_Android)));


        // Thresholds are half-open: below 2 is the first zone, then [2,3), [3,4), [4,5) and [5,6);
        // e.g. 3.7 selects the third zone. A value of 6 or more, or NaN, matches no branch, so no
        // zone is focused and the state text stays unset. This initial pass only touches the
        // chosen zone; the other four keep the backgrounds and visibility set in the layout.
        if(StressIndex < 2){
            tv_chill_zone.setVisibility(View.VISIBLE);
            chillZoneBackground.setBackgroundResource(R.drawable.bg_focus_dark_green);
            tv_State.setText(stext1);
        } else if(StressIndex < 3){
            tv_relaxation_zone.setVisibility(View.VISIBLE);
            relaxationBackground.setBackgroundResource(R.drawable.bg_focus_light_green);
            tv_State.setText(stext2);
        } else if(StressIndex < 4){
            tv_work_zone.setVisibility(View.VISIBLE);
            workBackground.setBackgroundResource(R.drawable.bg_focus_yellow);
            tv_State.setText(stext3);
        } else if(StressIndex < 5){
            tv_action_zone.setVisibility(View.VISIBLE);
            actionBackground.setBackgroundResource(R.drawable.bg_focus_light_red);
            tv_State.setText(stext4);
        } else if(StressIndex < 6){
            tv_panic_zone.setVisibility(View.VISIBLE);
            panicBackground.setBackgroundResource(R.drawable.bg_focus_dark_red);
            tv_State.setText(stext5);
        }

        // Every listener sets all five backgrounds and all five description visibilities, so the
        // result does not depend on which zone was selected before. The unfocused drawables differ
        // from the focused ones by the bg_focus_ prefix.
        OnClickListener chillListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_chill_zone.setVisibility(View.VISIBLE);
                chillZoneBackground.setBackgroundResource(R.drawable.bg_focus_dark_green);
                relaxationBackground.setBackgroundResource(R.drawable.bg_light_green);
                workBackground.setBackgroundResource(R.drawable.bg_yellow);
                actionBackground.setBackgroundResource(R.drawable.bg_light_red);
                panicBackground.setBackgroundResource(R.drawable.bg_dark_red);
                tv_relaxation_zone.setVisibility(View.GONE);
                tv_work_zone.setVisibility(View.GONE);
                tv_action_zone.setVisibility(View.GONE);
                tv_panic_zone.setVisibility(View.GONE);
                tv_State.setText(stext1);

            }
        };
        // The tap target is the background view, not the description text.
        chillZoneBackground.setOnClickListener(chillListener);

        OnClickListener relaxationListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_relaxation_zone.setVisibility(View.VISIBLE);
                chillZoneBackground.setBackgroundResource(R.drawable.bg_dark_green);
                relaxationBackground.setBackgroundResource(R.drawable.bg_focus_light_green);
                workBackground.setBackgroundResource(R.drawable.bg_yellow);
                actionBackground.setBackgroundResource(R.drawable.bg_light_red);
                panicBackground.setBackgroundResource(R.drawable.bg_dark_red);
                tv_chill_zone.setVisibility(View.GONE);
                tv_work_zone.setVisibility(View.GONE);
                tv_action_zone.setVisibility(View.GONE);
                tv_panic_zone.setVisibility(View.GONE);
                tv_State.setText(stext2);
            }
        };
        relaxationBackground.setOnClickListener(relaxationListener);

        OnClickListener workListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_work_zone.setVisibility(View.VISIBLE);
                chillZoneBackground.setBackgroundResource(R.drawable.bg_dark_green);
                relaxationBackground.setBackgroundResource(R.drawable.bg_light_green);
                workBackground.setBackgroundResource(R.drawable.bg_focus_yellow);
                actionBackground.setBackgroundResource(R.drawable.bg_light_red);
                panicBackground.setBackgroundResource(R.drawable.bg_dark_red);
                tv_chill_zone.setVisibility(View.GONE);
                tv_relaxation_zone.setVisibility(View.GONE);
                tv_action_zone.setVisibility(View.GONE);
                tv_panic_zone.setVisibility(View.GONE);
                tv_State.setText(stext3);
            }
        };
        workBackground.setOnClickListener(workListener);

        // Action and panic zones use inline listeners but follow the same pattern: focus this
        // zone, unfocus and hide the other four, then set the matching title.
        actionBackground.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_action_zone.setVisibility(View.VISIBLE);
                chillZoneBackground.setBackgroundResource(R.drawable.bg_dark_green);
                relaxationBackground.setBackgroundResource(R.drawable.bg_light_green);
                workBackground.setBackgroundResource(R.drawable.bg_yellow);
                actionBackground.setBackgroundResource(R.drawable.bg_focus_light_red);
                panicBackground.setBackgroundResource(R.drawable.bg_dark_red);
                tv_chill_zone.setVisibility(View.GONE);
                tv_relaxation_zone.setVisibility(View.GONE);
                tv_work_zone.setVisibility(View.GONE);
                tv_panic_zone.setVisibility(View.GONE);
                tv_State.setText(stext4);
            }
        });

        panicBackground.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_panic_zone.setVisibility(View.VISIBLE);
                chillZoneBackground.setBackgroundResource(R.drawable.bg_dark_green);
                relaxationBackground.setBackgroundResource(R.drawable.bg_light_green);
                workBackground.setBackgroundResource(R.drawable.bg_yellow);
                actionBackground.setBackgroundResource(R.drawable.bg_light_red);
                panicBackground.setBackgroundResource(R.drawable.bg_focus_dark_red);
                tv_chill_zone.setVisibility(View.GONE);
                tv_relaxation_zone.setVisibility(View.GONE);
                tv_work_zone.setVisibility(View.GONE);
                tv_action_zone.setVisibility(View.GONE);
                tv_State.setText(stext5);

            }
        });
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Called after the default back handling so the exit uses the slide-from-left animation
        // instead of the default transition.
        overridePendingTransition(R.anim.slide_from_left,R.anim.fade_out);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
