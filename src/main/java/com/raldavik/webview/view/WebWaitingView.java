/*
 * White full-size overlay whose only child is a centred indeterminate spinner; startAnim and
 * stopAnim only toggle the spinner's visibility, so showing or hiding the overlay itself is up to
 * the caller.
 */
package com.raldavik.webview.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 网页加载中遮罩：白底，居中一个转圈的进度条 ·
 */
public class WebWaitingView extends FrameLayout {

    private ProgressBar mProgressBar;

    public WebWaitingView(Context context) {
        this(context, null);
    }

    public WebWaitingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        // 遮住下面的页面，不让点击穿透
        setClickable(true);
        mProgressBar = new ProgressBar(context);
        mProgressBar.setIndeterminate(true);
        // The spinner starts hidden, so a freshly added overlay is blank until startAnim is
        // called.
        mProgressBar.setVisibility(View.GONE);
        addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void startAnim() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void stopAnim() {
        mProgressBar.setVisibility(View.GONE);
    }
}
