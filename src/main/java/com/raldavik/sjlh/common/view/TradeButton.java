/*
 * A quantity stepper in which a minus control and the count text appear once the count is above
 * zero. setAccount is the entry point: it compares the new count with isShowMinus to decide
 * whether to hide the minus control at once, animate it out, or animate it in. The minus control
 * slides and rotates using animations that buildAnim rebuilds whenever the root width or the
 * function view width changes, because the travel distance and the angle both come from those
 * widths. setTag copies a tag to the child views so their click handlers can read it.
 */
package com.raldavik.sjlh.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldavik.sjlh.common.R;
import com.raldavik.utils.DisplayUtils;
import com.raldavik.utils.TextViewUtils;

public class TradeButton extends RelativeLayout {

    private ViewGroup mRoot;
    private ImageView mMinusImg;
    private ImageView mPlusImg;
    private TextView mNumText;
    private View mMinusView;
    private View mPlusView;

    private LayoutInflater mInflater;
    private Resources mResources;
    /**
     * Pixel sizes that initSize sets from 86, 29 and 29 dp; they feed both the root size and the
     * animation geometry.
     */
    private int mViewHeight;
    private int mViewWidth;
    private int mFunctionViewWidth;

    private AccelerateInterpolator mAnimInterpolator;
    private ScaleAnimation mScaleAnim;
    private RotateAnimation mCloseRotateAnim;
    private RotateAnimation mOpenRotateAnim;
    private TranslateAnimation mCloseTranLateAnim;
    private TranslateAnimation mOpenTransLateAnim;
    private int ANIM_DURATION = 300;
    private Context mContext;

    /**
     * Becomes true as soon as the minus control starts to open, so setAccount starts an animation
     * only when the shown state actually changes.
     */
    private boolean isShowMinus = false;

    private int mAccount = 0;

    public TradeButton(Context context) {
        super(context);
        initView(context);
    }

    public TradeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TradeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }


    /**
     * initSize and buildAnim run first because buildAnim needs the widths; its listeners touch
     * mNumText and mMinusView only when an animation ends, after those views are looked up.
     */
    private void initView(Context context) {
        initSize(context);
        buildAnim(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mResources = context.getResources();
        LayoutInflater.from(context).inflate(R.layout.trade_button, this);
        mRoot = (ViewGroup) findViewById(R.id.trade_root);
        // Applies the default size and, through setRootSize, builds the animations a second time,
        // now with mContext set.
        setRootSize(mViewWidth, mViewHeight);
        mPlusView = findViewById(R.id.trade_plus);
        mMinusView = findViewById(R.id.trade_minus);
        mNumText = (TextView) findViewById(R.id.trade_num);
        mMinusImg = (ImageView) findViewById(R.id.trade_minusImg);
        mPlusImg = (ImageView) findViewById(R.id.trade_plusImg);

        // With the starting count of 0 and the minus hidden, this hides the minus control without
        // animation and clears the text.
        setAccount(mAccount);

    }

    private void buildAnim(Context context) {
        mAnimInterpolator = new AccelerateInterpolator();

        mScaleAnim = new ScaleAnimation(0,1,0,1, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
        mScaleAnim.setDuration(ANIM_DURATION);

        // Integer division truncates before the multiply. At density 1 the widths are 86 and 29
        // px, 86/29 is 2, so the icon turns 360 degrees. mFunctionViewWidth must be nonzero here.
        int angle = (mViewWidth/mFunctionViewWidth) * 180;

        mCloseRotateAnim = new RotateAnimation(0, angle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mCloseRotateAnim.setDuration(ANIM_DURATION);
        mCloseRotateAnim.setInterpolator(mAnimInterpolator);

        mOpenRotateAnim = new RotateAnimation(angle, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mOpenRotateAnim.setDuration(ANIM_DURATION);
        mOpenRotateAnim.setInterpolator(mAnimInterpolator);

        // The minus control travels the width beyond one function view, 86 - 29 = 57 px at density
        // 1. It starts at that offset when opening and ends there when closing.
        int translateValue = mViewWidth - mFunctionViewWidth;
        mOpenTransLateAnim = new TranslateAnimation(translateValue, 0, 0, 0);
        mOpenTransLateAnim.setDuration(ANIM_DURATION);
        mOpenTransLateAnim.setInterpolator(mAnimInterpolator);
        mOpenTransLateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            // The count text is made visible only after the minus control finishes sliding in.
            @Override
            public void onAnimationEnd(Animation arg0) {
                mNumText.setVisibility(View.VISIBLE);
            }
        });

        mCloseTranLateAnim = new TranslateAnimation(0, translateValue, 0, 0);
        mCloseTranLateAnim.setDuration(ANIM_DURATION);
        mCloseTranLateAnim.setInterpolator(mAnimInterpolator);
        mCloseTranLateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            // The minus control is hidden only after the slide-out ends, so it stays visible while
            // it moves.
            @Override
            public void onAnimationEnd(Animation arg0) {
                mMinusView.setVisibility(View.GONE);
            }
        });

    }



    private void initSize(Context context) {
        mViewWidth = DisplayUtils.dip2px(context, 86);
        mViewHeight = DisplayUtils.dip2px(context, 29);
        mFunctionViewWidth = DisplayUtils.dip2px(context, 29);
    }

    /**
     * At zero or below with the minus hidden, the control is hidden at once, the text is cleared
     * and the method returns before storing the count. Otherwise a positive count is shown as text
     * and any other value clears the text. Going from shown to exactly 0 animates the minus out,
     * and going from hidden to a positive count animates it in. Example: 0 to 1 opens, 1 to 2 only
     * changes the text, and 2 to 0 closes.
     */
    public void setAccount(int account) {
        if(account <= 0 && !isShowMinus) {
            closeMinusNoAnim();
            mNumText.setText("");
            return;
        }
        if(account > 0) {
            mNumText.setText(String.valueOf(account));
        } else {
            mNumText.setText("");
        }
        if(account == 0 && isShowMinus) {
            closeMinus();
        } else if(account > 0 && !isShowMinus){
            openMinus();
        }
        mAccount = account;
    }

    /**
     * Visibility is set before the animation starts so it is drawn; isShowMinus flips immediately,
     * not when the animation ends.
     */
    private void openMinus() {
        mMinusView.setVisibility(View.VISIBLE);
        mMinusView.startAnimation(mOpenTransLateAnim);
        mMinusImg.startAnimation(mOpenRotateAnim);
        isShowMinus = true;
    }

    private void closeMinus() {
        mNumText.setVisibility(View.VISIBLE);
        mMinusView.startAnimation(mCloseTranLateAnim);
        mMinusImg.startAnimation(mCloseRotateAnim);
        isShowMinus = false;
    }

    private void closeMinusNoAnim() {
        mMinusView.setVisibility(View.GONE);
        isShowMinus = false;
    }



    /**
     * Also stores the width as mViewWidth and rebuilds the animations, whose angle and travel
     * depend on it; the height only goes to the layout.
     */
    public void setRootSize(int width, int height) {
        ViewGroup.LayoutParams params = mRoot.getLayoutParams();
        params.width = width;
        params.height = height;
        mRoot.setLayoutParams(params);
        mViewWidth = width;
        buildAnim(mContext);
    }

    /**
     * Resizes both side controls and their icons in pixels, then rebuilds the animations from the
     * new width.
     */
    public void setFunctionViewWidth(int width, int icoSize) {
        changeViewWidth(mMinusView, width);
        changeViewWidth(mPlusView, width);
        changeViewSize(mMinusImg, icoSize, icoSize);
        changeViewSize(mPlusImg, icoSize, icoSize);
        mFunctionViewWidth = width;
        buildAnim(mContext);
    }

    public void setNumTextView(int sizeDp) {
        // The dp size is converted to pixels first.
        int size = DisplayUtils.dip2px(getContext(), sizeDp);
        TextViewUtils.setTextSize(mNumText, size);
    }

    /**
     * Null views are skipped; a non-null view must already have layout params.
     */
    private void changeViewWidth(View view, int width) {
        if(view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);
    }

    private void changeViewSize(View view, int width, int height) {
        if(view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    public View getPlusView() {
        return mPlusView;
    }

    public View getMinusView() {
        return mMinusView;
    }

    /**
     * The tag also goes to the count text and to the plus and minus views, so a listener on any of
     * them can read it from its own view.
     */
    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        mNumText.setTag(tag);
        mPlusView.setTag(tag);
        mMinusView.setTag(tag);
    }
}
