/*
 * ImageView that overlays a corner badge, loaded from a URL, at the top-left of its padded content
 * area and can be made to ignore touches. setLeftCornerImg records the URL, starts an asynchronous
 * load and clears any badge already held. The load callback stores the result only if the URL has
 * not changed since the request, then invalidates. onDraw builds the scaled copy held in
 * tempBitmap once per source bitmap and draws it at the padding plus the margins. Every
 * constructor calls init, which subclasses override.
 */
package com.raldavik.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.raldavik.runtime.imageloader.ImageLoader;
import com.raldavik.runtime.imageloader.ImageLoadingListener;

import java.lang.ref.WeakReference;

public class CornerImageView extends AppCompatImageView {
    /**
     * When false, onTouchEvent returns false without calling super, so the view neither handles
     * clicks nor keeps the gesture.
     */
    protected boolean canClick;

    protected int cornerWidth;
    protected int cornerHeight;
    /**
     * Offsets of the badge from the padded top-left corner; a negative value in either one stops
     * the badge from being drawn.
     */
    protected float leftMargin;
    protected float topMargin;

    protected String mImgUrl;
    protected WeakReference<Bitmap> mBitmapWeakReference;
    protected Bitmap cornerBitmap;
    /**
     * Scaled badge cached for drawing; it is reset to null whenever the source changes so that
     * onDraw rebuilds it.
     */
    protected Bitmap tempBitmap;

    public CornerImageView(Context context) {
        super(context);
        init(context, null);
    }

    public CornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    public void setLeftMargin(float leftMargin) {
        this.leftMargin = leftMargin;
    }

    public void setTopMargin(float topMargin) {
        this.topMargin = topMargin;
    }

    public void setLeftCornerImg(String imgUrl) {
        setLeftCornerImg(imgUrl, 0, 0);
    }

    /**
     * A width and height of 0 keep whatever size was set before.
     */
    public void setLeftCornerImg(String imgUrl, int width, int height) {
        setLeftCornerImg(imgUrl, width, height, 0, 0);
    }

    /**
     * A URL equal to the current one, including both being null, returns at once, so binding the
     * same URL again does not reload it. Size and margins are replaced only when both values of
     * the pair are positive. A null or empty URL starts no load and only clears the badge.
     */
    public void setLeftCornerImg(String imgUrl, int width, int height, float leftMargin, float topMargin) {
        if (TextUtils.equals(imgUrl, mImgUrl)) {
            return;
        }
        mImgUrl = imgUrl;
        tempBitmap = null;
        if (!TextUtils.isEmpty(mImgUrl)) {
            if (width > 0 && height > 0) {
                cornerWidth = width;
                cornerHeight = height;
            }

            if (leftMargin > 0 && topMargin > 0) {
                this.leftMargin = leftMargin;
                this.topMargin = topMargin;
            }

            // Captures this call's URL so a late result for an older URL is dropped: after setting
            // a and then b, the callback for a sees mImgUrl equal to b and returns.
            final String requestUrl = mImgUrl;
            ImageLoader.loadImage(mImgUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingFailure(String imageUri, View view) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (!TextUtils.equals(requestUrl, mImgUrl)) {
                        return;
                    }
                    cornerBitmap = loadedImage;
                    tempBitmap = null;
                    invalidate();

                }
            });
        }

        // Drops the old badge straight away, so it is not shown while the new one loads or after
        // the URL is cleared.
        if (cornerBitmap != null) {
            cornerBitmap = null;
            invalidate();
        }
    }

    /**
     * Hook run from every constructor; an override therefore runs while the superclass is still
     * being constructed.
     */
    protected void init(Context context, AttributeSet attr) {
        canClick = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canClick) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    /**
     * Tints the image drawable, or the background when there is no image drawable, with a multiply
     * colour filter; removeFilter clears that filter from the same drawable.
     */
    private void setFilter() {
        Drawable drawable = getDrawable();
        if (drawable == null)
            drawable = getBackground();
        if (drawable != null) {
            drawable.setColorFilter(0xFFEEEEEE, PorterDuff.Mode.MULTIPLY);
        }
    }

    private void removeFilter() {
        Drawable drawable = getDrawable();
        if (drawable == null)
            drawable = getBackground();
        if (drawable != null) {
            drawable.clearColorFilter();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // super.onDraw draws the main image first, so the badge sits on top of it.
        if (cornerBitmap == null) {
            return;
        }

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();

        if (leftMargin < 0 || topMargin < 0) {
            return;
        }

        // Scaling happens once per source bitmap, not on every frame. When cornerHeight is 0 or
        // less, the loaded bitmap is drawn at its own size.
        if (tempBitmap == null) {
            mBitmapWeakReference = new WeakReference<Bitmap>
                    (cornerHeight > 0 ? fitBitmap(cornerBitmap, cornerHeight) : cornerBitmap);
            tempBitmap = mBitmapWeakReference.get();
        }
        canvas.drawBitmap(tempBitmap, paddingLeft + leftMargin, paddingTop + topMargin, null);
    }

    /**
     * Scales uniformly by height divided by the bitmap's height, which keeps the aspect ratio: a
     * 40x20 bitmap with height 30 gets factor 1.5 and becomes 60x30, with filtering.
     */
    protected Bitmap fitBitmap(Bitmap bitmap, int height) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float hSize = (float) height / (float) bitmapHeight;
        matrix.postScale(hSize, hSize);
        return Bitmap.createBitmap(bitmap, 0,
                0, bitmapWidth, bitmapHeight, matrix, true);
    }
}
