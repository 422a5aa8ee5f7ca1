/*
 * Centers the text and its right compound drawable as one block before the normal TextView drawing
 * runs. It sums the text width, the drawable's intrinsic width and the drawable padding, then
 * turns the leftover width into right padding and shifts the canvas by half of it.
 */
package com.raldavik.sjlh.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 该类是为了实现TextView图标（在文字右侧）居中效果设定的
 */
public class DrawableRightCenterTextView extends TextView {
    public DrawableRightCenterTextView(Context context) {
        super(context);
    }

    public DrawableRightCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableRightCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if(drawables != null){
            Drawable drawableRight = drawables[2];
            if(drawableRight != null){
                float textWidth = getPaint().measureText(getText().toString());
                int drawablePadding = getCompoundDrawablePadding();
                int drawableWidth = 0;
                drawableWidth = drawableRight.getIntrinsicWidth();
                float bodyWidth = textWidth + drawableWidth + drawablePadding;
                // Example: width 300, text 100, drawable 20 and padding 10 give a body of 130,
                // right padding of 170 and a shift of 85; left, top and bottom padding become 0.
                setPadding(0,0, (int) (getWidth() - bodyWidth), 0);
                canvas.translate((getWidth() - bodyWidth)/2,0);
            }
        }
        super.onDraw(canvas);
    }
}
