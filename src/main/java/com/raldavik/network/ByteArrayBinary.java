/*
 * Holds caller-supplied bytes as they are, with an optional MIME type.
 */
package com.raldavik.network;

import android.text.TextUtils;

/**
 * Binary backed by a byte array
 */

public class ByteArrayBinary implements Binary {

    private byte[] mBytes;
    private String mMimeType;

    public ByteArrayBinary(byte[] bytes) {
        this.mBytes = bytes;
    }

    public ByteArrayBinary(byte[] bytes, String mimeType) {
        this.mBytes = bytes;
        this.mMimeType = mimeType;
    }

    @Override
    public byte[] getBinary() {
        return mBytes;
    }

    @Override
    public String getMimeType() {
        // A null or empty MIME type, including the value the one-argument constructor leaves
        // unset, falls back to application/octet-stream.
        if (TextUtils.isEmpty(mMimeType)) {
            return "application/octet-stream";
        }
        return mMimeType;
    }
}
