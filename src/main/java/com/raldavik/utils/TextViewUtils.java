package com.raldavik.utils;

import android.util.TypedValue;
import android.widget.TextView;

/**
 * @desc ·   关于 textview 的一些属性包装 ， 用于快速开发
 */
public class TextViewUtils {

    /**
     * 以像素为单位设置文字大小
     * @param textView
     * @param textSize
     */
    public static void setTextSize(TextView textView, int textSize) {
        // The size is in raw pixels, so it does not scale with screen density or the user's
        // font-size setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * 已经废弃 ， 请使用{@link android.graphics.Typeface} 相关的
     * 设置 textview 里面文字的加粗
     * @param textView
     */
    @Deprecated
    public static void setTextBold(TextView textView) {
        // Fake bold is applied on the Paint, so it affects all of the view's text.
        textView.getPaint().setFakeBoldText(true);
    }

}
