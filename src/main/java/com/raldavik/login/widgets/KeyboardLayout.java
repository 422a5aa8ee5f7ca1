/*
 * FrameLayout that reports the soft keyboard opening or closing to a listener by comparing its new
 * height with the old one on each size change.
 */
package com.raldavik.login.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root layout that tells when the soft keyboard opens (1) or closes (0), seen as its height
 * shrinking or growing back.
 */
public class KeyboardLayout extends FrameLayout {
    public interface KeyBordStateListener {
        void stateChange(int state);
    }

    private KeyBordStateListener listener;

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyBordStateListener(KeyBordStateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout (oldh 0) is skipped. A drop such as 1800 to 1100 reports 1, and a rise
        // reports 0.
        if (listener != null && oldh != 0 && h != oldh) {
            listener.stateChange(h < oldh ? 1 : 0);
        }
    }
}
