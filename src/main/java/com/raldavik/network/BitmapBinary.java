/*
 * Wraps a bitmap and re-encodes it as PNG each time its bytes are requested, reporting the PNG
 * MIME type.
 */
package com.raldavik.network;

import android.graphics.Bitmap;

import com.raldavik.utils.IOUtils;

import java.io.ByteArrayOutputStream;

/**
 * Binary backed by a bitmap, encoded as PNG
 */

public class BitmapBinary implements Binary {

    private Bitmap mBitmap;

    public BitmapBinary(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    @Override
    public byte[] getBinary() {
        return bitmap2ByteArray(mBitmap);
    }

    public static byte[] bitmap2ByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 does not change the output, and a null
        // bitmap fails here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        IOUtils.closeQuietly(stream);
        return stream.toByteArray();
    }

    @Override
    public String getMimeType() {
        return "image/png";
    }
}
