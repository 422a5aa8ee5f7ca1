package com.raldavik.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Stand-in for the repackaged Android-PullToRefresh base view (the library isn't served by a registry):
 * wraps a refreshable view, calls the refresh listener when the content is pulled down from its top,
 * and shows an empty view in the content's place.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    private final FrameLayout mWrapper;
    private final T mRefreshableView;
    private final int mTouchSlop;
    private OnRefreshListener mOnRefreshListener;
    private float mDownY = -1;
    private boolean mRefreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshableView = createRefreshableView(context, attrs);
        mWrapper = new FrameLayout(context);
        mWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Whether the content shows its first row at the top, so a pull down means refresh.
     */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * This stub only clears the flag because it shows no loading header, while the library also
     * scrolls its header back out of sight.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
    }

    /**
     * Shows the view in the content's place while the content is empty.
     */
    public void setEmptyView(View emptyView) {
        if (emptyView.getParent() instanceof ViewGroup) {
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        }
        mWrapper.addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setEmptyViewOfContent(emptyView);
    }

    protected abstract void setEmptyViewOfContent(View emptyView);

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = isReadyForPull() ? event.getY() : -1;
        }
        return mDownY >= 0 && event.getAction() == MotionEvent.ACTION_MOVE && event.getY() - mDownY > mTouchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Refresh starts only on release after a pull of a quarter of the view's height, and no
        // header follows the finger, unlike the library, which shows a pull header that tracks the
        // drag.
        if (event.getAction() == MotionEvent.ACTION_UP && mDownY >= 0 && event.getY() - mDownY > getHeight() / 4f) {
            mDownY = -1;
            if (!mRefreshing && mOnRefreshListener != null) {
                mRefreshing = true;
                mOnRefreshListener.onRefresh();
            }
        }
        return mDownY >= 0;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    public interface OnRefreshNoMoreListener {
        void onNoMoreRefresh();
    }
}
