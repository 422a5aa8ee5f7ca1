/*
 * Tab label that switches between a selected and an unselected text colour, caches the measured
 * width of its text, and can draw a scaled tip bitmap just right of the centred text. Both
 * constructors read the colours through setupAttribute. setText refreshes textWidth, which
 * getTextHorizonPadding and onDraw use to find the text's edges. drawTip changes the tip state and
 * requests a redraw, and onDraw draws the tip only while both matrix and tipBitmap are non-null.
 */
package com.raldavik.widget.tablayout;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.raldavik.widget.R;

public class SlidingTextView extends TextView {
    private int selectedTextColor;
    private int unSelectedTextColor;
    private Drawable selectedTabDrawable;

    private Bitmap tipBitmap;
    private Matrix matrix;
    private int tipWidth;
    private int tipHeight;
    private int tipMarginTop;
    /**
     * Desired width in px of the text under the paint used when it was last measured; 0 until the
     * first measurement.
     */
    private float textWidth;
    private Context context;
    private CharSequence textSeq;

    public SlidingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupAttribute(context, attrs);
    }

    public SlidingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupAttribute(context, attrs);
    }

    /**
     * Both colours default to white when the attribute is absent, so without attributes selecting
     * the tab changes nothing visible.
     */
    private void setupAttribute(Context context, AttributeSet attrs) {
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleTabView);
        selectedTabDrawable = a.getDrawable(R.styleable.BubbleTabView_bt_selectedIcon);
        selectedTextColor = a.getColor(R.styleable.BubbleTabView_bt_selectedColor, Color.WHITE);
        unSelectedTextColor = a.getColor(R.styleable.BubbleTabView_bt_unSelectedColor, Color.WHITE);
        a.recycle();
    }

    /**
     * Returns early once matrix and tipBitmap both exist; otherwise it creates a new matrix and
     * reads the tip size and top margin in px from dimension resources.
     */
    private void initTip(Context context) {
        if (matrix != null && tipBitmap != null) {
            return;
        }
        matrix = new Matrix();
        Resources resource = context.getResources();
        tipHeight = resource.getDimensionPixelSize(R.dimen.height_home_tab_tip);
        tipWidth = resource.getDimensionPixelSize(R.dimen.width_home_tab_tip);
        tipMarginTop = resource.getDimensionPixelSize(R.dimen.margin_home_tab_tip);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            setTextColor(selectedTextColor);
        } else {
            setTextColor(unSelectedTextColor);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // 0 marks a width that was never measured. The width is measured with the paint in effect
        // at this call.
        if (textWidth == 0 || !TextUtils.equals(textSeq, text)) {
            textWidth = Layout.getDesiredWidth(text, getPaint());
        }
    }

    public float getTextWidth() {
        return textWidth;
    }

    /**
     * Space on each side of the text when it is centred in the current bounds: a 200 px wide view
     * with 120 px of text gives 40. Before layout, left and right are both 0, so the result is
     * negative.
     */
    public float getTextHorizonPadding() {
        int left = getLeft();
        int right = getRight();
        return (right - left - getTextWidth()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (matrix != null && tipBitmap != null) {
            matrix.reset();
            // These factors scale the bitmap to exactly tipWidth x tipHeight. Scaling comes before
            // the translation, so the offset is in view pixels rather than scaled ones.
            float scaleX = tipWidth * 1.0f / tipBitmap.getWidth();
            float scaleY = tipHeight * 1.0f / tipBitmap.getHeight();
            matrix.postScale(scaleX, scaleY);
            // (view width + text width) / 2 is the right edge of centred text: 200 and 120 give
            // 160.
            float left = (getWidth() + textWidth) / 2f;
            matrix.postTranslate(left, tipMarginTop);
            canvas.drawBitmap(tipBitmap, matrix, null);
        }
    }

    /**
     * With show true, the tip metrics are loaded; with show false, matrix and bitmap are dropped
     * so onDraw skips the tip. invalidate makes either change appear in the next frame.
     */
    public void drawTip(boolean show) {
        if (show) {
            initTip(context);
        } else {
            matrix = null;
            tipBitmap = null;
        }
        invalidate();
    }
}
