package com.raldavik.runtime.imageloader;

import android.graphics.Bitmap;
import android.view.View;

/**
 * On failure only the tag and the view are passed back, with no bitmap.
 */
public interface ImageLoadingListener {
    /**
     * Is called on failed loading
     */
    void onLoadingFailure(String tag, View view);

    /**
     * Is called on complete loading
     */
    void onLoadingComplete(String tag, View view, Bitmap loadedBitmap);
}
