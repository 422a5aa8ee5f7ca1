/*
 * An ImageView that draws its image scaled to the measured size, plus a red number badge for a
 * cart count. init registers the view as a cart observer with ITmpCart; update(count) stores the
 * count and posts a redraw. Each image setter keeps an unscaled bitmap in bitmapTemp, and
 * onMeasure scales it into bitmap and sets the badge radius from the smaller half-side. onDraw
 * paints bitmap and then the badge. onDestroy or unregisterCartObserver performs the
 * unregistration.
 */
package com.raldavik.sjlh.common.trade;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.raldavik.runtime.ICart;
import com.raldavik.runtime.ITmpCart;
import com.raldavik.runtime.ModuleManager;

public class CartView extends ImageView implements ICart.CartObserver {
    // ---------------------------
    // ------ 常量区域开始 ------
    // ---------------------------
    private static final int COLORDRAWABLE_DIMENSION = 1;
    /**
     * ARGB_8888 keeps transparency when drawables that are not bitmaps are rendered to a bitmap.
     */
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    // ---------------------------
    // ------ 变量区域开始 ------
    // ---------------------------
    private Context context;
    private Paint paint;
    /**
     * The scaled copy that onDraw paints, rebuilt on each measure pass.
     */
    private Bitmap bitmap;
    /**
     * Unscaled source for bitmap; null until an image is set or after rendering fails.
     */
    private Bitmap bitmapTemp;
    /**
     * Half the smaller measured side, for example 40 for an 80x100 view; all badge sizes are
     * fractions of it.
     */
    private int radius;
    private String parentType;
    private int num; //角标显示数字

    public void setNum(int num) {
        this.num = num;
    }

    public void setParentType(String parentType) {
        this.parentType = parentType;
    }

    /**
     * Fetched once in init and used for both registering and unregistering.
     */
    ITmpCart mCart;
    // ---------------------------
    // ----- 初始化方法区域开始 -----
    // ---------------------------

    public CartView(final Context context) {
        super(context);
        this.init(context);
    }

    /**
     * 这样子实例化，一般的属性需要代码主动调用生效
     *
     * @param context
     * @param attrs
     */
    public CartView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    /**
     * 初始化画笔并注册购物车观察者
     *
     * @param context
     */
    private void init(final Context context) {
        this.context = context;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        mCart = ModuleManager.getModule(ITmpCart.class);
        // Both constructors reach this call, so every instance is registered as soon as it is
        // built.
        mCart.registerCartObserver(context, this);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Keeps the caller's own bitmap as the source for scaling.
        bitmapTemp  = bm;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmapTemp = this.getBitmapFromDrawable(drawable);
        // onMeasure() rescales the new image, also when it has the old one's size.
        requestLayout();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        bitmapTemp = this.getBitmapFromDrawable(this.getDrawable());
        requestLayout();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        bitmapTemp = this.getBitmapFromDrawable(this.getDrawable());
        requestLayout();
    }

    /**
     * Returns null for a null drawable or on OutOfMemoryError; onMeasure then sets bitmap to null.
     */
    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        try {
            Bitmap bitmap;
            if (drawable instanceof ColorDrawable) {
                // A color fill is uniform, so a 1x1 bitmap is enough to hold it, and resizeImage
                // later stretches it to the view size.
                bitmap = Bitmap.createBitmap(COLORDRAWABLE_DIMENSION, COLORDRAWABLE_DIMENSION, BITMAP_CONFIG);
            } else {
                // A side without an intrinsic size, as a shape's, is rendered 1 pixel long.
                bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), COLORDRAWABLE_DIMENSION),
                        Math.max(drawable.getIntrinsicHeight(), COLORDRAWABLE_DIMENSION), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            // Bounds must cover the new canvas, or the drawable would paint at whatever bounds it
            // had before.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            // 抛出OOM时返回null.
            return null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, a 120x80 measured size gives a radius of min(60, 40) = 40.
        this.radius = Math.min(this.getMeasuredWidth() / 2, this.getMeasuredHeight() / 2); // 半径
        // 尚未设置图片时无需缩放
        if (this.bitmapTemp == null) {
            this.bitmap = null;
            return;
        }
        // Only EXACTLY sides come from the spec; other sides keep the source's pixel size. An
        // exact width of 200 with a non-exact height turns a 100x50 source into 200x50.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            //像素
            this.bitmap = resizeImage(this.bitmapTemp, widthSize, heightSize);
        } else {
            if (widthMode == MeasureSpec.EXACTLY) {
                this.bitmap = resizeImage(this.bitmapTemp, widthSize, this.bitmapTemp.getHeight());
            } else if (heightMode == MeasureSpec.EXACTLY) {
                this.bitmap = resizeImage(this.bitmapTemp, this.bitmapTemp.getWidth(), heightSize);
            } else {
                // Neither side is exact, so the scale is 1 on both axes.
                this.bitmap = resizeImage(this.bitmapTemp, this.bitmapTemp.getWidth(), this.bitmapTemp.getHeight());
            }
        }
    }

    /**
     * 绘制界面
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // With no drawable, neither the picture nor the badge is drawn, even when the count is
        // nonzero.
        if (this.getDrawable() == null) {
            return;
        }
        // 绘制原图
        canvas.drawBitmap(this.bitmap, 0, 0, this.paint);
        this.drawBadge(canvas);
    }

    /**
     * 绘制角标
     *
     * @param canvas
     */
    private void drawBadge(Canvas canvas) {
        // Counts of zero or below draw no badge.
        if (this.num > 0) {
            this.paint.setColor(Color.RED);
            // The circle is centred at (1.32r, 0.7r) with radius 0.3r; for r = 40 that is (52.8,
            // 28) with radius 12.
            canvas.drawCircle(this.radius * 1.32F, this.radius * 0.7F, this.radius * 0.3F, this.paint);

            String numStr  = this.num + "";
            this.paint.setStrokeWidth(2);

            this.paint.setColor(Color.WHITE);

            // From 1000 up the text becomes "999+" at r/3 instead of r/2.8, for example about 13.3
            // instead of 14.3 px when r = 40.
            if (this.num < 1000) {
                this.paint.setTextSize((float) (this.radius / 2.8));
            } else {
                this.paint.setTextSize((float) (this.radius / 3.0));
                numStr = "999+";
            }
            this.paint.setTextAlign(Paint.Align.CENTER);
            // top is negative, so subtracting half of bottom+top lowers the baseline until the
            // text sits centred on the circle's center.
            Paint.FontMetricsInt fontMetrics = this.paint.getFontMetricsInt();
            canvas.drawText(numStr, this.radius * 1.32F, this.radius * 0.7F - (fontMetrics.bottom + fontMetrics.top) / 2, this.paint);
        }
    }

    /**
     * 重新绘制图片
     *
     * @param bm
     * @param newWidth
     * @param newHeight
     * @return
     */
    public Bitmap resizeImage(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        // Each axis scales by its own target-to-source ratio, so the aspect ratio is not kept;
        // 100x50 to 80x80 scales by 0.8 and 1.6.
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }
    // ---------------------------------------------
    // ----------- ICart.CartObserver开始 ---------------
    // ---------------------------------------------

    @Override
    public void update( final int count) {
        this.setNum(count);
        // postInvalidate schedules the redraw and can be called from any thread.
        this.postInvalidate();
    }

    @Override
    public String getParentType() {
        // Returns whatever setParentType stored, or null if it was never called.
        return parentType;
    }
    // ---------------------------------------------
    // ------ 接口/抽象方法/重载方法/公共方法开始 ---------
    // ---------------------------------------------

    public void onDestroy() {
        // Makes the same unregister call as unregisterCartObserver.
        mCart.unregisterCartObserver(context, this);
    }

    public void unregisterCartObserver() {
        mCart.unregisterCartObserver(context, this);
    }
}
