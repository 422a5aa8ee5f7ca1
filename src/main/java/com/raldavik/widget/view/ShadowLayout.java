/*
 * Draws a blurred oval shadow beneath one chosen child and colors it from that child's image when
 * the child is an ImageView. The shadow is painted once per draw pass, before the children. The
 * invalidate flag, set by setShadowViewId, setImageTag and a changed layout, makes dispatchDraw
 * paint the shadow and clear the flag; otherwise onDraw paints it. The color is computed lazily
 * and cached until shadowOn or a different image tag sets runPalette again. Extra bottom padding
 * added at construction leaves room for the blur below the children.
 */
package com.raldavik.widget.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.raldavik.runtime.autotrace.AutoTraceRelativeLayout;
import com.raldavik.widget.R;

public class ShadowLayout extends AutoTraceRelativeLayout {

    private View shadowView;
    private int shadowRange;
    private Paint shadowPaint;
    private RectF rectF;
    private int shadowColor = -147483648;
    private boolean runPalette = true;
    private String imageTag;
    private boolean shadowOn = true;
    private int extraBottomPadding;
    private boolean invalidate;

    public ShadowLayout(Context context) {
        super(context);
        // The Paint and RectF must exist before initView, which configures the Paint.
        shadowPaint = new Paint();
        rectF = new RectF();

        initView(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadowPaint = new Paint();
        rectF = new RectF();
        initView(context, attrs);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shadowPaint = new Paint();
        rectF = new RectF();
        initView(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        shadowPaint = new Paint();
        rectF = new RectF();
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // BlurMaskFilter needs software rendering
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
        shadowPaint.setColor(Color.WHITE);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setAntiAlias(true);
        // 12dp rounded to pixels; at density 3 this is (int) 36.5 = 36.
        shadowRange = (int) (context.getResources().getDisplayMetrics().density * 12 + 0.5f);
        shadowColor = Color.parseColor("#26001B34");
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();

        extraBottomPadding = (int) context.getResources().getDimension(R.dimen.qb_px_25);
        // The other paddings are read first, so the extra amount is added once on top of any XML
        // bottom padding. The same amount is also the blur radius in getShadowPaint.
        setPadding(paddingLeft, paddingTop, paddingRight, getPaddingBottom() + extraBottomPadding);
    }

    public void setShadowViewId(int viewId) {
        // Looks the view up among this layout's descendants, so it must be called after the
        // children exist. An unknown id leaves shadowView null, and then no shadow is drawn.
        shadowView = findViewById(viewId);
        invalidate = true;
    }

    public void shadowOn(boolean on) {
        shadowOn = on;
        runPalette = true;
        invalidate();
    }

    /**
     * Includes the extra bottom padding added in initView.
     */
    public int getPortraitPadding() {
        return getPaddingTop() + getPaddingBottom();
    }

    public void setImageTag(String tag) {
        // TextUtils.equals treats two nulls as equal, so passing a null tag when the stored tag is
        // null does not recompute the color.
        runPalette = !TextUtils.equals(tag, imageTag);
        invalidate = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // View.draw calls onDraw before dispatchDraw. When this flag is set, onDraw skips the
        // shadow and it is drawn here instead, still beneath the children.
        if (invalidate) {
            drawShadow(canvas);
            invalidate = false;
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!invalidate) {
            drawShadow(canvas);
        }
        super.onDraw(canvas);
    }

    private void drawShadow(Canvas canvas) {
        if (shadowView != null && shadowOn) {
            canvas.drawOval(getDrawOvalRect(), getShadowPaint());
        }
    }

    private int getShadowColor() {
        if (!runPalette) {
            return shadowColor;
        }
        // Cleared even when the shadow view is not an ImageView; the previous color is then kept
        // until runPalette is set again.
        runPalette = false;
        if (shadowView instanceof ImageView) {
            if (((ImageView) shadowView).getDrawable() instanceof ColorDrawable) {
                shadowColor = getDarkerColor(((ColorDrawable) ((ImageView) shadowView).getDrawable()).getColor());
            } else if (((ImageView) shadowView).getDrawable() instanceof BitmapDrawable) {
                // generate() runs synchronously inside the draw pass.
                Palette palette = Palette.from(((BitmapDrawable) ((ImageView) shadowView).getDrawable()).getBitmap()).generate();
                Palette.Swatch swatch = palette.getDominantSwatch();
                if (swatch != null) {
                    int color = swatch.getRgb();
                    // Keeps the swatch's RGB and applies a fixed alpha of 0x4c; a null swatch
                    // leaves the previous color in place.
                    shadowColor = 0x4c000000 | (Color.red(color) << 16) | (Color.green(color) << 8) | (Color.blue(color));
                }
            } else {
                // Any other drawable, including no drawable at all, gives a fully transparent
                // shadow.
                shadowColor = 0x00;
            }
        }
        return shadowColor;
    }

    /**
     * Example: red 10, green 255 and blue 0 give "0x0aff00"; the alpha channel is dropped.
     */
    public static String toHexEncoding(int color) {
        String R, G, B;
        StringBuffer sb = new StringBuffer();
        R = Integer.toHexString(Color.red(color));
        G = Integer.toHexString(Color.green(color));
        B = Integer.toHexString(Color.blue(color));
        //判断获取到的颜色值的长度 ，如果长度等于1 给补上0
        R = R.length() == 1 ? "0" + R : R;
        G = G.length() == 1 ? "0" + G : G;
        B = B.length() == 1 ? "0" + B : B;
        sb.append("0x");
        sb.append(R);
        sb.append(G);
        sb.append(B);
        return sb.toString();
    }

    private Paint getShadowPaint() {
        if (shadowView != null) {
            int color = getShadowColor();
            shadowPaint.setColor(color);
            // A new BlurMaskFilter is created on every call, with the extra bottom padding as its
            // radius.
            shadowPaint.setMaskFilter(new BlurMaskFilter(extraBottomPadding, BlurMaskFilter.Blur.NORMAL));
        }
        return shadowPaint;
    }

    private RectF getDrawOvalRect() {
        if (shadowView != null) {
            // Example: a child 280 pixels wide at x 0 gives an oval from x 20 to 260, since width
            // / 14 uses integer division. The oval spans the bottom shadowRange pixels of the
            // child.
            rectF.set(shadowView.getX() + shadowView.getWidth() / 14,
                    shadowView.getY() + shadowView.getHeight() - shadowRange,
                    shadowView.getX() + shadowView.getWidth() - shadowView.getWidth() / 14,
                    shadowView.getY() + shadowView.getHeight());
        }
        return rectF;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only a layout pass that changed size or position sends the shadow through the
        // dispatchDraw path.
        invalidate = changed;
    }

    public int getDarkerColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Adds 0.1 to saturation and subtracts 0.1 from brightness; for example, S 0.5 and V 0.8
        // become S 0.6 and V 0.7. The alpha channel is discarded, so the result is opaque.
        hsv[1] = hsv[1] + 0.1f;
        hsv[2] = hsv[2] - 0.1f;
        return Color.HSVToColor(hsv);
    }
}
