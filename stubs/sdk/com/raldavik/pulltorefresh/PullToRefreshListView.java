package com.raldavik.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Stand-in for the repackaged Android-PullToRefresh list view: a ListView that reports when its last
 * row comes into sight, and when it comes into sight again with no rows added since ("no more"), after
 * which setNoMoreLoad shows the end of the list.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private OnLastItemVisibleListener mOnLastItemVisibleListener;
    private OnRefreshNoMoreListener mOnRefreshNoMoreListener;
    private TextView mNoMoreFooter;
    private int mCountAtLastItem = -1;
    private boolean mLastItemInSight;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean inSight = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
                if (inSight && (!mLastItemInSight || totalItemCount != mCountAtLastItem)) {
                    onLastItemVisible(totalItemCount);
                }
                mLastItemInSight = inSight;
            }
        });
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // This stub ignores attrs, so list attributes set in XML never reach the inner ListView,
        // while the library passes them to the list it creates.
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPull() {
        ListView list = getRefreshableView();
        return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0);
    }

    @Override
    protected void setEmptyViewOfContent(View emptyView) {
        getRefreshableView().setEmptyView(emptyView);
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    public void setOnRefreshNoMoreListener(OnRefreshNoMoreListener listener) {
        mOnRefreshNoMoreListener = listener;
    }

    /**
     * Shows the end-of-list footer; the last row no longer asks for more.
     */
    public void setNoMoreLoad() {
        if (mNoMoreFooter == null) {
            mNoMoreFooter = new TextView(getContext());
            mNoMoreFooter.setGravity(Gravity.CENTER);
            mNoMoreFooter.setText("没有更多了");
            getRefreshableView().addFooterView(mNoMoreFooter, null, false);
        }
    }

    private void onLastItemVisible(int totalItemCount) {
        if (mNoMoreFooter != null) {
            return;
        }
        if (totalItemCount == mCountAtLastItem) {
            if (mOnRefreshNoMoreListener != null) {
                mOnRefreshNoMoreListener.onNoMoreRefresh();
            }
        } else {
            mCountAtLastItem = totalItemCount;
            if (mOnLastItemVisibleListener != null) {
                mOnLastItemVisibleListener.onLastItemVisible();
            }
        }
    }
}
