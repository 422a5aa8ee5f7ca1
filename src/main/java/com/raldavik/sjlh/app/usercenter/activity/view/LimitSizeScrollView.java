/*
 * A ScrollView whose height is capped at 350 dp. onMeasure replaces the incoming height spec with
 * an AT_MOST 350 dp spec, so shorter content wraps and taller content scrolls within 350 dp.
 */
package com.raldavik.sjlh.app.usercenter.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.raldavik.utils.DisplayUtils;

public class LimitSizeScrollView extends ScrollView {
    /**
     * Every constructor stores this context, because onMeasure needs it for the dp to pixel
     * conversion.
     */
    private Context mContext;
    public LimitSizeScrollView(Context context) {
        super(context);
        mContext = context;
    }

    public LimitSizeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public LimitSizeScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureHeightMode = MeasureSpec.AT_MOST;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(DisplayUtils.dip2px(mContext, 350), measureHeightMode));
    }
}
