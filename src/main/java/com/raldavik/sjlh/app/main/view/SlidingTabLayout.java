/*
 * Adds no behaviour: both constructors only pass their arguments to the library tab layout, so
 * every feature and attribute comes from it.
 */
package com.raldavik.sjlh.app.main.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 页签条，即 com.raldavik.widget.tablayout.SlidingTabLayout（布局里用本类名） ·
 */
public class SlidingTabLayout extends com.raldavik.widget.tablayout.SlidingTabLayout {

    public SlidingTabLayout(Context context) {
        super(context);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
