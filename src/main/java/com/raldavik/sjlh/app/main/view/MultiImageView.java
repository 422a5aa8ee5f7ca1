/*
 * Draws an image with optional rounded corners and border lines on top of what the base image view
 * paints. After the base drawing, onDraw fills the area outside each enabled corner's quarter
 * circle with white, can trace that arc in the border colour, and then draws straight border
 * segments on the enabled sides. Corner flags, edge flags, the offset and the gray-corner switch
 * are plain fields read on each draw. The border paint is built in init, so setBorderWidth and
 * setBorderColor need init to have run first.
 */
package com.raldavik.sjlh.app.main.view;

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

import com.raldavik.sjlh.app.main.R;
import com.raldavik.widget.view.CornerImageView;

public class MultiImageView extends CornerImageView {

    /**
     * Default border stroke width, used as the dimension fallback in init and applied by the paint
     * in pixels.
     */
    private static final float BORDER_WIDTH = 1;
    private float borderWidth = BORDER_WIDTH;

    /**
     * A colour resource id, not a colour value; init resolves it through Resources.getColor.
     */
    private static final int BORDER_COLOR_DEFAULT = R.color.line_gray;
    private int borderColor;
    /**
     * When true, each masked corner also gets a stroked quarter arc in the border paint.
     */
    private boolean drawGrayCorner = false;
    /**
     * Marks which corners are masked to a rounded shape; setDrawCorner sets all four clockwise
     * from top left.
     */
    private boolean mTopLeftCorner = false;
    private boolean mTopRightCorner = false;
    private boolean mBottomRightCorner = false;
    private boolean mBottomLeftCorner = false;
    /**
     * Marks which sides get a straight border line; the line is shortened by the corner radius at
     * any end whose corner is rounded.
     */
    private boolean drawEdgeLeft = false;
    private boolean drawEdgeRight = false;
    private boolean drawEdgeTop = false;
    private boolean drawEdgeBottom = false;

    private Paint mBackgroundPaint;
    private Paint mFramePaint;
    private int mCornerRoundRadius;
    /**
     * Arc start angles follow Android's convention of degrees clockwise from the 3 o'clock point,
     * so 0 is the right, 90 the bottom, 180 the left and 270 the top of the oval.
     */
    private static final int START_LEFT = 180;
    private static final int START_RIGHT = 0;
    private static final int START_TOP = 270;
    private static final int START_BOTTOM = 90;
    private static final int QUARTER_CIRCLE = 90;
    /**
     * One path and one rectangle are reused for every corner on every draw. Each corner block
     * rewinds the path and re-offsets the rectangle before use, so no state carries from one
     * corner to the next.
     */
    private final Path mCompatibilityModePath = new Path();
    private final RectF sRectF = new RectF();

    /**
     * Pushes only the two top corner masks outward, top-left up and left and top-right up and
     * right; the bottom corners ignore it.
     */
    private float mCornerOffset = 0;

    public MultiImageView(Context context) {
        super(context);
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The paint's stroke width is updated at once because onDraw reads the stroke width from the
     * paint, not from this field.
     */
    public void setBorderWidth(float width) {
        borderWidth = width;
        mFramePaint.setStrokeWidth(borderWidth);
    }

    public void setBorderColor(int color) {
        borderColor = color;
        mFramePaint.setColor(borderColor);
    }

    /**
     * Arguments run topLeft, topRight, bottomRight, bottomLeft, unlike setDrawEdge's left, top,
     * right, bottom.
     */
    public void setDrawCorner(boolean topLeft, boolean topRight,
                              boolean bottomRight, boolean bottomLeft) {
        mTopLeftCorner = topLeft;
        mTopRightCorner = topRight;
        mBottomRightCorner = bottomRight;
        mBottomLeftCorner = bottomLeft;
    }

    public void setDrawEdge(boolean left, boolean top, boolean right, boolean bottom) {
        drawEdgeTop = top;
        drawEdgeBottom = bottom;
        drawEdgeLeft = left;
        drawEdgeRight = right;
    }

    public void setCornerOffset(float offset) {
        mCornerOffset = offset;
    }

    public void loadDefaultCorner() {
        drawGrayCorner = false;
    }

    public void loadGrayCorner() {
        drawGrayCorner = true;
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        Resources res = context.getResources();
        // Reads the RectangleViewBg styleable; the array is recycled below whether or not attrs is
        // present.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RectangleViewBg);
        // With no attrs, borderWidth keeps BORDER_WIDTH and borderColor keeps its int default of 0
        // until setBorderColor is called.
        if (attrs != null) {
            borderWidth = a.getDimension(R.styleable.RectangleViewBg_border_width, BORDER_WIDTH);
            borderColor = a.getColor(R.styleable.RectangleViewBg_border_color, res.getColor(BORDER_COLOR_DEFAULT));
        }
        a.recycle();

        // White fill that paints over the image outside each rounded corner.
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(Color.WHITE);
        mBackgroundPaint.setStrokeWidth(1);
        mBackgroundPaint.setStyle(Style.FILL);
        mBackgroundPaint.setAntiAlias(true);
        // Stroke-only paint shared by the corner arcs and the edge lines.
        mFramePaint = new Paint();
        mFramePaint.setColor(borderColor);
        mFramePaint.setStyle(Style.STROKE);
        mFramePaint.setStrokeWidth(borderWidth);

        // Radius in whole pixels; corner ovals are 2r square and edges are trimmed by r.
        mCornerRoundRadius = res.getDimensionPixelSize(R.dimen.radius_banner_frame);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base image is drawn first so the corner masks and border lines land on top of it.
        super.onDraw(canvas);

        final int left = getPaddingLeft();
        final int top = getPaddingTop();
        final int right = getWidth() - getPaddingRight();
        final int bottom = getHeight() - getPaddingBottom();

        // Stroke width, used below to pull the right and bottom geometry inward by one stroke.
        final float normalOffset = mFramePaint.getStrokeWidth();
        final RectF rectF = sRectF;
        // Bounding box of a full circle of radius r; each corner moves it so the quarter it needs
        // sits in that view corner.
        rectF.set(0, 0, mCornerRoundRadius * 2, mCornerRoundRadius * 2);
        if (mTopLeftCorner) {
            // Traced with r = 8 and offset 0 at (0,0): move to (0,0), line to (8,0), arc
            // counterclockwise from the oval's top point (8,0) to its left point (0,8), then close
            // to (0,0). This gives the sliver outside the curve, which is filled white.
            rectF.offsetTo(left - mCornerOffset, top - mCornerOffset);
            mCompatibilityModePath.rewind();
            mCompatibilityModePath.moveTo(left - mCornerOffset, top - mCornerOffset);
            mCompatibilityModePath.lineTo(left + mCornerRoundRadius, top - mCornerOffset);
            mCompatibilityModePath.arcTo(rectF, START_TOP, -QUARTER_CIRCLE);
            mCompatibilityModePath.close();
            canvas.drawPath(mCompatibilityModePath, mBackgroundPaint);
            if (drawGrayCorner) {
                // The outline arc sits at the unshifted corner, so mCornerOffset moves only the
                // white fill.
                rectF.offsetTo(left, top);
                canvas.drawArc(rectF, START_TOP, -QUARTER_CIRCLE, false, mFramePaint);
            }
        }
        if (mTopRightCorner) {
            // Mirrors the top-left shape, with the arc running from the oval's right point
            // counterclockwise to its top point; the oval is also moved left by one stroke width.
            rectF.offsetTo(right - rectF.width() - normalOffset + mCornerOffset, top - mCornerOffset);
            mCompatibilityModePath.rewind();
            mCompatibilityModePath.moveTo(right + mCornerOffset, top - mCornerOffset);
            mCompatibilityModePath.lineTo(right + mCornerOffset, top + mCornerRoundRadius);
            mCompatibilityModePath.arcTo(rectF, START_RIGHT, -QUARTER_CIRCLE);
            mCompatibilityModePath.close();
            canvas.drawPath(mCompatibilityModePath, mBackgroundPaint);
            if (drawGrayCorner) {
                rectF.offsetTo(right - rectF.width(), top);
                canvas.drawArc(rectF, START_RIGHT, -QUARTER_CIRCLE, false, mFramePaint);
            }
        }
        // Bottom masks start one stroke width below the padded bottom, while their ovals sit one
        // stroke width above it.
        final float bottomExtra = bottom + normalOffset;
        if (mBottomRightCorner) {
            // The arc runs counterclockwise from the oval's bottom point to its right point;
            // mCornerOffset is not applied here.
            rectF.offsetTo(right - rectF.width() - normalOffset, bottom - rectF.height() - normalOffset);
            mCompatibilityModePath.rewind();
            mCompatibilityModePath.moveTo(right, bottomExtra);
            mCompatibilityModePath.lineTo(right - mCornerRoundRadius, bottomExtra);
            mCompatibilityModePath.arcTo(rectF, START_BOTTOM, -QUARTER_CIRCLE);
            mCompatibilityModePath.close();
            canvas.drawPath(mCompatibilityModePath, mBackgroundPaint);
            if (drawGrayCorner) {
                // No re-offset is done here, so the outline arc uses the same stroke-shifted oval
                // as the fill.
                canvas.drawArc(rectF, START_BOTTOM, -QUARTER_CIRCLE, false, mFramePaint);
            }
        }
        if (mBottomLeftCorner) {
            // The oval moves up by one stroke width but not sideways; the arc runs from its left
            // point to its bottom point.
            rectF.offsetTo(left, bottom - rectF.height() - normalOffset);
            mCompatibilityModePath.rewind();
            mCompatibilityModePath.moveTo(left, bottomExtra);
            mCompatibilityModePath.lineTo(left, bottomExtra - mCornerRoundRadius);
            mCompatibilityModePath.arcTo(rectF, START_LEFT, -QUARTER_CIRCLE);
            mCompatibilityModePath.close();
            canvas.drawPath(mCompatibilityModePath, mBackgroundPaint);
            if (drawGrayCorner) {
                canvas.drawArc(rectF, START_LEFT, -QUARTER_CIRCLE, false, mFramePaint);
            }
        }

        if (drawEdgeTop) {
            // Ends are trimmed by the radius where the adjacent corner is rounded, so the line
            // stops where the arc begins instead of crossing the masked corner.
            final int edgeStart = mTopLeftCorner ? (left + mCornerRoundRadius) : left;
            final int edgeEnd = mTopRightCorner ? (right - mCornerRoundRadius) : right;
            canvas.drawLine(edgeStart, top, edgeEnd, top, mFramePaint);
        }
        if (drawEdgeBottom) {
            final int edgeStart = mBottomLeftCorner ? (left + mCornerRoundRadius) : left;
            final int edgeEnd = mBottomRightCorner ? (right - mCornerRoundRadius) : right;
            // Drawn one stroke width above the padded bottom and lengthened by one stroke width at
            // each end.
            canvas.drawLine(edgeStart - normalOffset, bottom - normalOffset,
                    edgeEnd + normalOffset, bottom - normalOffset, mFramePaint);
        }
        if (drawEdgeLeft) {
            final int edgeStart = mTopLeftCorner ? (top + mCornerRoundRadius) : top;
            final int edgeEnd = mBottomLeftCorner ? (bottom - mCornerRoundRadius) : bottom;
            canvas.drawLine(left, edgeStart, left, edgeEnd, mFramePaint);
        }
        if (drawEdgeRight) {
            final int edgeStart = mTopRightCorner ? (top + mCornerRoundRadius) : top;
            final int edgeEnd = mBottomRightCorner ? (bottom - mCornerRoundRadius) : bottom;
            // Drawn one stroke width inside the padded right edge, matching the shift of the
            // right-hand corner ovals.
            canvas.drawLine(right - normalOffset, edgeStart, right - normalOffset, edgeEnd, mFramePaint);
        }
    }
}
