/*
 * A subclass of the library circle view that only pins its scale type; the constructors pass
 * straight through.
 */
package com.raldavik.sjlh.common.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形头像，即 de.hdodenhof 的 CircleImageView ·
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The circle is always drawn centre-cropped; the image loader's default FIT_XY must not be refused. */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // The argument is ignored, so calls from code, layout attributes and image loaders all end
        // at CENTER_CROP.
        super.setScaleType(ScaleType.CENTER_CROP);
    }
}
