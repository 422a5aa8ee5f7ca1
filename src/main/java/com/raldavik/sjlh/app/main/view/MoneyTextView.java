/*
 * Shows price strings with a whole-number ".00" fraction removed. setTextValue sets the trimmed
 * text as plain text. setOriginalValue does the same trim and, when the string starts with the ￥
 * sign, strikes through everything after that sign.
 */
package com.raldavik.sjlh.app.main.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 处理显示价格时小数点后两位为00时把.00去掉的问题
 *
 */
public class MoneyTextView extends TextView {
    public MoneyTextView(Context context) {
        super(context);
    }

    public MoneyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoneyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Trims only when the string splits on "." into exactly two parts and the second part is "00".
     * So "12.00" shows "12", while "12.50", "1.2.00" and "12." are shown unchanged. Null or empty
     * text goes straight to setText.
     */
    public void setTextValue(String content) {
        if (!TextUtils.isEmpty(content)) {
            int index = content.indexOf(".");
            if (index > -1) {
                String[] contentStr = content.split("\\.");
                if (2 == contentStr.length) {
                    if ("00".equals(contentStr[1])) {
                        setText(content.substring(0, index));
                    } else {
                        setText(content);
                    }
                } else{
                    setText(content);
                }
            } else {
                setText(content);
            }
        } else {
            setText(content);
        }
    }

    public void setOriginalValue(String content) {
        if (!TextUtils.isEmpty(content)) {
            // The sign's position is taken before trimming; trimming only cuts the tail, so a
            // position of 0 stays valid.
            int start = content.indexOf("￥");
            int index = content.indexOf(".");
            if (index > -1) {
                String[] contentStr = content.split("\\.");
                if (2 == contentStr.length) {
                    if ("00".equals(contentStr[1])) {
                        content = content.substring(0, index);
                    }
                }
            }
            SpannableString text = new SpannableString(content);
            // The span starts at 1 so the currency sign itself is not struck: "￥12.00" becomes
            // "￥12" with only "12" struck through. A sign anywhere else gives no strike.
            if (start == 0) {
                text.setSpan(new StrikethroughSpan(), 1, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            setText(text);
        } else{
            setText(content);
        }
    }
}
