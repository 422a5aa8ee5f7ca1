/*
 * Clips the image view's drawing to a rounded rectangle inside the padding, so the image itself is
 * cut rather than painted over. The radii come from the rx and ry attributes. ry defaults to rx,
 * and rx defaults to the qb_px_25 dimension. When no attributes are given, both radii come from
 * that dimension.
 */
package com.raldavik.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.raldavik.widget.R;

public class RoundImageViewV2 extends AppCompatImageView {
    private RectF mCanvasRect;
    private Path mCanvasPath;
    private float mRx = 0;
    private float mRy = 0;

    public RoundImageViewV2(Context context) {
        super(context);
        init(null);
    }

    public RoundImageViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RoundImageViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Applies one radius to both axes; the value is read on the next draw, and this call does not
     * itself trigger a redraw.
     */
    public void setRoundXY(float roundXY) {
        this.mRx = roundXY;
        this.mRy = mRx;
    }

    private void init(@Nullable AttributeSet attrs) {
        mCanvasRect = new RectF();
        mCanvasPath = new Path();
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoundImageViewV2);
            mRx = a.getDimension(R.styleable.RoundImageViewV2_rx, getResources().getDimension(R.dimen.qb_px_25));
            mRy = a.getDimension(R.styleable.RoundImageViewV2_ry, mRx);
            a.recycle();
        } else {
            mRy = mRx = getResources().getDimension(R.dimen.qb_px_25);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int left = getPaddingLeft();
        final int top = getPaddingTop();
        final int right = getWidth() - getPaddingRight();
        final int bottom = getHeight() - getPaddingBottom();
        mCanvasRect.set(left, top, right, bottom);
        // Rebuilt on each draw because the size or padding may have changed since the last one.
        mCanvasPath.reset();
        mCanvasPath.addRoundRect(mCanvasRect, mRx, mRy, Path.Direction.CW);
        // Must come before super.onDraw so that the image is drawn inside the clip; anything
        // outside the rounded shape stays unpainted.
        canvas.clipPath(mCanvasPath);
        super.onDraw(canvas);
    }
}
