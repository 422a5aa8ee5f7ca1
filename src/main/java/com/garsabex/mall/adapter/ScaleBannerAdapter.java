/*
 * Pager adapter that shows a fixed list of banner views as an endless loop when there are two or
 * more. getCount then reports Integer.MAX_VALUE, and instantiateItem maps each page position back
 * onto the list, reusing the same view objects.
 */
package com.garsabex.mall.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raldavik.runtime.autotrace.AutoTraceLinearLayout;

import java.util.ArrayList;

public class ScaleBannerAdapter extends PagerAdapter {

    private ArrayList<ImageView> mImageViews;
    private ArrayList<AutoTraceLinearLayout> mViewList;

    public ScaleBannerAdapter(ArrayList<AutoTraceLinearLayout> viewList) {
        mViewList = viewList;

    }

    @Override
    public int getCount() {
        if (mViewList.size() > 1) {
            return Integer.MAX_VALUE;
        }
        return mViewList.size();

    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // E.g. with 3 views, position 7 gives 7 % 3 = 1; getCount is 0 for an empty list, so no
        // page is requested then.
        int newPositon = position % mViewList.size();
        View child = mViewList.get(newPositon);
        // The same view serves many positions, so it is removed from the container before being
        // added again.
        if(child.getParent()!=null){
            container.removeView(child);
        }

        container.addView(child);
        return child;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
