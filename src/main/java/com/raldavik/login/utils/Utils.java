/*
 * Static helpers for the login views.
 */
package com.raldavik.login.utils;

import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Small helpers of the login views.
 */
public class Utils {

    /**
     * 手机号按 3-4-4 加空格显示, 如 13800138000 显示为 138 0013 8000 (与 PhoneEditText 的格式一致)
     */
    public static String formatMobile(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return mobile;
        }
        // Spaces are stripped first, so an already formatted number is reformatted rather than
        // gaining extra spaces. The first insert shifts the rest of the number, so the second
        // space goes at index 8: 13800138000 becomes 138 00138000, then 138 0013 8000.
        StringBuilder builder = new StringBuilder(mobile.replace(" ", ""));
        if (builder.length() > 3) {
            builder.insert(3, ' ');
        }
        if (builder.length() > 8) {
            builder.insert(8, ' ');
        }
        return builder.toString();
    }

    /**
     * 收起输入框的软键盘
     */
    public static void hideKeyboard(InputMethodManager imm, EditText editText) {
        if (imm != null && editText != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
