/*
 * Static debug logger under one tag; both methods do nothing until setDebug(true) is called.
 */
package com.raldavik.network.tools;

import android.util.Log;

/**
 * Log of the network library, silent unless debug is set.
 */
public class Logger {

    private static final String TAG = "SimplyHttp";

    /**
     * A static flag shared by every caller, off by default.
     */
    private static boolean sDebug;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void d(String msg) {
        if (sDebug) Log.d(TAG, msg);
    }

    public static void e(Throwable throwable, String msg) {
        if (sDebug) Log.e(TAG, msg, throwable);
    }
}
