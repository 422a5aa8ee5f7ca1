/*
 * Loading dialog that shows a prompt and an image that spins continuously. The constructor only
 * stores the prompt and an optional image resource. The views, the root size and the rotation
 * animator are set up in setupContentView, which the base onCreate calls on the first show. show()
 * starts the rotation and dismiss() ends it. startAnim, stopAnim and setImage need the views and
 * animator, so they require the dialog to have been shown once.
 */
package com.raldavik.widget.dialog;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldavik.widget.R;

public class IOSLoadingDialog extends AbsDialogWidget {

    private ImageView mLogoIm;
    private TextView mPromptTv;
    private Animation mAnimation;
    String mPrompt;
    int mImgRes;

    private ObjectAnimator mAnimator;
    private RelativeLayout mRoot;

    private Context mContext;

    public IOSLoadingDialog(Context context, String prompt) {
        // -1 means no image is set, so the layout keeps its own.
        this(context, prompt, -1);
    }

    public IOSLoadingDialog(Context context, String prompt, int imgRes) {
        super(context, R.style.progress_dialog);
        mPrompt = prompt;
        mImgRes = imgRes;
        mContext = context;
    }


    public void setImage(int imgRes) {
        Animation animation = mLogoIm.getAnimation();
        if (animation != null) {
            animation.cancel();
        }
        mLogoIm.setImageResource(imgRes);
    }

    public void startAnim() {
        mAnimator.start();
    }

    public void stopAnim() {
        mAnimator.end();
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first show, which creates mAnimator before startAnim
        // uses it.
        super.show();
        startAnim();
    }

    @Override
    public void dismiss() {
        // Checked because dismiss can be called before the dialog was ever created.
        if (mAnimator != null) {
            mAnimator.end();
        }
        super.dismiss();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.dialog_ios_loading;
    }

    @Override
    public void setupContentView(Window window) {
        mLogoIm = (ImageView) window.findViewById(R.id.im_ios_loading);
        mPromptTv = (TextView) window.findViewById(R.id.tv_ios_loading);
        mRoot = (RelativeLayout) window.findViewById(R.id.rl_dialog_ios_root);

        // Replaces the layout's root size with dimension resources, truncated to whole pixels.
        mRoot.getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.qb_px_220);
        mRoot.getLayoutParams().width = (int) mContext.getResources().getDimension(R.dimen.qb_px_240);

        mPromptTv.setText(mPrompt);
        if (mImgRes != -1) {
            mLogoIm.setImageResource(mImgRes);
        }

        // Rotates the image one full turn every 800 ms at a steady rate, restarting from 0 with no
        // end until end() is called.
        mAnimator = ObjectAnimator.ofFloat(mLogoIm, "rotation", 0.0F, 360.0F);
        mAnimator.setDuration(800);
        mAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mAnimator.setRepeatMode(ObjectAnimator.RESTART);
        mAnimator.setInterpolator(new LinearInterpolator());
    }
}
