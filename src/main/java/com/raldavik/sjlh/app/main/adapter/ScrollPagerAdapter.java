/*
 * Drives an endlessly looping banner: with more than two views it reports Integer.MAX_VALUE pages
 * and maps each position to a view by modulo, so the same View objects appear at many positions.
 * startScroll jumps far into the range so the user can also swipe backward. A Task posted on a
 * Handler then advances one page every TIME milliseconds. Page selection records the position,
 * moves the dot and reschedules the Task. A touch pauses it until the finger lifts or the touch is
 * cancelled.
 */
package com.raldavik.sjlh.app.main.adapter;

import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.utils.SLog;
import com.raldavik.utils.Utilities;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class ScrollPagerAdapter extends PagerAdapter {
    protected ArrayList<View> views = new ArrayList<View>();
    protected ArrayList<View> pointViews = new ArrayList<View>();
    private Handler mHandler;
    private Task mRunnable;

    private ViewPager mViewPager;
    private boolean isFirst;
    private boolean stopScroll;
    private int TIME = 4000;
    /**
     * Holds the pager position, which can be far beyond views.size(); it is reduced by modulo
     * wherever a view or dot is chosen.
     */
    private int currentPosition;// 当前显示的View的position

    public ScrollPagerAdapter(ViewPager viewPager) {
        mViewPager = viewPager;
        isFirst = true;
        init();
    }

    private void init() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {


            }

            @Override
            public void onPageSelected(int position) {

                currentPosition = position;
                changePoint(position);

                // The Task does not repost itself, so this reschedule after each selection keeps
                // the auto-advance going.
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, TIME);

            }

        });

        mViewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                int action = MotionEventCompat.getActionMasked(arg1);
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    stopScroll = false;
                    scroll();
                } else {
                    stopScroll = true;
                }
                return false;
            }

        });

        scroll();
    }

    private void changePoint(int position) {
        for (View view : pointViews) {// 非选中
            Utilities.setBackground(view,
                    mViewPager.getContext().getResources().getDrawable(R.drawable.ads_point_bg));
        }
        if (pointViews.size() == 0) {
            return;
        }
        // For example, with 3 dots, position 1200 lights dot 0.
        Utilities.setBackground(pointViews.get(position % pointViews.size()),
                mViewPager.getContext().getResources().getDrawable(R.drawable.ads_point));
    }

    /**
     * Sets the pager's private mFirstLayout flag by reflection before the long jump; if reflection
     * fails, the error is logged and no jump happens. isFirst is never cleared here, so every
     * startScroll repeats the jump.
     */
    private void firstScroll() {
        if (canCycle() && isFirst) {
            try {
                Field mFirstLayout = ViewPager.class.getDeclaredField("mFirstLayout");
                mFirstLayout.setAccessible(true);
                mFirstLayout.set(mViewPager, true);
                notifyDataSetChanged();
                // With 3 views the target is 1200, and 1200 % 3 = 0, so the pager starts on the
                // first view.
                mViewPager.setCurrentItem(views.size() * 400);
            } catch (Exception e) {
                SLog.e("nyb", "ScrollPagerAdapter_firstScroll_setCurrentItem");
            }
        }
    }

    public void stopScroll() {
        stopScroll = true;
    }

    /**
     * The jump comes first so that the scheduled advance and the dot refresh start from the new
     * position.
     */
    public void startScroll() {
        firstScroll();
        stopScroll = false;
        scroll();
    }

    /**
     * The Handler and Task are created once; the dot refresh brings the indicator in line with
     * currentPosition.
     */
    private void scroll() {
        if (null == mHandler) {
            mHandler = new Handler();
        }
        if (null == mRunnable) {
            mRunnable = new Task(this);
        }

        if (canCycle()) {
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, TIME);
            changePoint(currentPosition);// 切换圆点
        }
    }

    private void scrollWhenTaskExecute() {
        if (stopScroll) {
            return;
        }
        if (canCycle()) {
            // Moves one page forward; the resulting selection reschedules the next run.
            mViewPager.setCurrentItem(currentPosition + 1);
        }
    }

    @Override
    public int getCount() {
        // Two views or fewer give a finite, non-cycling pager.
        if (views.size() > 2) {
            return Integer.MAX_VALUE;
        } else {
            return views.size();
        }
    }

    private boolean canCycle() {
        return views.size() > 2;
    }

    public void addMainView(View view) {
        views.add(view);
    }

    public void addPointView(View view) {
        pointViews.add(view);
    }

    @Override
    public void destroyItem(View container, int index, Object object) {
        // Positions that share a view modulo count must not detach it while it shows as the
        // current page or a neighbour. With 4 views and current position 1200 (view 0), index 1202
        // (view 2) is removed. With exactly 3 views, one of index - 1, index or index + 1 always
        // matches the current view, so nothing is removed.
        int count = views.size();
        // keep the current page and its neighbours attached
        if ((count == 0 || (index - 1) % count != currentPosition % count)
                && currentPosition % count != (index + 1) % count
                && currentPosition % count != index % count) {
            ((ViewPager) container).removeView(getView(index));
        }
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View v = getView(position);
        views.size();
        ViewPager viewPager = (ViewPager) container;
        // The shared view may still be attached for another position, and adding a child that
        // already has a parent throws, so it is detached first.
        viewPager.removeView(v);
        viewPager.addView(v);
        return v;
    }

    private View getView(int position) {
        // Maps any pager position to a view: with 3 views, position 1204 gives view 1.
        return views.get(position % views.size());
    }

    public void setTime(int millis) {
        if (millis > 0) {
            TIME = millis;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    /**
     * Holds the adapter through a SoftReference, so a pending Task does not by itself keep the
     * adapter alive. Once the adapter has been collected, a run does nothing.
     */
    private static class Task implements Runnable {
        SoftReference<ScrollPagerAdapter> parent;

        public Task(ScrollPagerAdapter parent) {
            this.parent = new SoftReference<ScrollPagerAdapter>(parent);
        }

        @Override
        public void run() {
            ScrollPagerAdapter parent = this.parent.get();
            if (parent != null) {
                parent.scrollWhenTaskExecute();
            }
        }
    }
}
