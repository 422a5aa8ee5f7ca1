/*
 * Holds display settings for image loading: drawables shown while loading and on failure, bitmap
 * decoding options and a scale type. Values are collected on the nested Builder and copied into
 * final fields by build(). The private constructor makes the Builder the only way to create an
 * instance.
 */
package com.raldavik.runtime.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Use ImageOptions.Builder to create an option.
 */
public class ImageOptions {

    /**
     * Stays null unless showImageOnLoading was given a drawable; the same holds for imageOnFail.
     */
    private final Drawable imageOnLoading;
    private final Drawable imageOnFail;
    private final BitmapFactory.Options decodingOptions;
    private final ImageView.ScaleType scaleType;

    /**
     * Copies the builder's current values, but the decoding options object is shared by reference,
     * so a later bitmapConfig call on the same builder also changes options already built.
     */
    private ImageOptions(Builder builder) {
        imageOnFail = builder.imageOnFail;
        imageOnLoading = builder.imageOnLoading;
        decodingOptions = builder.decodingOptions;
        scaleType = builder.scaleType;
    }

    public Drawable getImageOnLoading() {
        return imageOnLoading;
    }

    public Drawable getImageOnFail() {
        return imageOnFail;
    }

    public BitmapFactory.Options getDecodingOptions() {
        return decodingOptions;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public static class Builder {
        private Drawable imageOnLoading = null;
        private Drawable imageOnFail = null;
        /**
         * Each builder starts with its own fresh decoding options; only inPreferredConfig is ever
         * set here, the rest keep BitmapFactory defaults.
         */
        private BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        /**
         * Defaults to FIT_XY, which stretches the image to fill the view.
         */
        private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;

        public Builder showImageOnLoading(Drawable imageOnLoading) {
            this.imageOnLoading = imageOnLoading;
            return this;
        }

        public Builder showImageOnFail(Drawable imageOnFail) {
            this.imageOnFail = imageOnFail;
            return this;
        }

        /**
         * Null is rejected with IllegalArgumentException, unlike the drawable and scale type
         * setters, which store null as given.
         */
        public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
            if (bitmapConfig == null)
                throw new IllegalArgumentException("bitmapConfig can't be null");
            this.decodingOptions.inPreferredConfig = bitmapConfig;
            return this;
        }

        public Builder scaleType(ImageView.ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        public ImageOptions build() {
            return new ImageOptions(this);
        }

        /**
         * Lets a caller read the pending scale type before build.
         */
        public ImageView.ScaleType getScaleType() {
            return scaleType;
        }
    }
}
