package ai.dordevik.nura.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Pages of the help tips, one per tip text (Need_Help_Step_1/2). The tip text is shown outside the
 * pager, so each page is a plain placeholder: the tip number on a solid colour.
 */
public class ViewPagerAdapter extends PagerAdapter {

    /**
     * Opaque ARGB colours, one per page; the page count follows this array, so a new tip page
     * needs a colour here.
     */
    private static final int[] PAGE_COLORS = {0xFF364665, 0xFF1B6E50};

    private final Context context;

    public ViewPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return PAGE_COLORS.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView page = new TextView(context);
        // Positions start at 0, so the first page shows "1".
        page.setText(String.valueOf(position + 1));
        // The size is in scaled pixels, the default unit of setTextSize(float).
        page.setTextSize(48);
        page.setTextColor(0xFFFFFFFF);
        page.setGravity(Gravity.CENTER);
        page.setBackgroundColor(PAGE_COLORS[position]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
