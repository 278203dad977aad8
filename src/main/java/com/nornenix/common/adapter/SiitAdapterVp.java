/*
 * Pages through a list of ready-built Views. instantiateItem adds the view at a position to the
 * container and returns that same view as the page key, so isViewFromObject can match by identity.
 * Because getItemPosition always answers POSITION_NONE, notifyDataSetChanged destroys and
 * recreates every page, which picks up edits to the list.
 */
package com.nornenix.common.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class SiitAdapterVp extends PagerAdapter {

    private Context context;
    private List<View> list;

    public SiitAdapterVp(Context context, List<View> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view must not already have a parent, or addView throws IllegalStateException.
        container.addView(list.get(position));
        return list.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
