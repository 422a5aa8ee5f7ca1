/*
 * Paints white over the four padded corners of a RelativeLayout so that the layout's own
 * background looks rounded. It uses the same quarter-arc masks as the round image view, but has no
 * frame stroke and no public setters. The radius is fixed from the qb_px_25 dimension, and all
 * four corner flags start true. onDraw runs before the children are drawn, so the masks cover only
 * the layout's background; children can still draw over the corners.
 */
package com.raldavik.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.raldavik.widget.R;

public class RoundLayout extends RelativeLayout {

    private static final int START_RIGHT = 0;
    private static final int START_BOTTOM = 90;
    private static final int START_LEFT = 180;
    private static final int START_TOP = 270;
    private static final int QUARTER_CIRCLE = 90;

    private Paint mBackgroundPaint;
    private int mCornerRoundRadius;
    private final Path mCompatibilityModePath = new Path();
    private final RectF sRectF = new RectF();

    private boolean drawCorner = true;

    private boolean mTopLeftCorner = true;
    private boolean mTopRightCorner = true;
    private boolean mBottomRightCorner = true;
    private boolean mBottomLeftCorner = true;
    private float mCornerOffset = 0f;

    public RoundLayout(Context context) {
        super(context);
        init(context);
    }

    public RoundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoundLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RoundLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(Color.WHITE);
        mBackgroundPaint.setStrokeWidth(1.0f);
        mBackgroundPaint.setStyle(Style.FILL);
        mBackgroundPaint.setAntiAlias(true);
        mCornerRoundRadius = context.getResources().getDimensionPixelOffset(R.dimen.qb_px_25);
        // A ViewGroup skips onDraw by default; without this call the corner masks would never be
        // painted.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!drawCorner)
            return;
        final int left = getPaddingLeft();
        final int top = getPaddingTop();
        final int right = getWidth() - getPaddingRight();
        final int bottom = getHeight() - getPaddingBottom();
        final RectF rect = sRectF;
        // The square is 2r on each side, and its inscribed circle gives the quarter arc that
        // bounds each white mask.
        rect.set(0, 0, mCornerRoundRadius * 2, mCornerRoundRadius * 2);
        if (mTopLeftCorner) {
            rect.offsetTo(left - mCornerOffset, top - mCornerOffset);
            mCompatibilityModePath.rewind();
            mCompatibilityModePath.moveTo(left - mCornerOffset, top - mCornerOffset);
            mCompatibilityModePath.lineTo(left + mCornerRoundRadius, top - mCornerOffset);
            // From the outer corner the path runs along the top edge to the arc's top point at 270
            // degrees. It sweeps counterclockwise to the left point at 180 degrees, and closing it
            // encloses the area outside the curve.
            mCompatibilityModePath.arcTo(rect, START_LEFT + QUARTER_CIRCLE, -QUARTER_CIRCLE);
            mCompatibilityModePath.close();
            canvas.drawPath(mCompatibilityModePath, mBackgroundPaint);
        }
        if (mTopRightCorner) {
            // Example: with r = 25, offset 0, width 200 and no padding, the square spans x 150 to
            // 200. The path goes from (200,0) down to (200,25), arcs to (175,0) and closes.
            rect.offsetTo(right - rect.width() + mCornerOffset, top - mCornerOffset);
            mCompatibilityModePath.rewind();
            mCompatibilityModePath.moveTo(right + mCornerOffset, top - mCornerOffset);
            mCompatibilityModePath.lineTo(right + mCornerOffset, top + mCornerRoundRadius);
            mCompatibilityModePath.arcTo(rect, START_RIGHT, -QUARTER_CIRCLE);
            mCompatibilityModePath.close();
            canvas.drawPath(mCompatibilityModePath, mBackgroundPaint);
        }
        if (mBottomRightCorner) {
            // The bottom corners ignore mCornerOffset and sit flush with the padded edges.
            rect.offsetTo(right - rect.width(), bottom - rect.height());
            mCompatibilityModePath.rewind();
            mCompatibilityModePath.moveTo(right, bottom);
            mCompatibilityModePath.lineTo(right - mCornerRoundRadius, bottom);
            mCompatibilityModePath.arcTo(rect, START_BOTTOM, -QUARTER_CIRCLE);
            mCompatibilityModePath.close();
            canvas.drawPath(mCompatibilityModePath, mBackgroundPaint);
        }
        if (mBottomLeftCorner) {
            rect.offsetTo(left, bottom - rect.height());
            mCompatibilityModePath.rewind();
            mCompatibilityModePath.moveTo(left, bottom);
            // This point is the arc's 180-degree point. The sweep runs counterclockwise to the
            // bottom point (left + r, bottom) before the path closes back to the corner.
            mCompatibilityModePath.lineTo(left, bottom - mCornerRoundRadius);
            mCompatibilityModePath.arcTo(rect, START_LEFT, -QUARTER_CIRCLE);
            mCompatibilityModePath.close();
            canvas.drawPath(mCompatibilityModePath, mBackgroundPaint);
        }
    }

}
