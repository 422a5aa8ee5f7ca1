/*
 * Stacks its children vertically from mPeekHeight above the bottom edge, shifted by mScrollY, and
 * moves that stack in response to drags and flings. onInterceptTouchEvent records the down point
 * and takes the gesture once it has moved more than 15 px on the panel, or when an open panel is
 * touched outside it. onTouchEvent then derives mScrollY from the drag and calls requestLayout;
 * onLayout repositions the children and refreshes the background alpha. On release, a fling or a
 * touch off the panel is settled through SmoothScrollRunnable. In freeze mode, enabled through
 * setFreezeOn, drags do not scroll the panel and state changes are reported to a
 * FreezeStateListener instead.
 */
package com.raldavik.widget.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.raldavik.widget.R;

/**
 * Bottom panel that peeks mPeekHeight px above the bottom edge and is dragged or flung upward.
 * mScrollY is 0 when collapsed and negative when opened, kept in [-mMaxScrollY, 0] except during
 * the overshoot animation. The background darkens as the panel opens.
 */
public class PanelListLayout extends ViewGroup {

    /**
     * Length in ms of every settle animation.
     */
    private final static int SCROLL_DURATION = 800;

    //面板滑开时从此处开始漸变
    private int mStartGradientScrollY;
    //面板滑开时从此处停止漸变
    private int mStopGradientScrollY;
    //面板露出的高度
    private int mPeekHeight = 150;

    //检测最大的冻结区域
    private int mMaxFreeze = 0;

    //要滑动的偏移
    private int mScrollY = 0;

    //最大可滑动的偏移
    private int mMaxScrollY = 0;

    //按下时的坐标
    private float mTouchDownX = 0;
    private float mTouchDownY = 0;
    /**
     * mScrollY at ACTION_DOWN; drag offsets are added to it so that a drag continues from where
     * the panel already was.
     */
    private int mStartScrollY;

    //面板的Y坐标
    private int mPanelTop;

    /**
     * Reused by hitPanelArea so that hit tests allocate nothing per event.
     */
    private Rect rect = new Rect();

    //保持背景不随滑动变化
    private boolean isKeepBackground = false;

    private FreezeStateListener mFreezeStateListener;
    /**
     * While true, moves do not scroll the panel; it is cleared on release after FINISH or CANCEL
     * is reported.
     */
    private boolean mFreezeOn = false;

    /**
     * START is reported by setFreezeOn(true) and CANCELING when a frozen move leaves the panel. On
     * release, CANCEL follows CANCELING and FINISH is reported otherwise.
     */
    public enum FreezeState {
        START,
        CANCELING,
        CANCEL,
        FINISH
    }

    private FreezeState mFreezeState = null;

    /**
     * True only while a settle animation runs; it blocks new scrollToPosition calls, and the next
     * touch ends the animation.
     */
    private boolean isFling = false;

    private final Handler handler = new Handler();
    private VelocityTracker mVelocityTracker = null;
    private SmoothScrollRunnable mSmoothScrollingRunnable = null;

    public PanelListLayout(Context context) {
        super(context);
        setupView();
    }

    public PanelListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public PanelListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PanelListLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupView();
    }

    private void setupView() {
        // Dimension values are truncated to whole pixels.
        mPeekHeight = (int) getResources().getDimension(R.dimen.qb_px_170);
        mStartGradientScrollY = (int) getResources().getDimension(R.dimen.qb_px_50);
        mStopGradientScrollY = (int) getResources().getDimension(R.dimen.qb_px_600);
        mMaxFreeze = (int) getResources().getDimension(R.dimen.qb_px_50);

        // The background must exist before updateBackgroundWithScroll runs; with mScrollY at 0 it
        // sets the alpha to 0 for the collapsed state.
        setColorBackground();
        updateBackgroundWithScroll();
    }

    /**
     * Sets the peek height in px; the relayout recomputes mMaxScrollY in onLayout.
     */
    public void setMagicNumber(int number) {
        mPeekHeight = number;
        requestLayout();
    }

    private void setColorBackground() {
        // Translucent black; ColorDrawable.setAlpha scales the colour's own alpha, so a fully open
        // panel keeps this translucency rather than becoming opaque black.
        String dimColor = "#99000000";
        Drawable background = new ColorDrawable(Color.parseColor(dimColor));
        setBackground(background);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        final int childCount = getChildCount();
        int childLeft;
        int childTop;
        int childHeight;

        // Top of the first child when the panel is collapsed; each later child starts below the
        // one before it.
        childTop = getMeasuredHeight() - mPeekHeight;

        int wholeHeight = 0;

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                childHeight = child.getMeasuredHeight();
                childLeft = 0;
                int childWidth = child.getMeasuredWidth();

                //开始高度+增加高度
                int topWithScroll = childTop + mScrollY;

                // Every child shifts by the same mScrollY, so the stack moves as one: with height
                // 1000, peek 170 and scroll -300, the first child's top is at 530.
                child.layout(childLeft, topWithScroll, childLeft + childWidth,
                        topWithScroll + childHeight);
                childTop += childHeight;
                wholeHeight += childHeight;
            }
        }

        // With no visible children the previous maximum is kept. Children totalling 900 px with a
        // peek of 170 can open by 730.
        if (wholeHeight > 0) {
            mMaxScrollY = wholeHeight - mPeekHeight;
        }
        updateBackgroundWithScroll();
    }

    /**
     * Points above the panel's current top miss, and with no children every point misses. If the
     * first child is not a ViewGroup or has no children, any point at or below the top hits.
     * Otherwise that child's first child acts as a header: within its vertical band only x
     * strictly inside its horizontal bounds hits, while every point below the header hits.
     */
    private boolean hitPanelArea(int x, int y) {
        mPanelTop = getMeasuredHeight() - mPeekHeight;
        if (y < mScrollY + mPanelTop)
            return false;

        if (getChildCount() < 1)
            return false;

        View child = getChildAt(0);
        if (!(child instanceof ViewGroup))
            return true;

        ViewGroup container = (ViewGroup) child;
        if (!(container.getChildCount() > 0))
            return true;

        View panelTop = container.getChildAt(0);
        panelTop.getHitRect(rect);

        if (y >= mScrollY + mPanelTop + rect.bottom) {
            return true;
        } else if (x > rect.left && x < rect.right) {
            return true;
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        float distanceSquare = 0;
        // Both coordinates at 0 mean no down point is stored, so the distance stays 0 until a down
        // is recorded.
        if (mTouchDownX > 0 && mTouchDownY > 0) {
            distanceSquare = (x - mTouchDownX) * (x - mTouchDownX) + (y - mTouchDownY) * (y - mTouchDownY);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownX = x;
                mTouchDownY = y;
                mStartScrollY = mScrollY;

                break;
            case MotionEvent.ACTION_MOVE:

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchDownX = 0;
                mTouchDownY = 0;

                // Ends freeze with FINISH on release even when onTouchEvent never received the
                // gesture.
                if (mFreezeOn && mFreezeStateListener != null) {
                    mFreezeStateListener.onStateChanged(FreezeState.FINISH);
                    mFreezeOn = false;
                }

                break;
            default:
                break;
        }

        // Comparing squares avoids a square root; the finger must travel more than 15 px.
        boolean isValidMove = distanceSquare > 15 * 15;
        boolean hitPanelArea = hitPanelArea(x, y);


        // Takes a real drag on the panel, or any touch off an open panel, so that releasing it
        // there can close the panel in onTouchEvent.
        if (isValidMove && hitPanelArea) {
            return true;
        } else if (Math.abs(mScrollY) > 0 && !hitPanelArea) {
            return true;
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        // A new touch during a settle animation ends it; ValueAnimator.end jumps to the final
        // value.
        if (isFling) {
            stopScrolling();
        }

        int x = (int) ev.getX();
        int y = (int) ev.getY();
        boolean hitPanelArea = hitPanelArea(x, y);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mFreezeOn) {
                    if (mFreezeStateListener != null) {
                        if (FreezeState.CANCELING == mFreezeState) {
                            mFreezeStateListener.onStateChanged(FreezeState.CANCEL);
                        } else {
                            mFreezeStateListener.onStateChanged(FreezeState.FINISH);
                        }
                    }
                    mFreezeOn = false;
                } else {
                    // Units are px per second, so the threshold in isFling is 500 px/s.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    if (isFling()) {
                        // Direction comes from the release y compared with the down y, not from
                        // the sign of the velocity; the +0.5 rounds to the nearest pixel.
                        boolean isFlingUp = isFlingUp((int) (ev.getY() + 0.5f));
                        if (isFlingUp) {
                            int scrollY = computeDistanceYWithVelocity();
                            // The target is the current offset minus the extra distance, capped at
                            // fully open: mScrollY -200 with a distance of 480 gives -680, unless
                            // -mMaxScrollY is higher.
                            int toScrollY = Math.max(mScrollY - scrollY, 0 - mMaxScrollY);
                            scrollToPosition(toScrollY);
                        } else {
                            scrollToPosition(0);
                        }
                    } else if (!hitPanelArea) {
                        scrollToPosition(0);
                    }
                }

                mTouchDownX = 0;
                mTouchDownY = 0;
                mStartScrollY = 0;

                break;
            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_MOVE:
                if (!mFreezeOn) {
                    // The offset from the down point is added to the offset at down. Upward drags
                    // are clamped at fully open and downward drags at closed: a start of -100 with
                    // a drag of +150 gives min(0, 50) = 0.
                    int scrollY = (int) (ev.getY() - mTouchDownY);
                    if (scrollY < 0) {
                        mScrollY = Math.max(-mMaxScrollY, scrollY + mStartScrollY);
                    } else {
                        mScrollY = Math.min(0, scrollY + mStartScrollY);
                    }
                    requestLayout();
                } else if (!hitPanelArea) {
                    if (mFreezeStateListener != null) {
                        mFreezeState = FreezeState.CANCELING;
                        mFreezeStateListener.onStateChanged(mFreezeState);
                    }
                }

                break;
            default:
                break;
        }

        // Keeps the event stream whenever the touch is on the panel or the panel is open.
        return hitPanelArea(x, y) || Math.abs(mScrollY) > 0 ? true : super.onInterceptTouchEvent(ev);
    }

    /**
     * Returns false and changes nothing when the panel is open by more than mMaxFreeze px.
     * Otherwise it sets the flag, reports START only when turning freeze on, and returns true.
     */
    public boolean setFreezeOn(boolean isOn) {
        if (Math.abs(mScrollY) > mMaxFreeze) {
            return false;
        }

        mFreezeOn = isOn;
        if (mFreezeOn && mFreezeStateListener != null) {
            mFreezeState = FreezeState.START;
            mFreezeStateListener.onStateChanged(mFreezeState);
        }

        return true;
    }

    public void setFreezeStateListener(FreezeStateListener listener) {
        this.mFreezeStateListener = listener;
    }

    /**
     * Alpha ramps linearly between the two thresholds: with start 50 and stop 600, |mScrollY| 325
     * gives 275 * 255 / 550 = 127. Below the start it is 0, and beyond the stop it is 255.
     */
    private void updateBackgroundWithScroll() {
        if (isKeepBackground)
            return;

        int alpha = 0;
        if (Math.abs(mScrollY) >= mStartGradientScrollY) {
            if (Math.abs(mScrollY) > mStopGradientScrollY) {
                alpha = 255;
            } else {
                alpha = (Math.abs(mScrollY) - mStartGradientScrollY) * 255 / (mStopGradientScrollY - mStartGradientScrollY);
            }
        }

        // Restores the dim colour if the background was removed from outside.
        if (getBackground() == null) {
            setColorBackground();
        }

        Drawable background = getBackground();
        if (background != null) {
            background.setAlpha(alpha);
        }
    }

    public void setKeepBackground(boolean keepBackground) {
        isKeepBackground = keepBackground;
    }

    private boolean isFling() {
        if (mVelocityTracker == null) {
            return false;
        }

        float velocityY = Math.abs(mVelocityTracker.getYVelocity(0));

        return velocityY > 500;
    }

    /**
     * Maps speed to distance as (v / 1000 * 0.8 - 0.128) * 100: 2000 px/s gives 147 px, and 500
     * px/s gives 27 px.
     */
    private int computeDistanceYWithVelocity() {
        if (mVelocityTracker == null) {
            return 0;
        }

        int velocityY = (int) Math.abs(mVelocityTracker.getYVelocity(0));
        float scale = 0.8f;
        float b = 0.128f;
        float c = 100f;

        return (int) (((velocityY / 1000f) * scale - b) * c);
    }


    private boolean isFlingUp(int y) {
        return y - mTouchDownY < 0;
    }

    /**
     * Ignored while an animation runs; otherwise it posts a new runnable that animates from the
     * current offset.
     */
    private void scrollToPosition(int targetScrollY) {
        if (isFling) {
            return;
        }

        mSmoothScrollingRunnable = new SmoothScrollRunnable(mScrollY, targetScrollY);
        handler.post(mSmoothScrollingRunnable);
    }

    private void stopScrolling() {
        if (mSmoothScrollingRunnable != null) {
            mSmoothScrollingRunnable.stop();
        }
    }

    /**
     * Animates mScrollY from scrollFromY to scrollToY over SCROLL_DURATION and calls requestLayout
     * on each frame. The overshoot interpolator carries the panel past the target before it
     * settles back, so mScrollY briefly leaves its clamped range.
     */
    final class SmoothScrollRunnable implements Runnable {
        private final Interpolator interpolator;
        private final int scrollToY;
        private final int scrollFromY;
        private int currentY = -1;

        ValueAnimator anim;

        public SmoothScrollRunnable(int fromY, int toY) {
            scrollFromY = fromY;
            scrollToY = toY;
            interpolator = new OvershootInterpolator(1.6f);
        }

        @Override
        public void run() {
            anim = ValueAnimator.ofFloat(0f, 1f);
            anim.setDuration(SCROLL_DURATION);
            anim.setRepeatCount(0);
            anim.setInterpolator(interpolator);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float percent = (float) animation.getAnimatedValue();
                    final int deltaY = Math.round((scrollFromY - scrollToY)
                            * interpolator.getInterpolation(percent));
                    // Going from -100 to -600, deltaY is round(500 * f), so mScrollY runs from
                    // -100 to -600 as f reaches 1, passing beyond -600 while f exceeds 1.
                    mScrollY = (scrollFromY - deltaY);
                    requestLayout();
                }
            });
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Clearing the flag and the reference lets the next release start a new
                    // animation.
                    isFling = false;
                    mSmoothScrollingRunnable = null;
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    isFling = true;
                }
            });
            anim.start();
        }

        public void stop() {
            if (anim != null && anim.isRunning()) {
                anim.end();
            }
        }
    }

    /**
     * Recycles the velocity tracker; the next touch obtains a new one.
     */
    public void onDestroy() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    public interface FreezeStateListener {
        public void onStateChanged(FreezeState state);
    }
}
