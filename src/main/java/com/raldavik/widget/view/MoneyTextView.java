/*
 * TextView for money amounts that hides a ".00" fraction and can show an original price with the
 * number struck through.
 */
package com.raldavik.widget.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 金额展示控件
 */
public class MoneyTextView extends TextView {
    public MoneyTextView(Context context) {
        super(context);
    }

    public MoneyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoneyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Strips the fraction only when there is exactly one dot and the part after it is exactly
     * "00": "12.00" shows "12", while "12.50" and "1.2.00" are shown unchanged. Null and empty
     * values go straight to setText.
     */
    public void setTextValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            int pointIndex = value.indexOf(".");
            if (pointIndex > -1) {
                String[] arrays = value.split("\\.");
                if (2 == arrays.length) {
                    if ("00".equals(arrays[1])) {
                        setText(value.substring(0, pointIndex));
                    } else {
                        setText(value);
                    }
                } else {
                    setText(value);
                }
            } else {
                setText(value);
            }
        } else {
            setText(value);
        }
    }

    /**
     * Strips ".00" in the same way as setTextValue. A strike-through is applied only when the
     * value starts with "￥": "￥12.00" shows "￥12" with "12" struck.
     */
    public void setOriginalValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            int index = value.indexOf("￥");
            int pointIndex = value.indexOf(".");
            if (pointIndex > -1) {
                String[] arrays = value.split("\\.");
                if (2 == arrays.length) {
                    if ("00".equals(arrays[1])) {
                        value = value.substring(0, pointIndex);
                    }
                }
            }
            SpannableString strikethroughStr = new SpannableString(value);
            if (index == 0) {
                // Starting the span at 1 leaves the currency sign itself unstruck.
                strikethroughStr.setSpan(new StrikethroughSpan(), 1, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            setText(strikethroughStr);
        } else {
            setText(value);
        }
    }
}
