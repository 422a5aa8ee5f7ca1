/*
 * Draws an image with a badge bitmap painted over its top-left area, placed at the padding plus
 * the margins. setLeftCornerImg stores the badge URL, size and margins, then asks the shared
 * Universal Image Loader for the bitmap through a NonViewAware target, so the load is not tied to
 * this view's own size. When a load finishes for the URL that is still current, the bitmap is
 * stored and the view is invalidated. onDraw then scales the bitmap to cornerHeight once, caches
 * the result in tempBitmap, and draws it after the normal image. Touches reach the ImageView only
 * while canClick is true.
 */
package com.raldavik.sjlh.app.main.view;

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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;

/**
 * 带角标贴纸效果的自定义 ImageView
 *
 */
public class CornerImageView extends AppCompatImageView {

    // 贴纸大小
    protected int cornerHeight;
    protected int cornerWidth;
    protected float topMargin;
    protected float leftMargin;
    /**
     * Last loaded badge at its loaded size; while null, onDraw draws no badge.
     */
    protected Bitmap cornerBitmap;
    /**
     * When false, onTouchEvent returns false without handing the event to the ImageView, so the
     * view neither consumes touches nor runs click handling.
     */
    protected boolean canClick;

    /**
     * Badge as drawn, built lazily in onDraw. It is reset to null whenever the URL or the loaded
     * bitmap changes, so the next draw rebuilds it.
     */
    private Bitmap tempBitmap;
    private WeakReference<Bitmap> mBitmapWeakReference;
    /**
     * URL of the badge last requested; load results for any other URL are dropped.
     */
    private String mImgUrl;
    private DisplayImageOptions imageOptions;
    /**
     * Target size handed to the loader; starts at 0 x 0.
     */
    private ImageSize imageSize = new ImageSize(0, 0);

    public CornerImageView(Context context) {
        super(context);
        init(context, null);
    }

    public CornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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

    public void setLeftCornerImg(String cornerImg) {
        setLeftCornerImg(cornerImg, 0, 0);
    }

    public void setLeftCornerImg(String cornerImg, int width, int height) {
        setLeftCornerImg(cornerImg, width, height, 0, 0);
    }

    /**
     * A call with the URL already set returns at once, so a new width, height or margin passed
     * with the same URL is ignored. A null or empty URL clears the badge and redraws.
     */
    public void setLeftCornerImg(String cornerImg, int width, int height, float leftMargin, float topMargin) {
        if (TextUtils.equals(cornerImg, mImgUrl)) {
            return;
        }

        mImgUrl = cornerImg;
        // Drop the scaled copy so the next draw rescales whichever bitmap arrives next.
        tempBitmap = null;
        if (TextUtils.isEmpty(cornerImg)) {
            cornerBitmap = null;
            invalidate();
            return;
        }

        initImageLoader();
        // Both sizes must be positive. Otherwise the previous imageSize is used for this load; 0 x 0
        // until a size is given, which loads the badge at its own size.
        if (width > 0 && height > 0) {
            cornerWidth = width;
            cornerHeight = height;
            imageSize = new ImageSize(cornerWidth, cornerHeight);
        }

        // Margins are taken only when both are positive. A zero in either keeps both earlier
        // margins, which start at 0.
        if (leftMargin > 0 && topMargin > 0) {
            this.leftMargin = leftMargin;
            this.topMargin = topMargin;
        }

        // The loader decodes into imageSize with crop scale type.
        NonViewAware imageAware = new NonViewAware(imageSize, ViewScaleType.CROP);
        ImageLoader.getInstance().displayImage(cornerImg, imageAware, imageOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                // A slower load for an earlier URL can finish after a newer call; this check stops
                // it from replacing the current badge.
                if (!TextUtils.equals(imageUri, mImgUrl)) {
                    return;
                }
                cornerBitmap = loadedImage;
                tempBitmap = null;
                invalidate();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    /**
     * Runs from every constructor, before subclass field initializers execute. Subclasses override
     * it to read their own attributes and call super first.
     */
    protected void init(Context context, AttributeSet attrs) {
        canClick = true;
    }

    /**
     * Rebuilt on every badge request: memory and disk caching, RGB_565 bitmaps with no alpha
     * channel, and exact scaling to the target size.
     */
    private void initImageLoader() {
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // TODO now do nothing
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                break;
        }

        return canClick ? super.onTouchEvent(event) : false;
    }

    private void setFilter() {
        Drawable d = getDrawable();
        if (d == null) {
            d = getBackground();
        }

        if (d != null) {
            d.setColorFilter(0xffeeeeee,
                    PorterDuff.Mode.MULTIPLY);
        }
    }

    private void removeFilter() {
        Drawable d = getDrawable();
        if (d == null) {
            d = getBackground();
        }

        if (d != null) {
            d.clearColorFilter();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The badge is drawn after the image so it sits on top of it.
        super.onDraw(canvas);

        if (cornerBitmap == null) {
            return;
        }

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        // The badge is drawn only when both margins are non-negative. Scaling runs once per loaded
        // bitmap; with cornerHeight 0 the loaded bitmap is drawn as it is.
        if (leftMargin >= 0 && topMargin >= 0) {
            if (tempBitmap == null) {
                mBitmapWeakReference = new WeakReference<>(
                        cornerHeight > 0 ? fitBitmap(cornerBitmap, cornerHeight) : cornerBitmap);
                tempBitmap = mBitmapWeakReference.get();
            }
            canvas.drawBitmap(tempBitmap, paddingLeft + leftMargin, paddingTop + topMargin, null);
        }
    }

    /**
     * Scales both sides by newHeight / height, so the aspect ratio is kept, with filtering on.
     * Example: 80 x 32 with newHeight 16 gives scale 0.5 and a 40 x 16 bitmap.
     */
    private Bitmap fitBitmap(Bitmap bm, int newHeight) {
        // 得到图片的宽，高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        float scale = ((float) newHeight) / height;
        matrix.postScale(scale, scale);
        // 得到新的图片
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
                true);
    }
}
