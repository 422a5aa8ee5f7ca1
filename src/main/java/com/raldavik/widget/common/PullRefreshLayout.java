/*
 * Pull-to-refresh container that moves the content view with translationY rather than layout, so
 * header views added earlier sit underneath and show through the gap. Touches pass from
 * onInterceptTouchEvent to onTouchEvent, both using startDragIfPulled; moveTo measures the pull
 * against the trigger distance, release either parks at that distance and starts refreshing or
 * springs back, and animateTo drives every settle. While mRefreshing is set no new pull starts
 * until setOnRefreshComplete clears it.
 */
package com.raldavik.widget.common;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 下拉刷新布局：布局中声明的子 View（和 setLogo 放入的 logo）是藏在内容后面的头部，
 * setContainer 放入的内容区域随手指下移把头部露出来。下拉超过 高度/headerRatio 后松手开始刷新，
 * 刷新结束调用 setOnRefreshComplete 收回。
 */
public class PullRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        /**
         * 下拉距离占触发刷新距离的比例
         */
        void onPullPercentage(float percentage);

        void onRefresh();

        /**
         * 下拉越过触发距离，松手即刷新
         */
        void onPrepareRefresh();

        /**
         * 越过触发距离后又退回
         */
        void onCancelPrepareRefresh();

        /**
         * 未达到触发距离就松手，内容收回
         */
        void onSuspend();
    }

    private static final float DRAG_RATE = 0.5f;
    private static final int ANIM_DURATION = 300;

    private ViewGroup mContainer;
    private View mScrollUpView;
    private OnRefreshListener mListener;
    private int mHeaderRatio = 6;
    private final int mTouchSlop;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;
    private boolean mRefreshing;
    private boolean mPrepared;
    private ValueAnimator mAnimator;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Replaces any previous container; unless setScrollUpView was called earlier, the container
     * itself decides whether the content is scrolled to the top.
     */
    public void setContainer(ViewGroup container) {
        if (mContainer != null) removeView(mContainer);
        mContainer = container;
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (mScrollUpView == null) mScrollUpView = container;
    }

    public void setLogo(View logo) {
        // Index 0 puts the logo behind every other child, so the translated container covers it
        // until pulled.
        addView(logo, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    public void setHeaderRatio(int ratio) {
        mHeaderRatio = ratio;
    }

    public void setScrollUpView(View view) {
        mScrollUpView = view;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setOnRefreshComplete() {
        mRefreshing = false;
        mPrepared = false;
        animateTo(0);
    }

    private float getRefreshDistance() {
        // With height 1200 and the default ratio 6 the trigger distance is 200 px; the max guard
        // keeps a ratio of 0 or less from dividing by zero.
        return getHeight() / (float) Math.max(mHeaderRatio, 1);
    }

    private boolean canPull() {
        // A pull may start only when there is content, no refresh is running and the scroll view
        // cannot scroll further up, so an ordinary upward list scroll is not taken over.
        return mContainer != null && !mRefreshing
                && (mScrollUpView == null || !mScrollUpView.canScrollVertically(-1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev);
                break;
            default:
                break;
        }
        // Once a drag starts, returning true takes the rest of the gesture away from the children.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = event.getY();
                // Claiming DOWN only when a pull is possible lets later MOVE events arrive here
                // when no child took the touch.
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!startDragIfPulled(event)) return true;
                // Finger movement is halved and the result floored at 0: a 40 px move from rest
                // shifts the content by 20 px, and dragging back up cannot push it above its
                // resting place.
                float offset = Math.max(0, mContainer.getTranslationY() + (event.getY() - mLastY) * DRAG_RATE);
                mLastY = event.getY();
                moveTo(offset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) release();
                mDragging = false;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 手指下移超过 touchSlop 且内容已到顶时开始拖动，返回是否在拖动
     */
    private boolean startDragIfPulled(MotionEvent ev) {
        if (!mDragging && ev.getY() - mDownY > mTouchSlop && canPull()) {
            mDragging = true;
            mLastY = ev.getY();
            if (mAnimator != null) mAnimator.cancel();
        }
        return mDragging;
    }

    private void moveTo(float offset) {
        mContainer.setTranslationY(offset);
        float percentage = offset / getRefreshDistance();
        if (mListener == null) return;
        mListener.onPullPercentage(percentage);
        if (!mRefreshing) {
            // mPrepared makes each threshold crossing report once: with a 200 px trigger, moving
            // from 190 to 210 fires onPrepareRefresh and going back to 195 fires
            // onCancelPrepareRefresh.
            if (percentage >= 1 && !mPrepared) {
                mPrepared = true;
                mListener.onPrepareRefresh();
            } else if (percentage < 1 && mPrepared) {
                mPrepared = false;
                mListener.onCancelPrepareRefresh();
            }
        }
    }

    private void release() {
        if (mPrepared) {
            mRefreshing = true;
            // The content parks at exactly the trigger distance while refreshing, leaving the
            // header in view.
            animateTo(getRefreshDistance());
            if (mListener != null) mListener.onRefresh();
        } else {
            animateTo(0);
            if (mListener != null) mListener.onSuspend();
        }
    }

    private void animateTo(float target) {
        if (mContainer == null) return;
        if (mAnimator != null) mAnimator.cancel();
        // Starting from the current translation lets a new animation resume smoothly from wherever
        // a cancelled one stopped.
        mAnimator = ValueAnimator.ofFloat(mContainer.getTranslationY(), target);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                mContainer.setTranslationY(value);
                if (mListener != null) mListener.onPullPercentage(value / getRefreshDistance());
            }
        });
        mAnimator.start();
    }
}
