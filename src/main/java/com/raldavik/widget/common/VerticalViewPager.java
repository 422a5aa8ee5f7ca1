/*
 * Turns the horizontal ViewPager into a vertical one by mapping touch coordinates onto the
 * horizontal axis and letting a page transformer draw the pages stacked vertically;
 * ViewPagerScroller separately fixes the paging animation time through reflection.
 */
package com.raldavik.widget.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 上下翻页的 ViewPager：页面按竖直方向排布，竖直滑动翻页 ·
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private static class VerticalPageTransformer implements PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            // 抵消横向滑动，再按位置竖直平移
            view.setTranslationX(view.getWidth() * -position);
            view.setTranslationY(position * view.getHeight());
        }
    }

    /**
     * 横纵坐标互换，让 ViewPager 把竖直滑动当成水平滑动处理
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Each axis is rescaled to the other's length: on 1080x1920, a touch at (0, 1920) becomes
        // (1080, 0), so a full-height drag reads as a full-width one.
        ev.setLocation((ev.getY() / height) * width, (ev.getX() / width) * height);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swapping back restores the event for the children, which receive it when interception
        // declines.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }

    /**
     * 控制 ViewPager 翻页动画时长的 Scroller ·
     */
    public static class ViewPagerScroller extends Scroller {
        private static final int SCROLL_DURATION = 800;

        public ViewPagerScroller(Context context) {
            super(context);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Both overloads ignore the requested duration, so every animated page change takes
            // 800 ms.
            super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
        }

        /**
         * 用本 Scroller 替换 ViewPager 的翻页 Scroller
         */
        public void initViewPagerScroll(ViewPager viewPager) {
            try {
                // Reaches ViewPager's private field by name; if that fails the stack trace is
                // printed and the pager keeps its own scroller.
                Field field = ViewPager.class.getDeclaredField("mScroller");
                field.setAccessible(true);
                field.set(viewPager, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
