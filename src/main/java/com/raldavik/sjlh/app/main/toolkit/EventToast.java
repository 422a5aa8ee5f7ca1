/*
 * Shows a short message overlay on top of an Activity's decor view in one of three styles chosen
 * at construction. showTips builds the style's layout into animLayout, attaches it to rootView,
 * sets isAdd and posts HIDE after 1500 ms. The handler then fades the layout's alpha from 1 to 0
 * over 500 ms and posts REMOVE 500 ms later, which detaches it and clears isAdd. Calling showTips
 * again while an overlay is attached cancels the pending messages and removes the old overlay
 * first, so one instance has at most one overlay attached.
 */
package com.raldavik.sjlh.app.main.toolkit;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.utils.DisplayUtils;

public class EventToast {

    @SuppressLint("HandlerLeak")
    private class ToastHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDE:
                    hide();
                    break;
                case REMOVE:
                    remove();
                    break;
            }
        }
    }

    /**
     * The overlay built by the latest showTips; hide and remove act on whichever layout is stored
     * here at that moment.
     */
    private ViewGroup animLayout;

    private Context mContext;

    private ViewGroup rootView;

    private int style;

    /**
     * True from the moment an overlay is attached until remove runs; it guards hide and remove.
     */
    private boolean isAdd;

    /**
     * Screen width read once in init, used to keep the normal toast from running past the right
     * edge.
     */
    private int maxWidth;

    private int maxHeigh;

    public static int STYLE_NOMAL = 0;

    public static int STYLE_BUY_LIMIT = STYLE_NOMAL + 1;

    public static int STYLE_MATCH_SUCCESS = STYLE_BUY_LIMIT + 1;

    private final static int HIDE = 1;

    private final static int REMOVE = 2;

    private ToastHandler mHandler;

    /**
     * Defaults to the normal style, which shows nothing unless showTips is given a target view.
     */
    public EventToast(Context context) {
        this(context, STYLE_NOMAL);
    }

    public EventToast(Context context, int style) {
        this.mContext = context;
        this.mHandler = new ToastHandler();
        this.style = style;

        init();
    }

    /**
     * The context is cast to Activity, so any other kind of context throws ClassCastException
     * here.
     */
    private void init() {
        // 得到activity的decorView
        rootView = (ViewGroup) ((Activity) mContext).getWindow().getDecorView();
        maxWidth = DisplayUtils.getScreenWidthPixels(mContext);
        maxHeigh = DisplayUtils.getScreenHeightPixels(mContext);
    }

    /**
     * Cancelling HIDE and REMOVE first matters because they act on animLayout, so a stale message
     * would fade or detach the new overlay early. A style other than the three constants shows
     * nothing.
     */
    public void showTips(View target, String msg) {
        if (isAdd) {
            mHandler.removeMessages(HIDE);
            mHandler.removeMessages(REMOVE);
            remove();
        }
        if (style == STYLE_NOMAL) {
            createNormalToast(target, msg);
        } else if (style == STYLE_BUY_LIMIT) {
            createBuyLimitToast(msg);
        } else if (style == STYLE_MATCH_SUCCESS) {
            createMatchSuccessToast(target, msg);
        }
    }

    /**
     * Positions come from fixed dimension resources rather than the target: the arrow sits at
     * qb_px_88 by qb_px_110 and the text at qb_px_20 by qb_px_130.
     */
    private void createMatchSuccessToast(View target, String msg) {
        Resources resources = mContext.getResources();
        TextView textView = new TextView(mContext);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setSingleLine(true);
        textView.setTextColor(mContext.getResources().getColor(android.R.color.white));
        textView.setBackgroundResource(R.drawable.bg_match_success_notify);
        textView.setText(msg);
        textView.setPadding(resources.getDimensionPixelOffset(R.dimen.qb_px_22), 0, resources.getDimensionPixelOffset(R.dimen.qb_px_22), 0);

        int margineLeft = resources.getDimensionPixelOffset(R.dimen.qb_px_20);
        int margineTop = resources.getDimensionPixelOffset(R.dimen.qb_px_130);
        int arrowMargineLeft = resources.getDimensionPixelOffset(R.dimen.qb_px_88);
        int arrowMargineTop = resources.getDimensionPixelOffset(R.dimen.qb_px_110);

        ImageView imageView = new ImageView(mContext);
        imageView.setImageResource(R.drawable.icon_triangle_toast);

        // A full-window transparent RelativeLayout lets each child be placed by left and top
        // margins measured from the window's top-left corner.
        animLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams relativeLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(relativeLayoutParam);
        animLayout.setBackgroundResource(android.R.color.transparent);

        RelativeLayout.LayoutParams triageLayoutParme = new RelativeLayout.LayoutParams(resources.getDimensionPixelOffset(R.dimen.qb_px_20),
                resources.getDimensionPixelOffset(R.dimen.qb_px_20));
        triageLayoutParme.leftMargin = arrowMargineLeft;
        triageLayoutParme.topMargin = arrowMargineTop;

        // The arrow is added before the text, so the text draws over it wherever they overlap.
        animLayout.addView(imageView, triageLayoutParme);

        RelativeLayout.LayoutParams relTextParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                resources.getDimensionPixelOffset(R.dimen.qb_px_66));
        relTextParam.leftMargin = margineLeft;
        relTextParam.topMargin = margineTop;

        animLayout.addView(textView, relTextParam);

        rootView.addView(animLayout);
        isAdd = true;

        mHandler.sendEmptyMessageDelayed(HIDE, 1500);
    }

    /**
     * With a null target, the normal style returns early and shows nothing; the other two styles
     * ignore the target.
     */
    public void showTips(String msg) {
        this.showTips(null, msg);
    }

    @SuppressLint("InflateParams")
    private void createBuyLimitToast(String msg) {
        // With a null parent, the layout's root layout attributes are not applied;
        // rootView.addView then supplies its own default parameters.
        animLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.toast_buy_limit, null);
        TextView textView = (TextView) animLayout.findViewById(R.id.prumpText);
        textView.setText(msg);
        rootView.addView(animLayout);
        isAdd = true;

        mHandler.sendEmptyMessageDelayed(HIDE, 1500);
    }

    /**
     * A null target returns before anything is added, leaving isAdd unchanged and posting no HIDE.
     */
    private void createNormalToast(View target, String msg) {
        if (target == null) {
            return;
        }
        TextView textView = new TextView(mContext);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setSingleLine(true);
        textView.setTextColor(mContext.getResources().getColor(android.R.color.white));
        textView.setBackgroundResource(R.drawable.bg_tips);
        textView.setText(msg);
        textView.setPadding(mContext.getResources().getDimensionPixelOffset(R.dimen.qb_px_15), 0, mContext.getResources().getDimensionPixelOffset(R.dimen.qb_px_15), 0);

        ImageView imageView = new ImageView(mContext);
        imageView.setImageResource(R.drawable.triangle_logo);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtils.dip2px(mContext, 15), DisplayUtils.dip2px(mContext, 15)));


        int[] location = new int[2];
        target.getLocationInWindow(location);
        // The width is estimated at 12 dp per character, not measured. For example, 5 characters
        // give dip2px(60). cen goes negative when the message is wider than the target, which
        // shifts desX left so the text stays centered.
        int messageWidth = DisplayUtils.dip2px(mContext, msg.length() * 12);
        int cen = target.getWidth() - messageWidth;
        int desX = location[0] + (cen / 2);
        // Worked case at 1 px per dp: with the target at x=100, width 200 and a message width of
        // 120, cen=80 and desX=140, so the text spans 140 to 260 around the target's center at
        // 200. With desX=1000 on a 1080 px screen, 1120>1080, so desX drops to 960 and the right
        // edge lands on the screen edge.
        if (desX + messageWidth > maxWidth) {
            desX = desX - (desX + messageWidth - maxWidth);
        }

        // The text row is 30 dp tall (getViewParams), so starting 32 dp above the target's top
        // leaves a 2 dp gap.
        int desY = location[1] - DisplayUtils.dip2px(target.getContext(), 32);
        animLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams relativeLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(relativeLayoutParam);
        animLayout.setBackgroundResource(android.R.color.transparent);

        animLayout.addView(textView, getViewParams(desX, desY));
        // The arrow goes at the target's horizontal center minus 6 dp and 15 dp below the text's
        // top. Being added after the text, it draws on top of it.
        animLayout.addView(imageView, getViewParams(location[0] + (target.getWidth() / 2 - DisplayUtils.dip2px(mContext, 6)),
                desY + DisplayUtils.dip2px(mContext, 15)));

        rootView.addView(animLayout);
        isAdd = true;

        mHandler.sendEmptyMessageDelayed(HIDE, 1500);
    }

    /**
     * WRAP_CONTENT width and 30 dp height; the margins place the child relative to the overlay's
     * top-left.
     */
    private ViewGroup.LayoutParams getViewParams(int destX, int destY) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                DisplayUtils.dip2px(mContext, 30));
        params.leftMargin = destX;
        params.topMargin = destY;
        return params;
    }

    /**
     * REMOVE is posted after the same 500 ms the fade takes, so the layout is detached only once
     * fully transparent. If remove already ran, isAdd is false and nothing happens.
     */
    private void hide() {
        if (isAdd) {
            ObjectAnimator alp = ObjectAnimator.ofFloat(animLayout, "alpha", 1f, 0f);
            alp.setDuration(500);
            alp.start();
            mHandler.sendEmptyMessageDelayed(REMOVE, 500);
        }
    }

    /**
     * isAdd is cleared even when nothing was attached, so repeated calls do nothing further.
     */
    private void remove() {
        if (isAdd) {
            rootView.removeView(animLayout);
        }
        isAdd = false;
    }
}
