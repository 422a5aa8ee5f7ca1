/*
 * Scales and fades ViewPager pages by their distance from the current slot. At position 0 a page
 * is full size and opaque; at a distance of 1 or more it has scale 0.85 and alpha 0.5.
 */
package com.raldavik.sjlh.app.main.anim;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 翻页时两侧页面缩小变淡 ·
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    private final ViewPager mViewPager;

    public ZoomOutPageTransformer(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    @Override
    public void transformPage(View page, float position) {
        // position 相对于内边距后的可见区域计算
        int clientWidth = mViewPager.getMeasuredWidth() - mViewPager.getPaddingLeft() - mViewPager.getPaddingRight();
        if (clientWidth > 0) {
            // For example, page left 1100, scrollX 0, left padding 50 and a client width of 1000
            // give 1.05. Before the pager is measured, the position passed in is used as is.
            position = (float) (page.getLeft() - mViewPager.getScrollX() - mViewPager.getPaddingLeft()) / clientWidth;
        }
        if (position < -1 || position > 1) {
            page.setAlpha(MIN_ALPHA);
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
        } else {
            // For example, position 0.5 gives scale 0.925 and alpha 0.5 + 0.5 × 0.5 = 0.75. Alpha
            // grows linearly with scale between the two minimums.
            float scale = Math.max(MIN_SCALE, 1 - Math.abs(position) * (1 - MIN_SCALE));
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        }
    }
}
