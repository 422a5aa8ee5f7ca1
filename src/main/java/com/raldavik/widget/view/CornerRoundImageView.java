/*
 * CornerImageView that clips everything it draws, both the image and the badge, to a rounded
 * rectangle over the padded content area. Each corner's radius is read from the
 * CornerRoundImageView attributes.
 */
package com.raldavik.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.raldavik.widget.R;

/**
 * 带角标的圆角矩形，扩展{@link android.support.v7.widget.AppCompatImageView}实现圆角矩形。
 */

public class CornerRoundImageView extends CornerImageView {
    private Path mCanvasPath;
    private RectF mCanvasRect;

    private float tlRadius;
    private float trRadius;
    private float blRadius;
    private float brRadius;
    private float[] radii;

    public CornerRoundImageView(Context context) {
        this(context, null);
    }

    public CornerRoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Runs twice per instance, once from the superclass constructor and once from this class's
     * constructor. Each run reallocates the rect and path and rebuilds radii, so the second run
     * leaves the same state as the first.
     */
    @Override
    public void init(Context context, AttributeSet attr) {
        super.init(context, attr);
        mCanvasRect = new RectF();
        mCanvasPath = new Path();
        if (null != attr) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attr, R.styleable.CornerRoundImageView);
            tlRadius = typedArray.getDimension(R.styleable.CornerRoundImageView_tlR, 0.0f);
            trRadius = typedArray.getDimension(R.styleable.CornerRoundImageView_trR, 0.0f);
            blRadius = typedArray.getDimension(R.styleable.CornerRoundImageView_blR, 0.0f);
            brRadius = typedArray.getDimension(R.styleable.CornerRoundImageView_brR, 0.0f);

            typedArray.recycle();
        }

        // addRoundRect reads x,y radius pairs clockwise from the top-left corner: top-left,
        // top-right, bottom-right, then bottom-left. Without attributes all radii are 0 and the
        // clip is a plain rectangle.
        radii = new float[]{tlRadius, tlRadius, trRadius, trRadius, brRadius, brRadius, blRadius, blRadius};
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        // A width of 100 with 10 padding on each side gives the rect 10..90.
        int contentRight = getWidth() - getPaddingRight();
        int contentBottom = getHeight() - getPaddingBottom();
        mCanvasRect.set(paddingLeft, paddingTop, contentRight, contentBottom);
        mCanvasPath.reset();
        mCanvasPath.addRoundRect(mCanvasRect, radii, Path.Direction.CW);
        // Clipping before super.onDraw rounds both the image and the badge. The path is rebuilt on
        // every frame, so it follows size and padding changes.
        canvas.clipPath(mCanvasPath);
        super.onDraw(canvas);
    }
}
