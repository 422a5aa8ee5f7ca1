/*
 * BasicRequest that decodes the response bytes into a Bitmap, using the decode config taken from
 * the builder.
 */
package com.raldavik.network.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.raldavik.network.Headers;

/**
 * Request whose response is decoded into a Bitmap.
 */
public class ImageRequest extends BasicRequest<Bitmap> {

    private Bitmap.Config mDecodeConfig;

    ImageRequest(RequestBuilder builder) {
        // The config is read before super() recycles the builder.
        this(builder, builder.decodeConfig);
    }

    private ImageRequest(RequestBuilder builder, Bitmap.Config decodeConfig) {
        super(builder);
        mDecodeConfig = decodeConfig;
    }

    @Override
    public Bitmap parseResponse(Headers headers, byte[] response) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = mDecodeConfig;
        // decodeByteArray returns null when the bytes aren't a decodable image, and a null config
        // leaves the choice to the decoder's default.
        return BitmapFactory.decodeByteArray(response, 0, response.length, options);
    }
}
