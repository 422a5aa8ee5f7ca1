/*
 * Static helpers that decode base64 text, byte arrays and files into bitmaps, shrink them by
 * power-of-two sampling, rotate, crop, split by heights and write JPEG temp files. Both
 * size-limited decoders make a bounds-only pass to read the dimensions, pick a sample size in a
 * loop, then decode again.
 */
package com.raldavik.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片解码、压缩、裁剪 ·
 */
public class BitmapUtils {

    /**
     * 反馈图片压缩后的最长边 ·
     */
    private static final int FEEDBACK_MAX_SIDE = 1280;

    /**
     * base64 文本（可带 "data:image/...;base64," 前缀）转图片，失败返回 null ·
     */
    public static Bitmap base64ToBitmap(String base64) {
        if (base64 == null) return null;
        // Drops any data-URI head, so "data:image/png;base64,<payload>" and a bare payload decode
        // alike.
        int comma = base64.indexOf("base64,");
        if (comma >= 0) base64 = base64.substring(comma + "base64,".length());
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * 解码图片数据，像素数不超过 maxNumOfPixels ·
     */
    public static Bitmap makeBitmap(byte[] data, int maxNumOfPixels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        int sampleSize = 1;
        // Doubles the sample size until the sampled area fits; the long cast keeps the product
        // from overflowing. For 4000x3000 and a limit of 1,000,000: a size of 1 gives 12M, 2 gives
        // 3M and 4 gives 750,000, so 4 is used.
        while ((long) (options.outWidth / sampleSize) * (options.outHeight / sampleSize) > maxNumOfPixels) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The source is recycled only when a new bitmap came back, so callers must use the
        // returned one and drop their old reference.
        if (rotated != bitmap) bitmap.recycle();
        return rotated;
    }

    /**
     * 图片存为临时 jpg 文件 ·
     */
    public static File createImageFile(Bitmap bitmap) throws IOException {
        File file = File.createTempFile("IMG_", ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            IOUtils.closeQuietly(out);
        }
        return file;
    }

    /**
     * 按给定高度自上而下切成若干张 ·
     */
    public static Bitmap[] cropInBitmaps(Bitmap bitmap, int[] heights) {
        Bitmap[] bitmaps = new Bitmap[heights.length];
        int top = 0;
        for (int i = 0; i < heights.length; i++) {
            int height = Math.min(heights[i], bitmap.getHeight() - top);
            // Once the image runs out, every piece is dropped. Height 100 with heights {60, 60,
            // 60} yields 60, then 40, then 0, so an empty array is returned.
            if (height <= 0) return new Bitmap[0];
            bitmaps[i] = Bitmap.createBitmap(bitmap, 0, top, bitmap.getWidth(), height);
            top += height;
        }
        return bitmaps;
    }

    /**
     * 裁剪出 rect 区域（超出部分截掉），区域为空返回 null ·
     */
    public static Bitmap bitmapCrop(Bitmap bitmap, Rect rect) {
        Rect bounds = new Rect(rect);
        // intersect clips bounds in place: rect (-10, -10, 50, 50) on a 100x100 image becomes (0,
        // 0, 50, 50). No overlap gives null.
        if (!bounds.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) return null;
        return Bitmap.createBitmap(bitmap, bounds.left, bounds.top, bounds.width(), bounds.height());
    }

    /**
     * 读取本地图片并按最长边缩小，读取失败返回 null ·
     */
    public Bitmap compressFeedbackImg(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        int sampleSize = 1;
        // Halves until the longer side fits 1280: 4000x3000 needs a sample size of 4 (4000, then
        // 2000, then 1000).
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > FEEDBACK_MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
