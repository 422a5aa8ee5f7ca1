/*
 * Adds a stroked rectangle around the content area of the badge-capable image view. init runs from
 * the parent constructor, reads border width and color from the RectangleViewBg styled attributes,
 * and builds one anti-aliased stroke Paint. onDraw lets the parent draw the image and badge first,
 * then draws the rectangle inside the padding. The width and color setters write straight into
 * that paint.
 */
package com.raldavik.sjlh.app.main.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.raldavik.sjlh.app.main.R;

/**
 *	带矩形边框的ImageView
 *
 */
public class RectangleImageView extends CornerImageView {
    private Paint paint;
    private float borderWidth = BORDER_WIDTH;
    private int borderColor;
    private static final float BORDER_WIDTH = 1f;
    /**
     * A color resource id, not a color value; it is turned into a color through getColor before
     * use.
     */
    private static final int BORDER_COLOR_DEFAULT = R.color.line_gray;

    private boolean drawBorder = true;

    public RectangleImageView(Context context) {
        super(context);
    }

    public RectangleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectangleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        // The new width shows on the next draw; this setter does not request a redraw.
        paint.setStrokeWidth(this.borderWidth);
    }

    public void setDrawBorder(boolean drawBorder) {
        this.drawBorder = drawBorder;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        paint.setColor(this.borderColor);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        // Styled values are read only when attrs is given. Without attrs, the grey default stays.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.RectangleViewBg);
        // The default is set before the attrs check, so views built from code still get a border
        // color.
        borderColor = context.getResources().getColor(BORDER_COLOR_DEFAULT);
        if (attrs != null) {
            Resources resource = context.getResources();
            borderWidth = arr.getDimension(R.styleable.RectangleViewBg_border_width, BORDER_WIDTH);
            borderColor = arr.getColor(R.styleable.RectangleViewBg_border_color,
                    resource.getColor(BORDER_COLOR_DEFAULT));
        }
        arr.recycle();
        paint = new Paint();
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!drawBorder) {
            return;
        }

        // The stroke is centred on the rectangle's edge. Example: a 100 x 50 view with padding 4
        // on every side gets a rectangle from (4,4) to (96,46), and a stroke of width 2 covers one
        // pixel on each side of that edge.
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(paddingLeft, paddingTop,
                width - paddingRight, height - paddingBottom, paint);
    }
}
