/*
 * Holds an immutable pair of pixel width and height, used by SizeMap as an entry grouped under its
 * aspect ratio.
 */
package com.raldavik.camera.base.com.google.android.cameraview;

/**
 * Width and height of a picture or preview, in pixels.
 */
public class Size {
    private final int mWidth;
    private final int mHeight;

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
