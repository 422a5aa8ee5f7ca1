/*
 * Formats epoch milliseconds as an HTTP date string in GMT.
 */
package com.raldavik.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期格式化 ·
 */
public class DateUtils {

    /**
     * HTTP 日期格式，如 "Sun, 06 Nov 1994 08:49:37 GMT"（If-Modified-Since 用）·
     */
    public static String formatMillisToGMT(long millis) {
        // Locale.US keeps the day and month names in English. A new formatter per call avoids
        // sharing a SimpleDateFormat across threads.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }
}
