/*
 * Glide transformation that redraws a bitmap into an ARGB_8888 bitmap of the same size, limited to
 * a rectangle with rounded corners of a fixed radius. The requested outWidth and outHeight are not
 * used. getId puts the radius into the cache key, so each radius is cached separately.
 */
package com.raldavik.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class RoundedCornersTransformation implements Transformation<Bitmap> {
    private int mRadius;
    private BitmapPool mBitmapPool;

    public RoundedCornersTransformation(Context context, int radius) {
        mBitmapPool = Glide.get(context).getBitmapPool();
        mRadius = radius;
    }
    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        final Bitmap source = resource.get();
        int width = source.getWidth();
        int height = source.getHeight();

        Bitmap result = mBitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
        // The pool returns null when it has no bitmap of this size and config, so a new one is
        // allocated.
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The shader paints source pixels one to one because source and result share a size;
        // drawRoundRect then fills only the rounded area.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rectF = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rectF, mRadius, mRadius, paint);
        return BitmapResource.obtain(result, mBitmapPool);
    }

    @Override
    public String getId() {
        return "RoundedTransformation(radius=" + mRadius + ")";
    }
}
