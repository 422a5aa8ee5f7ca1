/*
 * Every level method checks isDebugMode first, then builds its tag and text from the same varargs
 * through tag and message.
 */
package com.raldavik.utils;

import android.util.Log;

/**
 * 日志输出 · 仅在 isDebugMode 时输出。
 * 多个参数时第一个参数作为 tag，其余拼接成消息；单个参数用默认 tag。
 */
public class SLog {

    private static final String DEFAULT_TAG = "SLog";

    public static boolean isDebugMode = false;

    public static boolean getLogStatus() {
        return isDebugMode;
    }

    public static void d(Object... msgs) {
        if (isDebugMode) Log.d(tag(msgs), message(msgs));
    }

    public static void i(Object... msgs) {
        if (isDebugMode) Log.i(tag(msgs), message(msgs));
    }

    public static void w(Object... msgs) {
        if (isDebugMode) Log.w(tag(msgs), message(msgs));
    }

    public static void e(Object... msgs) {
        if (isDebugMode) Log.e(tag(msgs), message(msgs));
    }

    public static void e(String tag, String msg, Exception e) {
        if (isDebugMode) Log.e(tag, msg, e);
    }

    private static String tag(Object[] msgs) {
        return msgs != null && msgs.length > 1 ? String.valueOf(msgs[0]) : DEFAULT_TAG;
    }

    private static String message(Object[] msgs) {
        if (msgs == null || msgs.length == 0) return "";
        StringBuilder sb = new StringBuilder();
        // Skips the tag slot only when there are several arguments: d("Net", "code=", 200) logs
        // "code=200" under tag "Net", while d("hello") logs "hello" under "SLog".
        for (int i = msgs.length > 1 ? 1 : 0; i < msgs.length; i++) {
            // StringBuilder.append writes a null element as "null".
            sb.append(msgs[i]);
        }
        return sb.toString();
    }
}
