/*
 * Turns a server date string into milliseconds, using a fresh formatter for each call and falling
 * back to 0.
 */
package com.raldavik.sjlh.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date strings of the server ("yyyy-MM-dd HH:mm:ss") as epoch milliseconds.
 */
public class DateTimeConvertUtil {

    /** Milliseconds of a "yyyy-MM-dd HH:mm:ss" string; 0 when it cannot be read. */
    public static long convertStringToLong(String dateTime) {
        if (dateTime == null) {
            return 0;
        }
        try {
            // A new formatter each call because SimpleDateFormat is not thread-safe; the text is
            // read in the device's default time zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(dateTime.trim()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
