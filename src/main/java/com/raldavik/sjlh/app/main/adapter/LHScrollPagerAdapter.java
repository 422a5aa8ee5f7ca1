/*
 * Drives an auto-advancing banner pager whose end pages loop back: selecting the first or last
 * page jumps, without animation, to count - 2 or to 1. Callers fill views and indicator dots
 * through addMainView and addPointView. A Handler runs one Runnable every TIME milliseconds, a
 * touch pauses it, and each page selection reschedules it, because the Runnable never reposts
 * itself.
 */
package com.raldavik.sjlh.app.main.adapter;

import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.raldavik.sjlh.app.main.R;

import java.util.ArrayList;

public class LHScrollPagerAdapter extends PagerAdapter {
    /**
     * Dot i matches page i + 1, because page 0 and the last page serve only as wrap-around
     * targets.
     */
    protected ArrayList<View> views = new ArrayList<View>();
    protected ArrayList<View> pointViews = new ArrayList<View>();
    protected Handler mHandler;
    protected Runnable mRunnable;

    private ViewPager mViewPager;
    private boolean isFirst;
    private boolean stopScroll;
    /**
     * Auto-advance delay in milliseconds; setTime ignores values that are not positive.
     */
    private int TIME = 4000;
    private int currentPosition = 0;


    /**
     * init runs while views is still empty, so canCycle is false and nothing is scheduled until
     * startScroll or a touch.
     */
    public LHScrollPagerAdapter(ViewPager viewPager) {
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

                // With 6 views, selecting 0 jumps to 4 and lights dot 3, while selecting 5 jumps
                // to 1 and lights dot 0.
                if (getCount() > 1) {
                    if (position < 1) {
                        position = getCount() - 2;
                        mViewPager.setCurrentItem(position, false);
                    } else if (position > getCount() - 2) {
                        position = 1;
                        mViewPager.setCurrentItem(position, false);
                    }
                    changePoint(position - 1);
                }
                // Rescheduling here keeps the loop going, since each auto-advance leads to a
                // selection.
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, TIME);

            }

        });

        mViewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Any touch other than lifting the finger or a cancel pauses auto-scroll.
                // Returning false leaves the swipe itself to the pager.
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

    /**
     * All dots are reset to unselected first; an index outside the dot list leaves every dot
     * unselected.
     */
    private void changePoint(int position) {
        for (View view : pointViews) {//非选中
            view.setBackgroundDrawable(mViewPager
                    .getContext().getResources().getDrawable(
                            R.drawable.ads_point_bg));
        }
        if (pointViews.size() == 0) {
            return;
        }
        if (position >= 0 && position < pointViews.size()) {//选中
            pointViews.get(position).setBackgroundDrawable(mViewPager
                    .getContext().getResources().getDrawable(R.drawable.ads_point));
        }
    }

    public void stopScroll() {
        stopScroll = true;
    }

    /**
     * Page 2 maps to dot 1 under the page-minus-one rule, then the timer is restarted.
     */
    public void startScroll() {
        mViewPager.setCurrentItem(2);
        changePoint(1);
        stopScroll = false;
        scroll();
    }

    /**
     * The Handler and Runnable are created once, so removeCallbacks can cancel the pending run
     * before a new one is posted.
     */
    private void scroll() {
        if (null == mHandler) {
            mHandler = new Handler();
        }
        if (null == mRunnable) {
            mRunnable = new Runnable() {

                @Override
                public void run() {
                    if (stopScroll) {
                        return;
                    }
                    if (canCycle()) {
                        // With 6 views, current page 1 goes to 2 and 3 goes to 4, while 4 goes to
                        // 1 because 4 % 4 + 1 = 1.
                        int index = mViewPager.getCurrentItem()
                                % (getCount() - 2) + 1;
                        mViewPager.setCurrentItem(index, true);
                    }
                }
            };
        }

        if (canCycle()) {
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, TIME);
        }
    }

    @Override
    public int getCount() {
        return views.size();
    }

    /**
     * Auto-advance needs at least five views.
     */
    private boolean canCycle() {
        return views.size() > 4;
    }

    public void addMainView(View view) {
        views.add(view);
    }

    public void addPointView(View view) {
        pointViews.add(view);
    }

    @Override
    public void destroyItem(ViewGroup container, int index, Object object) {
        // Pages outside the list are ignored rather than indexed.
        if (views == null || index < 0 || index > views.size() - 1) {
            return;
        }
        ((ViewPager) container).removeView(views.get(index));
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View v = views.get(position);
        ((ViewPager) container).addView(v);
        return v;
    }

    private View getView(int position) {
        return views.get(position);
    }

    public void setTime(int millis) {
        if (millis > 0) {
            TIME = millis;
        }
    }

    /**
     * Reporting every page as gone makes notifyDataSetChanged rebuild all pages.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the view itself, so an identity check is enough.
        return arg0 == arg1;
    }

}
