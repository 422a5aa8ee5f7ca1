/*
 * Keeps a row of tabs in a horizontally scrolling strip in step with a ViewPager: setViewPager
 * builds one tab per adapter page and installs its own page listener, which moves the indicator
 * drawn by TabStrip, scrolls the row to keep the current tab centred and marks the selected tab,
 * then forwards every callback to the listener given to setOnPageChangeListener. Tab layout
 * options are read only while tabs are built, so setCustomTabView and setDistributeEvenly must
 * come before setViewPager.
 */
package com.raldavik.widget.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 与 ViewPager 联动的横向标签栏：每页一个标签（标题取 PagerAdapter.getPageTitle），
 * 选中标签下方画指示条并跟随翻页滑动。标签可用自定义布局（setCustomTabView），
 * 其中的 SlidingTextView 支持选中变色与小红点提示（refreshTabTips）。
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private static final int INDICATOR_HEIGHT_DIPS = 2;
    private static final int TAB_PADDING_DIPS = 12;

    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    private boolean mDistributeEvenly;
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to the full width when the tabs are narrower than the
        // view, which evenly distributed tabs rely on.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.mColorizer = tabColorizer;
        mTabStrip.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are dropped first, so calling this again with a new pager or a changed adapter
        // rebuilds the row.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            // This replaces any page listener already set on the pager, which is why outside
            // callbacks must go through setOnPageChangeListener.
            viewPager.setOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    /**
     * 显示或隐藏第 index 个标签上的提示（标签文字需是 SlidingTextView）
     */
    public void refreshTabTips(int index, boolean show) {
        if (index < 0 || index >= mTabStrip.getChildCount()) return;
        TextView title = getTitleView(mTabStrip.getChildAt(index));
        if (title instanceof SlidingTextView) {
            ((SlidingTextView) title).drawTip(show);
        }
    }

    private TextView getTitleView(View tabView) {
        // With a custom layout the title is looked up by id inside it; otherwise the tab itself
        // must be the TextView. Anything else yields null, and callers then skip the title.
        if (mTabViewLayoutId != 0) {
            View title = tabView.findViewById(mTabViewTextViewId);
            return title instanceof TextView ? (TextView) title : null;
        }
        return tabView instanceof TextView ? (TextView) tabView : null;
    }

    private void populateTabStrip() {
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            if (mTabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
            } else {
                TextView textView = new TextView(getContext());
                textView.setGravity(Gravity.CENTER);
                int padding = dip(TAB_PADDING_DIPS);
                textView.setPadding(padding, padding, padding, padding);
                tabView = textView;
            }
            TextView title = getTitleView(tabView);
            if (title != null) title.setText(adapter.getPageTitle(i));
            if (mDistributeEvenly) {
                // An inflated tab keeps the LinearLayout params it got from inflating against
                // mTabStrip; a plain TextView has none yet, so new ones are made. Width 0 with
                // weight 1 splits the strip equally.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                if (lp == null) lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                lp.width = 0;
                lp.weight = 1;
                tabView.setLayoutParams(lp);
            }
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tabView);
            // Both the tab and its title get the selected state, so selectors on either the
            // container or the text of a custom layout react.
            tabView.setSelected(i == mViewPager.getCurrentItem());
            if (title != null) title.setSelected(i == mViewPager.getCurrentItem());
        }
        // Places the indicator under the pager's current page at once, before any scroll callback.
        mTabStrip.onViewPagerPageChanged(mViewPager.getCurrentItem(), 0f);
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            View tabView = mTabStrip.getChildAt(i);
            tabView.setSelected(i == position);
            TextView title = getTitleView(tabView);
            if (title != null) title.setSelected(i == position);
        }
    }

    private void scrollToTab(int position, float positionOffset) {
        View tabView = mTabStrip.getChildAt(position);
        if (tabView == null) return;
        // Centres the tab while following the drag fraction: a tab at left 300 and width 100 with
        // offset 0.5 gives 350, and in a 720 px view the row scrolls to 350 - 310 = 40; values
        // below 0 are raised to 0.
        int target = tabView.getLeft() + (int) (positionOffset * tabView.getWidth());
        smoothScrollTo(Math.max(0, target - (getWidth() - tabView.getWidth()) / 2), 0);
    }

    private int dip(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * 指示条跟随手指拖动的滑动；点标签或代码翻页（不经拖动的滑动）时，选中页即把指示条移到该页，其后的滑动不再带动它
     */
    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
        private int mPreviousScrollState = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Scroll positions move the indicator during a finger drag and the settle that follows
            // it, but not during a settle that began without a drag, such as a tab tap jumping
            // several pages, so the indicator does not sweep across every tab in between.
            if (mScrollState != ViewPager.SCROLL_STATE_SETTLING || mPreviousScrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                mTabStrip.onViewPagerPageChanged(position, positionOffset);
                scrollToTab(position, positionOffset);
            }
            if (mPageChangeListener != null) {
                mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
            // When the selection comes without a preceding drag, the indicator and row jump
            // straight to the new tab, since onPageScrolled skipped those steps.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE || mPreviousScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0f);
            }
            if (mPageChangeListener != null) mPageChangeListener.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Keeping the prior state lets the checks above tell a settle after a drag from one
            // started by setCurrentItem.
            mPreviousScrollState = mScrollState;
            mScrollState = state;
            if (mPageChangeListener != null) mPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * 放标签的横排布局，底部画选中指示条（SlidingTextView 的标签只在文字宽度内画）
     */
    private class TabStrip extends LinearLayout {
        private final Paint mIndicatorPaint = new Paint();
        private TabColorizer mColorizer;
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; clearing the flag lets the indicator be drawn.
            setWillNotDraw(false);
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        private float[] indicatorBounds(int position) {
            View tab = getChildAt(position);
            float left = tab.getLeft();
            float right = tab.getRight();
            TextView title = getTitleView(tab);
            if (title instanceof SlidingTextView) {
                // For SlidingTextView titles the bar is narrowed by the text's horizontal padding
                // on both sides so it spans only the text.
                float padding = ((SlidingTextView) title).getTextHorizonPadding();
                left += padding;
                right -= padding;
            }
            return new float[]{left, right};
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Skips drawing when there are no tabs or the stored index outlived a rebuild with
            // fewer pages.
            if (getChildCount() == 0 || mSelectedPosition >= getChildCount()) return;
            float[] bounds = indicatorBounds(mSelectedPosition);
            int color = mColorizer != null ? mColorizer.getIndicatorColor(mSelectedPosition) : Color.DKGRAY;
            // Between pages the bar interpolates both edges: from [0,100] toward [100,220] at
            // offset 0.25 it spans [25,130]. The colour stays that of the page on the left.
            if (mSelectionOffset > 0f && mSelectedPosition < getChildCount() - 1) {
                float[] next = indicatorBounds(mSelectedPosition + 1);
                bounds[0] += (next[0] - bounds[0]) * mSelectionOffset;
                bounds[1] += (next[1] - bounds[1]) * mSelectionOffset;
            }
            mIndicatorPaint.setColor(color);
            canvas.drawRect(bounds[0], getHeight() - dip(INDICATOR_HEIGHT_DIPS), bounds[1], getHeight(), mIndicatorPaint);
        }
    }
}
