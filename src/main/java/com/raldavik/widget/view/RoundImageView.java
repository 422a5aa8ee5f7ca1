/*
 * Covers the corners of the parent image view's drawing with white fills so that the view appears
 * to have rounded corners, and can optionally trace each arc with a thin stroke in the frame
 * color. init loads the radius and frame color from resources and the edge flags from the
 * RoundViewBg attributes. The public setters only store values, which onDraw reads on the next
 * draw pass. onDraw reuses one RectF and one Path for all four corners and rewinds the path before
 * each corner, so each corner's shape is rebuilt from scratch.
 */
package com.raldavik.widget.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.raldavik.widget.R;

public class RoundImageView extends CornerImageView {

    /**
     * Start angles follow the Canvas arc convention: 0 degrees points right and angles grow
     * clockwise, so 90 is the bottom, 180 the left and 270 the top.
     */
    private static final int START_RIGHT = 0;
    private static final int START_BOTTOM = 90;
    private static final int START_LEFT = 180;
    private static final int START_TOP = 270;
    private static final int QUARTER_CIRCLE = 90;

    private Paint mBackgroundPaint;
    private Paint mFramePaint;
    private int mCornerRoundRadius;
    private final Path mCompatibilityModePath = new Path();
    private final RectF sRectF = new RectF();

    private boolean drawCorner = true;
    /**
     * When true, onDraw also strokes the arc of each drawn corner with the frame Paint.
     */
    private boolean drawGrayCorner = false;

    private boolean drawEdgeLeft = false;
    private boolean drawEdgeRight = false;

    private boolean mTopLeftCorner = true;
    private boolean mTopRightCorner = true;
    private boolean mBottomRightCorner = true;
    private boolean mBottomLeftCorner = true;

    /**
     * Only the two top corners use this value; it pushes their masks up and outward by this many
     * pixels.
     */
    private float mCornerOffset = 0f;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        Resources res = context.getResources();
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.RoundViewBg);
        if (attrs != null) {
            drawEdgeLeft = a.getBoolean(R.styleable.RoundViewBg_edgeLeft, false);
            drawEdgeRight = a.getBoolean(R.styleable.RoundViewBg_edgeRight, false);
        }
        a.recycle();

        int strokeColor = res.getColor(R.color.color_banner_frame);
        // getDimensionPixelOffset truncates the dimension to whole pixels.
        mCornerRoundRadius = res.getDimensionPixelOffset(R.dimen.radius_banner_frame);

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(Color.WHITE);
        mBackgroundPaint.setStrokeWidth(1.0f);
        mBackgroundPaint.setStyle(Style.FILL);
        mBackgroundPaint.setAntiAlias(true);

        mFramePaint = new Paint();
        mFramePaint.setColor(strokeColor);
        mFramePaint.setStrokeWidth(1.0f);
        mFramePaint.setStyle(Style.STROKE);
        canClick = true;
    }

    /**
     * Sets the corner radius in pixels.
     */
    public void setRound(int radius) {
        mCornerRoundRadius = radius;
    }

    public void loadDefaultCorner() {
        drawGrayCorner = false;
    }

    public void loadGrayCorner() {
        drawGrayCorner = true;
    }

    public void drawCorner(boolean drawCorner) {
        this.drawCorner = drawCorner;
    }

    /**
     * Controls which corners are drawn.
     */
    public void setDrawCorner(boolean topLeftCorner, boolean topRightCorner, boolean bottomRightCorner, boolean bottomLeftCorner) {
        mTopLeftCorner = topLeftCorner;
        mTopRightCorner = topRightCorner;
        mBottomRightCorner = bottomRightCorner;
        mBottomLeftCorner = bottomLeftCorner;
        // The edge flags also count, so drawing stays on when all four corners are off but an edge
        // flag from XML is set. This overwrites any value passed earlier to drawCorner(boolean).
        drawCorner = mTopLeftCorner || mTopRightCorner || mBottomRightCorner || mBottomLeftCorner || drawEdgeLeft || drawEdgeRight;
    }

    /**
     * Sets how far the top corner masks extend outward.
     */
    public void setCornerOffset(float mCornerOffset) {
        this.mCornerOffset = mCornerOffset;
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
        // A square with side 2r whose inscribed circle supplies each quarter arc; only its
        // position changes from corner to corner. For example, r = 10 gives a 20 by 20 square.
        rect.set(0, 0, mCornerRoundRadius * 2, mCornerRoundRadius * 2);
        if (mTopLeftCorner) {
            rect.offsetTo(left - mCornerOffset, top - mCornerOffset);
            mCompatibilityModePath.rewind();
            // The path runs from the outer corner along the top edge, joins the arc at its top
            // point and sweeps counterclockwise to its left point. close() then returns to the
            // corner, enclosing only the area outside the curve.
            mCompatibilityModePath.moveTo(left - mCornerOffset, top - mCornerOffset);
            mCompatibilityModePath.lineTo(left + mCornerRoundRadius, top - mCornerOffset);
            mCompatibilityModePath.arcTo(rect, START_LEFT + QUARTER_CIRCLE, -QUARTER_CIRCLE);
            mCompatibilityModePath.close();
            canvas.drawPath(mCompatibilityModePath, mBackgroundPaint);
            if (drawGrayCorner) {
                // The gray arc sits at the unshifted padding corner, so with a nonzero offset it
                // does not line up with the white mask.
                rect.offsetTo(left, top);
                canvas.drawArc(rect, START_LEFT + QUARTER_CIRCLE, -QUARTER_CIRCLE, false, mFramePaint);
            }
        }
        if (mTopRightCorner) {
            // Example: with r = 10, offset 0, width 100 and no padding, the square spans x 80 to
            // 100 and y 0 to 20. The path runs from (100,0) down to (100,10), arcs to (90,0) and
            // closes.
            rect.offsetTo(right - rect.width() + mCornerOffset, top - mCornerOffset);
            mCompatibilityModePath.rewind();
            mCompatibilityModePath.moveTo(right + mCornerOffset, top - mCornerOffset);
            mCompatibilityModePath.lineTo(right + mCornerOffset, top + mCornerRoundRadius);
            mCompatibilityModePath.arcTo(rect, START_RIGHT, -QUARTER_CIRCLE);
            mCompatibilityModePath.close();
            canvas.drawPath(mCompatibilityModePath, mBackgroundPaint);
            if (drawGrayCorner) {
                rect.offsetTo(right - rect.width(), top);
                canvas.drawArc(rect, START_RIGHT, -QUARTER_CIRCLE, false, mFramePaint);
            }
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
            if (drawGrayCorner) {
                // rect is still in place from the mask, so no repositioning is needed before
                // drawing the arc.
                canvas.drawArc(rect, START_BOTTOM, -QUARTER_CIRCLE, false, mFramePaint);
            }
        }
        if (mBottomLeftCorner) {
            rect.offsetTo(left, bottom - rect.height());
            mCompatibilityModePath.rewind();
            mCompatibilityModePath.moveTo(left, bottom);
            mCompatibilityModePath.lineTo(left, bottom - mCornerRoundRadius);
            mCompatibilityModePath.arcTo(rect, START_LEFT, -QUARTER_CIRCLE);
            mCompatibilityModePath.close();
            canvas.drawPath(mCompatibilityModePath, mBackgroundPaint);
            if (drawGrayCorner) {
                canvas.drawArc(rect, START_LEFT, -QUARTER_CIRCLE, false, mFramePaint);
            }
        }
    }
}
