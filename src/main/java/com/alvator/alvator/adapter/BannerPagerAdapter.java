/*
 * Shows a fixed list of views in a pager that seems endless. The page count is reported as the
 * largest int, and each page position maps to a view by modulo, so the same view objects move
 * between pages as the user scrolls. A tap forwards the view's list index to the listener, not the
 * page position.
 */
package com.alvator.alvator.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 无限轮播的 PagerAdapter
 */

public class BannerPagerAdapter extends PagerAdapter {

    private List<View> views;
    private Context context;
    private BannerClickListener clickListener;
    /** The position that each view was last added for. */
    private int[] owners;

    /**
     * The list must not be empty, because every position is reduced modulo its size. Owners gets
     * one slot per view.
     */
    public BannerPagerAdapter(List<View> views, Context context) {
        this.views = views;
        this.context = context;
        this.owners = new int[views.size()];
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // With three views, position 7 gives index 1.
        final int index = position % views.size();
        final View view = views.get(index);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onPageClick(index);
            }
        });
        // A neighbouring position may still hold this view, and adding a view that already has a
        // parent throws, so it is detached first.
        ViewGroup viewGroup = (ViewGroup) (view.getParent());
        if(viewGroup != null){
            viewGroup.removeView(view);
        }
        container.addView(view);
        // This lets destroyItem tell whether the view still belongs to its page. For example, with
        // three views, if positions 4 and then 7 take index 1, destroying 4 leaves the view alone.
        owners[index] = position;
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This works because instantiateItem returns the view itself, which isViewFromObject also
        // relies on. A view that another position has taken over since stays.
        if (owners[position % views.size()] == position) {
            container.removeView((View) object);
        }
    }

    public void setClickListener(BannerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface BannerClickListener {
        void onPageClick(int position);
    }
}
