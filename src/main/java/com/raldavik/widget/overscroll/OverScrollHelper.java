/*
 * Installs a touch listener on a RecyclerView that, at either end of the list, moves the whole
 * view by translationY instead of scrolling, and on release animates it back to 0. Returning true
 * while the view is offset keeps the RecyclerView from also scrolling.
 */
package com.raldavik.widget.overscroll;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * 列表越界回弹：滑到顶部或底部后继续拖动，列表随手指（减半）移动，松手弹回 ·
 */
public class OverScrollHelper {

    private static final float DRAG_RATE = 0.5f;
    private static final int BOUNCE_DURATION = 250;

    public static void setup(final RecyclerView recyclerView) {
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            // NaN means no gesture in progress; a MOVE without a preceding DOWN starts from its
            // own position, giving dy 0.
            private float mLastY = Float.NaN;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen Y is used because getY is relative to the view, which this
                        // listener itself moves.
                        mLastY = event.getRawY();
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        if (Float.isNaN(mLastY)) mLastY = event.getRawY();
                        float dy = event.getRawY() - mLastY;
                        mLastY = event.getRawY();
                        float translation = v.getTranslationY();
                        boolean atTop = !v.canScrollVertically(-1);
                        boolean atBottom = !v.canScrollVertically(1);
                        // Enters the offset path while already offset, or at rest when dragging
                        // past an edge: at the top, a 30 px downward move gives translation 15.
                        if ((translation > 0 || (translation == 0 && dy > 0 && atTop))
                                || (translation < 0 || (translation == 0 && dy < 0 && atBottom))) {
                            float next = translation + dy * DRAG_RATE;
                            // 不越过原位到另一边
                            if (translation > 0) next = Math.max(0, next);
                            if (translation < 0) next = Math.min(0, next);
                            v.setTranslationY(next);
                            return next != 0;
                        }
                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mLastY = Float.NaN;
                        if (v.getTranslationY() != 0) {
                            v.animate().translationY(0).setDuration(BOUNCE_DURATION).start();
                            return true;
                        }
                        return false;
                    default:
                        return false;
                }
            }
        });
    }
}
