/*
 * Base for dialogs pinned to the bottom of the screen that slide up when shown. It uses the
 * BottomDialog theme. After the base onCreate has built the content, it resizes the window to
 * screen width and wrapped height, with bottom gravity. show() then animates mContentView in, and
 * subclasses can fill a TextView in that view through setDialogTitle.
 */
package com.raldavik.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.raldavik.utils.DisplayUtils;
import com.raldavik.widget.R;

public abstract class BottomDialogWidget extends AbsDialogWidget {

    public BottomDialogWidget(Context context) {
        super(context, R.style.BottomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the decor view's padding so the content can reach the screen edges.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER;
        int screenWidthPixels = DisplayUtils.getScreenWidthPixels(getContext());
        int otherScreenWidthPixels = DisplayUtils.getScreenWidthPixels(getContext());
        // Both values come from the same DisplayUtils call, so the width ends up as the screen
        // width in pixels.
        lp.width = screenWidthPixels < otherScreenWidthPixels ? screenWidthPixels : otherScreenWidthPixels;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        super.show();
        animateUp();
    }

    /**
     * The content view slides up from one full height below its place to its place while fading
     * in. For a 300 px view, it starts 300 px lower and ends at offset 0, over 400 ms, slowing
     * down as it arrives. The set shares one interpolator, and fillAfter keeps the end state.
     */
    private void animateUp() {
        if (mContentView == null) {
            return;
        }
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        AnimationSet animSet = new AnimationSet(true);
        animSet.addAnimation(translateAnimation);
        animSet.addAnimation(alphaAnimation);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.setDuration(400);
        animSet.setFillAfter(true);
        mContentView.startAnimation(animSet);
    }

    protected void setDialogTitle(int id, String titleStr) {
        View titleView = mContentView.findViewById(id);
        // A view that is missing or is not a TextView is skipped without error.
        if (titleView != null && titleView instanceof TextView) {
            ((TextView) titleView).setText(titleStr);
        }
    }
}
