/*
 * A pull-to-refresh header view that draws one of three drawables: a still image before refresh, a
 * looping frame animation during refresh, and a closing image after it. It passes its measured
 * sizes and the pull position to a PtrClassicFrameLayout, which uses them for the curve and hint
 * it draws. It also registers a completion hook so that finishing a refresh waits for an 800 ms
 * animation. While a refresh runs, a main-thread Handler forces refreshComplete after 5000 ms if
 * it is still refreshing. setPtrFrameLayout must be called before the view is measured, laid out
 * or receives UI callbacks, since those paths dereference mPtrFrameLayout.
 */
package com.company.cube.views.ptr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.PtrUIHandlerHook;
import in.srain.cube.views.ptr.indicator.PtrIndicator;
import com.company.sdk.cube.R;

@SuppressLint("InflateParams")
public class MaterialHeader extends View implements PtrUIHandler {
    /**
     * Milliseconds after onUIRefreshBegin before the Handler forces refreshComplete.
     */
    private static final int DEFAULT_TIME_OUT = 5000;
    private LayoutInflater layoutInflater;
    private AnimationDrawable animationDrawable;
    private ImageView preAnimation;
    private ImageView postAnimation;
    private ImageView animation;
    private Drawable preDrawable;
    private Drawable postDrawable;
    /**
     * Optional bar that slides up by its own height while refreshing; set only through
     * setPtrFrameLayout.
     */
    private View titleBar;
    private Activity activity;
    private Handler mHandler;
    private PtrClassicFrameLayout mPtrFrameLayout;
    private float mScale = 1f;
    /**
     * These flags select what onDraw paints: isPreAnim shows preDrawable, otherwise isPostAnim
     * picks postDrawable over the running animation.
     */
    private Boolean isPreAnim = true;
    private Boolean isPostAnim = false;
    private Boolean isOnRefresh = false;
    /**
     * When true, onDraw stops scheduling further redraws.
     */
    private Boolean isReset = false;
    /**
     * True only once a non-null title bar was given, guarding every use of titleBar in the refresh
     * callbacks.
     */
    private Boolean isValid = false;
    /**
     * Title bar visibility captured at refresh prepare, so reset slides it back only if it was
     * visible then.
     */
    private int titleBarVisibility = View.INVISIBLE;
    /**
     * Right edge from the last layout, reused as the curve's end X and halved for its control X.
     */
    private int endX;
    /**
     * Each frame only invalidates the view so it redraws; mScale itself is not changed here.
     */
    private Animation mScaleAnimation = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            invalidate();
        }
    };

    public MaterialHeader(Context context, Activity curActivity) {
        super(context);
        // activity must be assigned before initView, which builds its LayoutInflater from it.
        activity = curActivity;
        initView();
    }

    public MaterialHeader(Context context, AttributeSet attrs, int defStyleAttr, Activity curActivity) {
        super(context, attrs, defStyleAttr);
        activity = curActivity;
        initView();
    }

    public MaterialHeader(Context context, AttributeSet attrs, Activity curActivity) {
        super(context, attrs);
        activity = curActivity;
        initView();
    }

    /**
     * Set PtrFrameLayout for interaction
     */
    public void setPtrFrameLayout(PtrClassicFrameLayout ly, View srcView) {
        // The frame layout runs this hook on refresh completion; the scale animation plays and
        // hook.resume lets completion continue once it ends.
        final PtrUIHandlerHook hook = new PtrUIHandlerHook() {
            @Override
            public void run() {
                startAnimation(mScaleAnimation);
            }
        };
        mScaleAnimation.setDuration(800);
        mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hook.resume();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mPtrFrameLayout = ly;
        mPtrFrameLayout.setRefreshCompleteHook(hook);
        if (srcView != null) {
            titleBar = srcView;
            isValid = true;
            // Records the bar's visibility at setup; onUIRefreshPrepare refreshes it before each
            // pull.
            titleBarVisibility = srcView.getVisibility();
        }
    }

    private void initView() {

        // Message 0 is the refresh timeout; it completes the refresh only if one is still marked
        // running, and clearing the flag keeps a late message from completing twice.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int flag = msg.what;
                switch (flag) {
                    case 0:
                        if (isOnRefresh) {
                            mPtrFrameLayout.refreshComplete();
                            isOnRefresh = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        layoutInflater = LayoutInflater.from(activity);
        // The ImageViews are inflated without a parent only to load their drawables; this view
        // draws those drawables itself.
        animation = (ImageView) layoutInflater.inflate(R.layout.cube_ptr_simple_animation, null);
        animation.setImageResource(R.drawable.refresh);
        // The cast requires R.drawable.refresh to be a frame animation, or it throws
        // ClassCastException.
        animationDrawable = (AnimationDrawable) animation.getDrawable();

        preAnimation = (ImageView) layoutInflater.inflate(R.layout.cube_ptr_simple_pre, null);
        preAnimation.setImageResource(R.drawable.anim_5);
        preDrawable = preAnimation.getDrawable();

        postAnimation = (ImageView) layoutInflater.inflate(R.layout.cube_ptr_simple_post, null);
        postAnimation.setImageResource(R.drawable.anim_6);
        postDrawable = postAnimation.getDrawable();
    }

    @Override
    public void invalidateDrawable(Drawable dr) {
        // Only the frame animation triggers a redraw here; other drawables fall through to View's
        // default handling.
        if (dr == animationDrawable) {
            invalidate();
        } else {
            super.invalidateDrawable(dr);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to the animation's intrinsic height plus vertical padding, e.g. 100 +
        // 10 + 10 = 120, so posY becomes (int) 141.6 = 141.
        final int size = animationDrawable.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom();
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        mPtrFrameLayout.setPosY((int) (size * 1.18f));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int opLeft = 0;
        int opTop = 0;
        // All three drawables share a square of the animation's intrinsic height at the origin, so
        // they overlap exactly and share a scale center.
        int opRight = animationDrawable.getIntrinsicHeight();
        int opBottom = animationDrawable.getIntrinsicHeight();

        preDrawable.setBounds(opLeft, opTop, opRight, opBottom);
        animationDrawable.setBounds(opLeft, opTop, opRight, opBottom);
        postDrawable.setBounds(opLeft, opTop, opRight, opBottom);

        endX = right;
        mPtrFrameLayout.setEndX(endX);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        Rect bounds;
        if (isPreAnim) {
            bounds = preDrawable.getBounds();
        } else {
            if (isPostAnim) {
                bounds = postDrawable.getBounds();
            } else {
                bounds = animationDrawable.getBounds();
            }
        }

        // Centers the drawable horizontally by intrinsic width, e.g. width 1080 and drawable 100
        // give an offset of 490 plus left padding.
        canvas.translate(getPaddingLeft() + (getMeasuredWidth() - animationDrawable.getIntrinsicWidth()) / 2, getPaddingTop());
        canvas.scale(mScale, mScale, bounds.exactCenterX(), bounds.exactCenterY());
        if (isPreAnim) {
            preDrawable.draw(canvas);
        } else {
            if (isPostAnim) {
                // Entering the closing image stops the frame animation so it no longer advances
                // behind it.
                animationDrawable.stop();
                postDrawable.draw(canvas);
            } else {
                animationDrawable.draw(canvas);
            }
        }
        canvas.restoreToCount(saveCount);
        // Redraws keep looping until onUIReset sets isReset, which keeps the frame animation
        // visible; onUIRefreshBegin restarts the loop.
        if (!isReset) {
            postInvalidate();
        }
    }

    @Override
    public void onUIReset(PtrFrameLayout ptrFrameLayout) {
        // Restores the pre-refresh image and stops the redraw loop before the next pull.
        mScale = 1f;
        isPreAnim = true;
        isPostAnim = false;
        isReset = true;
        if (isValid && titleBarVisibility == View.VISIBLE) {
            slideview(titleBar.getHeight());
        }
        // Clearing canRelease makes the frame layout draw its hint text again on the next pull.
        mPtrFrameLayout.setCanRelease(false);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout ptrFrameLayout) {
        if (isValid) {
            titleBarVisibility = titleBar.getVisibility();
            if (titleBarVisibility == View.VISIBLE) {
                slideview(-titleBar.getHeight());
            }
        }
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        //开始更新阶段
        isPreAnim = false;
        isOnRefresh = true;
        mHandler.removeMessages(0);
        // Removing any pending timeout first leaves only one in the queue, restarting the 5000 ms
        // countdown on each refresh.
        mHandler.sendEmptyMessageDelayed(0, DEFAULT_TIME_OUT);
        animationDrawable.start();
        isReset = false;
        invalidate();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout ptrFrameLayout) {
        isPostAnim = true;
        invalidate();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout ptrFrameLayout, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // Places the curve's control point at mid-width, 5 px above the pull position, e.g. endX
        // 1080 and position 300 give (540, 295).
        mPtrFrameLayout.setControlX(endX / 2);
        mPtrFrameLayout.setControlY(ptrIndicator.getCurrentPosY() - 5);
        mPtrFrameLayout.setEndX(endX);
    }

    private void slideview(float dis) {
        // Moves the bar vertically from 0 to dis with an overshoot over 500 ms; a negative dis
        // slides it up.
        TranslateAnimation mtran = new TranslateAnimation(0, 0, 0, dis);
        mtran.setInterpolator(new OvershootInterpolator());
        mtran.setDuration(500);
        mtran.setStartOffset(0);
        mtran.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                int left = titleBar.getLeft();
                int top = titleBar.getTop();
                top += (int) dis;
                int right = titleBar.getRight();
                int height = titleBar.getHeight();
                // After an upward slide the bar is relaid at its shifted top, so it stays there
                // once the animation is cleared.
                if (dis < 0) {
                    titleBar.clearAnimation();
                    titleBar.layout(left, top, right, top + height);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                int left = titleBar.getLeft();
                int top = 0;
                int right = titleBar.getRight();
                int height = titleBar.getHeight();
                // For a downward slide the bar is laid out at top 0 and its animation cleared as
                // soon as it starts.
                if (dis > 0) {
                    titleBar.clearAnimation();
                    titleBar.layout(left, top, right, top + height);
                }
            }
        });
        titleBar.startAnimation(mtran);
    }

    @SuppressWarnings("unused")
    private void fade_in() {
        Animation mTransAnimation = null;
        mTransAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        mTransAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                titleBar.clearAnimation();
                titleBar.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        titleBar.startAnimation(mTransAnimation);
    }

    private void fade_out() {
        Animation mTransAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
        mTransAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                titleBar.clearAnimation();
                titleBar.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        titleBar.startAnimation(mTransAnimation);
    }
}
