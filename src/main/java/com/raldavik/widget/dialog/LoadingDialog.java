/*
 * Loading dialog that plays the frame animation held by its ImageView's AnimationDrawable. show()
 * starts the animation and makes the dialog non-cancelable. dismiss() stops the animation before
 * closing. startAnim and stopAnim read the drawable from the view each time, so they require the
 * dialog to have been created and the layout's image to be an AnimationDrawable.
 */
package com.raldavik.widget.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.view.Window;
import android.widget.ImageView;

import com.raldavik.widget.R;

public class LoadingDialog extends AbsDialogWidget {
    private ImageView mAnimIV;
    private AnimationDrawable animationDrawable;

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.progress_dialog);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.dialog_loading;
    }

    @Override
    public void setupContentView(Window window) {
        mAnimIV = (ImageView) window.findViewById(R.id.anim_iv);
    }

    public void startAnim() {
        // Blocks closing with the back key while loading; stopAnim does not turn this back on.
        setCancelable(false);
        animationDrawable = (AnimationDrawable) mAnimIV.getDrawable();
        // Skips start when the animation is already running, so showing the dialog again does not
        // restart it.
        if(!animationDrawable.isRunning()){
            animationDrawable.start();
        }
    }


    public void stopAnim() {
        animationDrawable = (AnimationDrawable) mAnimIV.getDrawable();
        if(animationDrawable.isRunning()){
            animationDrawable.stop();
        }
    }

    @Override
    public void show() {
        super.show();
        startAnim();
    }

    @Override
    public void dismiss() {
        // mAnimIV is null if the dialog was never created, so the stop is skipped.
        if (mAnimIV != null) {
            stopAnim();
        }
        super.dismiss();
    }
}
