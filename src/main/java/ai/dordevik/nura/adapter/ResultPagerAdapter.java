/*
 * Shows one ViewPager page per layout resource id in the given array. Each page is inflated on
 * demand, added to the container by this adapter and returned as its own key, so isViewFromObject
 * compares by identity and destroyItem removes that same view.
 */
package ai.dordevik.nura.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager over the given layouts, one page each, inflated into the pager itself.
 */
public class ResultPagerAdapter extends PagerAdapter {

    private final Context context;
    private final Integer[] layouts;

    public ResultPagerAdapter(Context context, Integer[] layouts) {
        this.context = context;
        this.layouts = layouts;
    }

    @Override
    public int getCount() {
        return layouts.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflating with attachToRoot false returns the page view itself; with true, inflate would
        // return the container, and that would become the page key instead.
        View view = LayoutInflater.from(context).inflate(layouts[position], container, false);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
