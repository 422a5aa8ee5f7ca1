/*
 * Gives the image rounded corners by painting white patches over its square corners after the
 * image and badge are drawn, and can add a grey frame. Each enabled corner gets a closed path that
 * runs from the corner point along one edge, around a quarter arc of radius mCornerRoundRadius and
 * back, and is filled with the background paint. With drawGrayCorner, the frame paint then traces
 * those arcs and the straight edges between them, and the edgeLeft and edgeRight attributes add
 * single side lines. Nothing is painted over the image until drawCorner becomes true, through
 * drawCorner(true) or setDrawCorner.
 */
package com.raldavik.sjlh.app.main.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.raldavik.sjlh.app.main.R;

/**
 * 圆角ImageView
 *
 */
public class RoundImageView extends CornerImageView {
    /**
     * Shared by all four corners on every draw, so onDraw allocates nothing. Each corner rewinds
     * the path and moves the rect before using them.
     */
    private final Path mCompatibilityModePath = new Path();
    private final RectF sRectF = new RectF();

    private int mCornerRoundRadius;
    private Paint mBackgroundPaint;
    private Paint mFramePaint;

    /**
     * Off by default, so a new view keeps plain square corners until this is enabled.
     */
    private boolean drawCorner = false;
    private boolean drawGrayCorner = false;
    // 由 init() 在父类构造中赋值，不能带初始化表达式，否则会被覆盖
    private boolean drawEdgeLeft;
    private boolean drawEdgeRight;
    private boolean mTopLeftCorner = true;
    private boolean mTopRightCorner = true;
    private boolean mBottomRightCorner = true;
    private boolean mBottomLeftCorner = true;

    /**
     * Pushes the top-left and top-right patches outward by this many pixels; the bottom corners
     * ignore it.
     */
    private float mCornerOffset = 0;

    /**
     * Start angles in degrees, as used by arcTo and drawArc, measured clockwise from the right: 0
     * right, 90 bottom, 180 left, 270 top. The sweeps of -90 below run one quarter
     * counter-clockwise.
     */
    private static final int START_LEFT = 180;
    private static final int START_RIGHT = 0;
    private static final int START_BOTTOM = 90;
    private static final int START_TOP = 270;
    private static final int QUARTER_CIRCLE = 90;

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
        Resources resource = context.getResources();
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.RoundViewBg);
        if (attrs != null) {
            // Without attrs, both edge flags stay false.
            drawEdgeLeft = arr.getBoolean(R.styleable.RoundViewBg_edgeLeft, false);
            drawEdgeRight = arr.getBoolean(R.styleable.RoundViewBg_edgeRight, false);
        }
        arr.recycle();

        int backgroundColor = Color.WHITE;
        int frameColor = resource.getColor(R.color.color_banner_frame);

        // Radius in pixels; each corner's arc is bounded by a square twice this size.
        mCornerRoundRadius = resource.getDimensionPixelSize(R.dimen.radius_banner_frame);
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(backgroundColor);
        mBackgroundPaint.setStrokeWidth(1);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setAntiAlias(true);

        mFramePaint = new Paint();
        mFramePaint.setColor(frameColor);
        mFramePaint.setStrokeWidth(1);
        mFramePaint.setStyle(Paint.Style.STROKE);

        canClick = true;
    }

    public void loadDefaultCorner() {
        drawGrayCorner = false;
    }

    public void loadGrayCorner() {
        drawGrayCorner = true;
    }

    public void drawCorner(boolean draw) {
        drawCorner = draw;
    }

    /**
     * 分别配置各个角是否绘制
     *
     * @param topLeftCorner
     * @param topRightCorner
     * @param bottomRightCorner
     * @param bottomLeftCorner
     */
    public void setDrawCorner(boolean topLeftCorner, boolean topRightCorner, boolean bottomRightCorner,
                              boolean bottomLeftCorner) {
        mTopLeftCorner = topLeftCorner;
        mTopRightCorner = topRightCorner;
        mBottomRightCorner = bottomRightCorner;
        mBottomLeftCorner = bottomLeftCorner;
        // On if any corner or either edge attribute is set, so four false corner values still draw
        // when an edge attribute came from XML.
        drawCorner = mTopLeftCorner || mTopRightCorner
                || mBottomRightCorner || mBottomLeftCorner
                || drawEdgeLeft || drawEdgeRight;
    }

    public void setCornerOffset(float offset) {
        mCornerOffset = offset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!drawCorner) {
            return;
        }
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int right = getWidth() - paddingRight;
        int bottom = getHeight() - paddingBottom;
        // The frame stroke is 1 pixel. Bottom patches and their arcs sit this far below the padded
        // bottom edge.
        float lineWidth = mFramePaint.getStrokeWidth();

        // Square that bounds the full circle; only its position changes per corner. Example:
        // radius 8, no padding, offset 0, top-left: the path runs from (0,0) to (8,0), arcs from
        // the top of the circle centred at (8,8) to (0,8), and closes, filling the sliver outside
        // the arc.
        sRectF.set(0, 0, mCornerRoundRadius * 2, mCornerRoundRadius * 2);
        // 左上角
        if (mTopLeftCorner) {
            sRectF.offsetTo(paddingLeft - mCornerOffset, paddingTop - mCornerOffset);
            mCompatibilityModePath.rewind();
            mCompatibilityModePath.moveTo(paddingLeft - mCornerOffset, paddingTop - mCornerOffset);
            mCompatibilityModePath.lineTo(mCornerRoundRadius + paddingLeft, paddingTop - mCornerOffset);
            mCompatibilityModePath.arcTo(sRectF, START_TOP, -QUARTER_CIRCLE);
            mCompatibilityModePath.close();
            canvas.drawPath(mCompatibilityModePath, mBackgroundPaint);

            if (drawGrayCorner) {
                // The frame arc uses the position without offset, so it lines up with the frame
                // lines whatever the offset is.
                sRectF.offsetTo(paddingLeft, paddingTop);
                canvas.drawArc(sRectF, START_TOP, -QUARTER_CIRCLE, false, mFramePaint);
            }
        }
        // 右上角
        if (mTopRightCorner) {
            sRectF.offsetTo(right - sRectF.width() + mCornerOffset, paddingTop - mCornerOffset);
            mCompatibilityModePath.rewind();
            mCompatibilityModePath.moveTo(right + mCornerOffset, paddingTop - mCornerOffset);
            mCompatibilityModePath.lineTo(right + mCornerOffset, mCornerRoundRadius + paddingTop);
            mCompatibilityModePath.arcTo(sRectF, START_RIGHT, -QUARTER_CIRCLE);
            mCompatibilityModePath.close();
            canvas.drawPath(mCompatibilityModePath, mBackgroundPaint);

            if (drawGrayCorner) {
                sRectF.offsetTo(right - sRectF.width(), paddingTop);
                canvas.drawArc(sRectF, START_RIGHT, -QUARTER_CIRCLE, false, mFramePaint);
            }
        }
        // 右下角
        if (mBottomRightCorner) {
            sRectF.offsetTo(right - sRectF.width(), bottom + lineWidth - sRectF.height());
            mCompatibilityModePath.rewind();
            mCompatibilityModePath.moveTo(right, bottom + lineWidth);
            mCompatibilityModePath.lineTo(right - mCornerRoundRadius, bottom + lineWidth);
            mCompatibilityModePath.arcTo(sRectF, START_BOTTOM, -QUARTER_CIRCLE);
            mCompatibilityModePath.close();
            canvas.drawPath(mCompatibilityModePath, mBackgroundPaint);

            if (drawGrayCorner) {
                // For the bottom corners the rect is already placed without offset, so the frame
                // arc reuses it as it is.
                canvas.drawArc(sRectF, START_BOTTOM, -QUARTER_CIRCLE, false, mFramePaint);
            }
        }
        // 左下角
        if (mBottomLeftCorner) {
            sRectF.offsetTo(paddingLeft, bottom + lineWidth - sRectF.height());
            mCompatibilityModePath.rewind();
            mCompatibilityModePath.moveTo(paddingLeft, bottom + lineWidth);
            mCompatibilityModePath.lineTo(paddingLeft, bottom + lineWidth - mCornerRoundRadius);
            mCompatibilityModePath.arcTo(sRectF, START_LEFT, -QUARTER_CIRCLE);
            mCompatibilityModePath.close();
            canvas.drawPath(mCompatibilityModePath, mBackgroundPaint);

            if (drawGrayCorner) {
                canvas.drawArc(sRectF, START_LEFT, -QUARTER_CIRCLE, false, mFramePaint);
            }
        }
        // The top and bottom lines run between the arcs, starting and ending one radius in from
        // each side; they are skipped when either edge attribute is set.
        if (drawGrayCorner && !drawEdgeLeft && !drawEdgeRight) {
            // 顶部、底部横线
            canvas.drawLine(paddingLeft + mCornerRoundRadius, paddingTop, right - mCornerRoundRadius, paddingTop,
                    mFramePaint);
            canvas.drawLine(paddingLeft + mCornerRoundRadius, bottom, right - mCornerRoundRadius, bottom, mFramePaint);
        }

        // Spans from one radius below the top to one radius above the bottom, meeting the left
        // arcs.
        if (drawGrayCorner || drawEdgeLeft) {
            // 左侧竖线
            canvas.drawLine(paddingLeft, paddingTop + mCornerRoundRadius, paddingLeft,
                    bottom - mCornerRoundRadius, mFramePaint);
        }

        // Shifted left by the stroke width so that the line, centred on its x, stays within the
        // padded right edge.
        if (drawGrayCorner || drawEdgeRight) {
            // 右侧竖线
            canvas.drawLine(right - lineWidth, getPaddingTop() + mCornerRoundRadius,
                    getWidth() - getPaddingRight() - lineWidth,
                    getHeight() - getPaddingBottom() - mCornerRoundRadius,
                    mFramePaint);
        }
    }
}
