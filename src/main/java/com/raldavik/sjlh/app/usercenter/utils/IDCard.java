/*
 * Format checks on ID strings; null or empty input fails both. After trimming, a person number
 * passes as 15 digits, as 18 digits, or as 17 digits followed by x or X. A member ID passes only
 * as exactly 10 digits.
 */
package com.raldavik.sjlh.app.usercenter.utils;

import android.text.TextUtils;

public class IDCard {
    public static boolean personIdValidation(String personNum) {
        if (TextUtils.isEmpty(personNum)) {
            return false;
        }
        personNum = personNum.trim();
        if (personNum.matches("[0-9]{17}x")
                || personNum.matches("[0-9]{17}X")
                || personNum.matches("[0-9]{15}")
                || personNum.matches("[0-9]{18}")) {
            return true;
        }
        return false;
    }

    public static boolean memberIdValidation(String memberId) {
        if (TextUtils.isEmpty(memberId)) {
            return false;
        }
        memberId = memberId.trim();
        if (memberId.matches("[0-9]{10}")) {
            return true;
        }
        return false;
    }
}
