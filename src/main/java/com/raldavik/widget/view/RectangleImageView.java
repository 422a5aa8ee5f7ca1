/*
 * Draws the parent image view's content and then, unless it is switched off, a one-stroke
 * rectangle outline inside the padding. init reads the border width and color from the
 * RectangleViewBg attributes, falling back to 1 pixel and a light gray. It builds the single
 * stroke Paint that onDraw uses. The border setters write through to that Paint, so they need init
 * to have run first.
 */
package com.raldavik.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.raldavik.widget.R;

public class RectangleImageView extends CornerImageView {

    private static final float BORDER_WIDTH = 1.0F;
    private static final int BORDER_COLOR_DEFAULT = Color.parseColor("#dbdbdb");

    private int borderColor;
    private float borderWidth = BORDER_WIDTH;

    private boolean drawBorder = true;
    private Paint paint;

    public RectangleImageView(Context context) {
        super(context);
    }

    public RectangleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectangleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBorderWidth(float width) {
        borderWidth = width;
        // Updates the Paint as well as the field, since onDraw reads only the Paint; neither
        // border setter requests a redraw.
        paint.setStrokeWidth(borderWidth);
    }

    public void setDrawBorder(boolean isDraw) {
        drawBorder = isDraw;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        this.paint.setColor(borderColor);
    }

    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.RectangleViewBg);
        // Set before the attrs check so that a view built without XML attributes still gets the
        // default gray.
        borderColor = BORDER_COLOR_DEFAULT;
        if (attrs != null) {
            borderWidth = a.getDimension(R.styleable.RectangleViewBg_border_width, BORDER_WIDTH);
            borderColor = a.getColor(R.styleable.RectangleViewBg_border_color, BORDER_COLOR_DEFAULT);
        }
        a.recycle();

        paint = new Paint();
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setAntiAlias(true);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!drawBorder)
            return;
        // A stroke is centred on the rectangle's edges, so half its width falls outside the padded
        // area.
        canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom(), paint);
    }
}
