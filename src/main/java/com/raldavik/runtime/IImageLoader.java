/*
 * Image loading contract. loadImage delivers a URL's image to a listener, and the displayImage
 * overloads bind a URI to an ImageView. Display options are registered under string keys and later
 * referenced by imageOptionKey.
 */
package com.raldavik.runtime;

import android.widget.ImageView;

import com.raldavik.runtime.imageloader.ImageLoadingListener;
import com.raldavik.runtime.imageloader.ImageOptions;

public interface IImageLoader {

    void loadImage(String url, ImageLoadingListener listener);

    void displayImage(ImageView view, String uri);

    void displayImage(ImageView view, String uri, String imageOptionKey);

    void displayImage(ImageView view, String uri, String imageOptionKey, ImageLoadingListener listener);

    void createDisplayImageOptions(String key, ImageOptions options);

    ImageOptions getDisplayImageOptions(String key);

    void createDefaultDisplayImageOptions(ImageOptions options);
}
