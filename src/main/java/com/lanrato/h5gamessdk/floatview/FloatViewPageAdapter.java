/*
 * Pager adapter over a fixed list of prebuilt page views. Each page is added to the pager when
 * needed and removed when dropped, and is never recreated.
 */
package com.lanrato.h5gamessdk.floatview;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 悬浮菜单的分页，每页一个 GridView
 */
public class FloatViewPageAdapter extends PagerAdapter {
    private final ArrayList<View> pages;

    public FloatViewPageAdapter(ArrayList<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The identity check works because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        // The page must not still have a parent here, or addView throws; the removal in
        // destroyItem keeps that true.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
