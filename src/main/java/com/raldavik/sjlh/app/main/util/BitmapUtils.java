/*
 * Turns a bitmap into PNG bytes held in memory.
 */
package com.raldavik.sjlh.app.main.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 分享缩略图等需要的位图字节 ·
 */
public class BitmapUtils {

    /**
     * PNG 编码的字节；needRecycle 为 true 时编码后回收位图 ·
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect; compressing comes before the
        // recycle, which would otherwise leave nothing to encode.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bitmap.recycle();
        }
        return output.toByteArray();
    }
}
