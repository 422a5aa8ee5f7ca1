/*
 * A cancellable loading dialog whose content is an inflated layout with an animated image. show
 * starts the image's frame animation and dismiss stops it, so the animation runs only while the
 * dialog is shown. show(boolean) sets both back-press and touch-outside cancellation, and the
 * no-argument show allows both.
 */
package com.raldavik.widget.loginview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.raldavik.widget.R;

/**
 * 用于显示加载中的弹框  使用方法：直接new ProgressDialog() 后，显示的时候调用show（）即可，dismiss是关闭弹框；
 */
public class ProgressDialog extends Dialog {

    private AnimationDrawable animationDrawable;
    private ImageView animIV;

    public ProgressDialog(Context context) {
        super(context, R.style.progress_dialog);
        init();
    }

    public ProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    /** 初始化 */
    private void init() {
        // The title feature must be requested before setContentView, which is why it comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCancelable(true);

        // The view is inflated without a parent and then set as the whole content below.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.loading, null);
        animIV = (ImageView) v.findViewById(R.id.anim_iv);
        //背景半透明
        animIV.getBackground().setAlpha(200);

        this.setContentView(v);
    }

    @Override
    public void show() {
        show(true);
    }
    
    public void show(boolean isCancel) {
        this.setCancelable(isCancel);
        this.setCanceledOnTouchOutside(isCancel);
        startAnim();
        super.show();
    }

    @Override
    public void dismiss() {
        stopAnim();
        super.dismiss();
    }

    /** 开始动画 */
    private void startAnim() {
        // The image's drawable must be an AnimationDrawable, such as an animation list, or this
        // cast throws.
        animationDrawable = (AnimationDrawable) animIV.getDrawable();
        if (!animationDrawable.isRunning()) {
            animationDrawable.start();
        }
    }

    /** 停止动画 */
    private void stopAnim() {
        // The drawable is looked up again rather than reused from startAnim, so dismiss works even
        // if show was never called.
        animationDrawable = (AnimationDrawable) animIV.getDrawable();
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
    }

}
