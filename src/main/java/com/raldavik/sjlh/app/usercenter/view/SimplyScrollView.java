/*
 * Only one listener is held; each setOnScrollListener call replaces it, and null turns forwarding
 * off. The horizontal offsets are dropped, and the listener receives only the new and old top
 * offsets.
 */
package com.raldavik.sjlh.app.usercenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports the new and old vertical scroll offsets to a listener.
 * @see ScrollView#onScrollChanged(int, int, int, int)
 */
public class SimplyScrollView extends ScrollView {

    private OnScrollListener mOnscrollChangeListener;

    public SimplyScrollView(Context context) {
        super(context);
    }

    public SimplyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimplyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first, so the view's scroll state is already updated when the
        // listener is called.
        super.onScrollChanged(l, t, oldl, oldt);
        if (null != mOnscrollChangeListener) {
            mOnscrollChangeListener.onScrollChanged(t, oldt);
        }
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.mOnscrollChangeListener = onScrollListener;
    }

    public interface OnScrollListener {
         void onScrollChanged(int t, int oldt);
    }
}
