/*
 * Int-argument wrapper that widens the value to float and delegates to DisplayUtils.dip2px.
 */
package com.raldavik.utils;

import android.content.Context;

/**
 * dp 与 px 换算 ·
 */
public class PxDpTransformer {

    public static int dip2px(Context context, int dipValue) {
        return DisplayUtils.dip2px(context, dipValue);
    }
}
