/*
 * Folds its content by changing its own scroll offset in answer to nested scrolling from a child
 * list. Upward scrolls are consumed here, before the child sees them, until the offset reaches the
 * fold height. Downward scrolls that the child could not use go to unfolding, so the offset stays
 * between 0 and the fold height.
 */
package com.raldavik.sjlh.category.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the category banners above the goods list. Scrolling the list up first folds the banners away (the
 * content moves up by at most the fold height); scrolling down at the list's top unfolds them.
 */
public class CategoryFoldLayout extends FrameLayout {

    private int mFoldHeight;

    public CategoryFoldLayout(Context context) {
        super(context);
    }

    public CategoryFoldLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFoldHeight(int foldHeight) {
        mFoldHeight = foldHeight;
        // Clamps a fold that is already deeper than the new height: at scrollY 120 with a new
        // height of 80, the layout jumps to 80.
        if (getScrollY() > foldHeight) {
            scrollTo(0, foldHeight);
        }
    }

    public void reset() {
        scrollTo(0, 0);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return (nestedScrollAxes & SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        if (dy > 0 && getScrollY() < mFoldHeight) {
            // With a fold height of 100, scrollY 70 and dy 50, this layout consumes 30 and the
            // child scrolls the remaining 20.
            int fold = Math.min(dy, mFoldHeight - getScrollY());
            scrollBy(0, fold);
            consumed[1] = fold;
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (dyUnconsumed < 0 && getScrollY() > 0) {
            // With scrollY 30 and dyUnconsumed -50, it scrolls by -30 and stops at 0 instead of
            // going past it.
            scrollBy(0, Math.max(dyUnconsumed, -getScrollY()));
        }
    }
}
