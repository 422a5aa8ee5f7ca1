/*
 * Calls the load-more listener when the user drags the list and it comes to rest at its right end.
 * onScrollStateChanged records that a drag started and checks the end position only once scrolling
 * is idle. The optional spm string is traced as a click just before the listener runs.
 */
package com.raldavik.sjlh.app.main.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.raldavik.runtime.AppTraceTool;

/**
 * 横向列表：拖到最右端仍继续拖动时回调 onLoadMore（打开"更多"） ·
 */
public class HScrollMoreRecyclerView extends RecyclerView {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private LoadMoreListener mLoadMoreListener;
    private String mSpm;
    /**
     * Set from the start of a drag until the next idle state. A fling after the drag passes
     * through settling and leaves it set, so a fling that reaches the end also counts. Scrolls
     * without a drag never set it.
     */
    private boolean mDragging;

    public HScrollMoreRecyclerView(Context context) {
        super(context);
    }

    public HScrollMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HScrollMoreRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        mLoadMoreListener = loadMoreListener;
    }

    public void setSpm(String spm) {
        mSpm = spm;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_DRAGGING) {
            mDragging = true;
        } else if (state == SCROLL_STATE_IDLE) {
            // canScrollHorizontally(1) is false only when no more content lies to the right.
            if (mDragging && !canScrollHorizontally(1) && mLoadMoreListener != null) {
                if (!TextUtils.isEmpty(mSpm)) {
                    AppTraceTool.traceClickSpm(mSpm);
                }
                mLoadMoreListener.onLoadMore();
            }
            // Reset on every idle state, so a later rest after a scroll with no drag does not
            // fire.
            mDragging = false;
        }
    }
}
