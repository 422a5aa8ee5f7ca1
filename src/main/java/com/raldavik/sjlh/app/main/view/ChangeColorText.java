/*
 * Draws a single line of text whose colour is driven by a progress value between an origin colour
 * and a change colour. Attributes supply the text, size, colours, starting progress and a drawing
 * mode. onMeasure sizes the view to the text and centres it by computing mTextStartX and
 * mTextStartY, which onDraw then uses. In the four directional modes the text is drawn twice
 * through clip rectangles: the change colour covers the fraction of the text box given by progress
 * and the origin colour covers the rest, so the colour boundary sweeps across. The default
 * gradient mode paints the whole text in one colour blended between the two.
 */
package com.raldavik.sjlh.app.main.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.utils.DisplayUtils;

public class ChangeColorText extends View {

    /**
     * Values for mDirection and the fromwhere attribute; onDraw compares mDirection against
     * exactly these five, so any other value draws nothing.
     */
    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;
    public static final int DIRECTION_TOP = 2;
    public static final int DIRECTION_BOTTOM = 3;
    public static final int DIRECTION_GRADIENT = 4;

    public enum Direction {
        LEFT,
        RIGHT,
        TOP,
        BOTTOM
    }

    /**
     * Gradient is used when neither the fromwhere attribute nor setDirection supplies a mode.
     */
    private int mDirection = DIRECTION_GRADIENT;

    /**
     * Only stores the mode; it shows on the next redraw.
     */
    public void setDirection(int direction) {
        this.mDirection = direction;
    }

    private static final String KEY_DEFAULT_STATE = "key_default_state";
    private static final String KEY_STATE_PROGRESS = "key_progress";
    private int mTextOriginColor = Color.WHITE;
    private int mTextChangeColor = Color.BLACK;
    private int mTextSize;
    private String mText;
    /**
     * Used as a 0 to 1 fraction of the text box in the change colour, e.g. 0.5 splits the text at
     * its middle.
     */
    private float mProgress;
    private Rect mTextBound = new Rect();
    private int mTextWidth;
    private int mTextHeight;
    private int mTextStartX;
    private int mTextStartY;
    private Paint mPaint;
    private boolean debug = false;

    ArgbEvaluator evaluator = new ArgbEvaluator();

    private Context context;

    public ChangeColorText(Context context) {
        super(context, null);
        this.context = context;
        init(null);
    }

    public ChangeColorText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
    }

    public ChangeColorText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // In the layout editor no attributes are read, so mText stays null and onDraw draws
        // nothing.
        if (isInEditMode()) {
            return;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChangeColorText);

        mText = typedArray.getString(R.styleable.ChangeColorText_text);

        // Falls back to DisplayUtils.getScaledHeight(context, 35) when the size attribute is
        // absent; the same size goes into the paint so that measuring and drawing agree.
        mTextSize = typedArray.getDimensionPixelSize(
                R.styleable.ChangeColorText_sdg_text_size,
                DisplayUtils.getScaledHeight(context, 35));

        mPaint.setTextSize(mTextSize);

        mTextOriginColor = typedArray.getColor(R.styleable.ChangeColorText_text_origin_color, mTextOriginColor);

        mTextChangeColor = typedArray.getColor(R.styleable.ChangeColorText_text_change_color, mTextChangeColor);

        mProgress = typedArray.getFloat(R.styleable.ChangeColorText_progress, 0);

        mDirection = typedArray.getInt(R.styleable.ChangeColorText_fromwhere, mDirection);

        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Text must be measured first because measureWidth and measureHeight read mTextWidth and
        // mTextBound.
        measureText();
        setMeasuredDimension(
                measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec)
        );
        // Centres the text box, e.g. a 300 px wide view with 120 px wide text starts drawing at x
        // = 90.
        mTextStartX = getMeasuredWidth() / 2 - mTextWidth / 2;
        mTextStartY = getMeasuredHeight() / 2 - mTextHeight / 2;
    }

    /**
     * Wraps the glyph-bound height plus vertical padding for AT_MOST and UNSPECIFIED, uses the
     * given size for EXACTLY, and then caps only AT_MOST at the parent's limit.
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                result = mTextBound.height() + getPaddingTop() + getPaddingBottom();
                break;
            case MeasureSpec.EXACTLY:
                result = size;
        }
        return mode == MeasureSpec.AT_MOST ? Math.min(result, size) : result;
    }

    /**
     * Same rule as measureHeight, using the capped text width plus horizontal padding.
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                result = mTextWidth + getPaddingLeft() + getPaddingRight();
                break;
            case MeasureSpec.EXACTLY:
                result = size;
        }
        return mode == MeasureSpec.AT_MOST ? Math.min(result, size) : result;
    }

    private void measureText() {
        // With no text the previous measurements remain, or zero before any text was set.
        if (mText == null)
            return;
        // Caps the width at DisplayUtils.getScaledHeight(context, 500); the view size, centring
        // and sweep bands use the capped value, while the string itself is still drawn from
        // mTextStartX.
        int maxTextWidth = DisplayUtils.getScaledHeight(context, 500);
        mTextWidth = (int) mPaint.measureText(mText) <= maxTextWidth ?
                (int) mPaint.measureText(mText) : maxTextWidth;
        // Height comes from the glyph bounds of this exact string, so it varies with the
        // characters present rather than following the font metrics.
        mPaint.getTextBounds(mText, 0, mText.length(), mTextBound);
        mTextHeight = mTextBound.height();
    }

    /**
     * Swaps the two colours in place without invalidating; the swap shows on the next redraw.
     */
    public void reverseColor() {
        int temp = mTextOriginColor;
        mTextOriginColor = mTextChangeColor;
        mTextChangeColor = temp;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || mText == null)
            return;

        // Each directional branch draws two clipped passes of the same text whose clip bands meet
        // at the progress boundary.
        if (mDirection == DIRECTION_LEFT) {
            drawChangeLeft(canvas);
            drawOriginLeft(canvas);
        } else if (mDirection == DIRECTION_RIGHT) {
            drawOriginRight(canvas);
            drawChangeRight(canvas);
        } else if (mDirection == DIRECTION_TOP) {
            drawOriginTop(canvas);
            drawChangeTop(canvas);
        } else if (mDirection == DIRECTION_BOTTOM) {
            drawOriginBottom(canvas);
            drawChangeBottom(canvas);
        } else if (mDirection == DIRECTION_GRADIENT) {
            drawGradient(canvas);
        }
    }

    /**
     * Gradient pass: ArgbEvaluator blends origin into change by mProgress, e.g. 0.5 between white
     * and black gives a mid grey; the clip is the whole view, so startX and endX are not used.
     */
    private void drawText(Canvas canvas, int startX, int endX) {

        int currentColor = ((Integer) evaluator.evaluate(mProgress, mTextOriginColor, mTextChangeColor)).intValue();
        mPaint.setColor(currentColor);

        canvas.save(Canvas.CLIP_SAVE_FLAG);
        canvas.clipRect(0, 0, getMeasuredWidth(), getMeasuredHeight());
        // Baseline is the vertical centre minus half of descent plus ascent; ascent is negative,
        // so this lowers the baseline until the glyphs sit centred on the view's middle.
        canvas.drawText(mText, mTextStartX, getMeasuredHeight() / 2 - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
        canvas.restore();
    }

    /**
     * Draws the full string but clips it to the column from startX to endX, so only that slice of
     * the glyphs appears in the given colour.
     */
    private void drawText_h(Canvas canvas, int color, int startX, int endX) {
        mPaint.setColor(color);

        if (debug) {
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(startX, 0, endX, getMeasuredHeight(), mPaint);
        }

        canvas.save(Canvas.CLIP_SAVE_FLAG);
        canvas.clipRect(startX, 0, endX, getMeasuredHeight());
        canvas.drawText(mText, mTextStartX, getMeasuredHeight() / 2 - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
        canvas.restore();
    }

    /**
     * Vertical counterpart: clips to the row from startY to endY across the full width, while the
     * text is drawn at the same position as in every other pass.
     */
    private void drawText_v(Canvas canvas, int color, int startY, int endY) {
        mPaint.setColor(color);

        if (debug) {
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(0, startY, getMeasuredWidth(), endY, mPaint);
        }

        canvas.save(Canvas.CLIP_SAVE_FLAG);
        canvas.clipRect(0, startY, getMeasuredWidth(), endY);
        canvas.drawText(mText, mTextStartX, getMeasuredHeight() / 2 - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
        canvas.restore();
    }

    private void drawGradient(Canvas canvas) {
        drawText(canvas, mTextStartX, (mTextStartX + mTextWidth));
    }

    /**
     * With start 50, width 200 and progress 0.25, the change colour covers x 50 to 100 and
     * drawOriginLeft covers 100 to 250.
     */
    private void drawChangeLeft(Canvas canvas) {
        drawText_h(canvas, mTextChangeColor, mTextStartX, (int) (mTextStartX + mProgress * mTextWidth));
    }

    private void drawOriginLeft(Canvas canvas) {
        drawText_h(canvas, mTextOriginColor, (int) (mTextStartX + mProgress * mTextWidth), (mTextStartX + mTextWidth));
    }

    /**
     * Right mode mirrors left: the change colour grows from the right edge, e.g. progress 0.25 on
     * the same box covers 200 to 250.
     */
    private void drawChangeRight(Canvas canvas) {
        drawText_h(canvas, mTextChangeColor, (int) (mTextStartX + (1 - mProgress) * mTextWidth), (mTextStartX + mTextWidth));
    }

    private void drawOriginRight(Canvas canvas) {
        drawText_h(canvas, mTextOriginColor, mTextStartX, (int) (mTextStartX + (1 - mProgress) * mTextWidth));
    }

    /**
     * Top and bottom use mTextStartY and the glyph-bound height, so the sweep runs over the text's
     * own height, not the whole view.
     */
    private void drawChangeTop(Canvas canvas) {
        drawText_v(canvas, mTextChangeColor, mTextStartY, (int) (mTextStartY + mProgress * mTextHeight));
    }

    private void drawOriginTop(Canvas canvas) {
        drawText_v(canvas, mTextOriginColor, (int) (mTextStartY + mProgress * mTextHeight), mTextStartY + mTextHeight);
    }

    private void drawChangeBottom(Canvas canvas) {
        drawText_v(canvas, mTextChangeColor, (int) (mTextStartY + ((1 - mProgress) * mTextHeight)), (mTextStartY + mTextHeight));
    }

    private void drawOriginBottom(Canvas canvas) {
        drawText_v(canvas, mTextOriginColor, mTextStartY, (int) (mTextStartY + ((1 - mProgress) * mTextHeight)));
    }


    public float getProgress() {
        return mProgress;
    }

    /**
     * Skips the redraw when the value is unchanged; a change only invalidates, since the size does
     * not depend on progress.
     */
    public void setProgress(float progress) {
        if (mProgress == progress)
            return;
        this.mProgress = progress;
        invalidate();
    }

    public String getText() {
        return mText;
    }

    /**
     * Text affects the measured size, so layout is requested as well as a redraw.
     */
    public void setText(String text) {
        this.mText = text;
        requestLayout();
        invalidate();
    }

    public int getTextSize() {
        return mTextSize;
    }

    /**
     * Both the stored value and the paint size go through DisplayUtils.getScaledHeight, so
     * getTextSize returns the scaled value rather than the argument.
     */
    public void setTextSize(int textSize) {
        mTextSize = DisplayUtils.getScaledHeight(context, textSize);
        mPaint.setTextSize(DisplayUtils.getScaledHeight(context, textSize));
        requestLayout();
        invalidate();
    }

    public int getTextOriginColor() {
        return this.mTextOriginColor;
    }

    public void setTextOriginColor(int color) {
        this.mTextOriginColor = color;
        invalidate();
    }

    public int getTextChangeColor() {
        return this.mTextChangeColor;
    }

    public void setTextChangeColor(int color) {
        this.mTextChangeColor = color;
        invalidate();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only progress is saved alongside the superclass state; text, colours and direction come
        // back from attributes or callers.
        Bundle bundle = new Bundle();
        bundle.putFloat(KEY_STATE_PROGRESS, mProgress);
        bundle.putParcelable(KEY_DEFAULT_STATE, super.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A Bundle is expected from onSaveInstanceState; any other Parcelable goes straight to the
        // superclass.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            mProgress = bundle.getFloat(KEY_STATE_PROGRESS);
            super.onRestoreInstanceState(bundle.getParcelable(KEY_DEFAULT_STATE));
            return;
        }
        super.onRestoreInstanceState(state);
    }
}
