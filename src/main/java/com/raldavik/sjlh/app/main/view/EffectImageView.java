/*
 * Darkens the image while it is pressed by multiplying it with a grey colour filter, and removes
 * the filter on release.
 */
package com.raldavik.sjlh.app.main.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按下时变暗的图片按钮 ·
 */
public class EffectImageView extends ImageView {

    /**
     * Multiplying by 200 on every channel scales each channel by 200/255, so a white pixel (255)
     * shows as 200.
     */
    private static final int PRESSED_COLOR = Color.rgb(200, 200, 200);

    public EffectImageView(Context context) {
        super(context);
    }

    public EffectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressed) {
            setColorFilter(PRESSED_COLOR, PorterDuff.Mode.MULTIPLY);
        } else {
            // Clears every colour filter, so a filter a caller set is also gone after the first
            // release.
            clearColorFilter();
        }
    }
}
