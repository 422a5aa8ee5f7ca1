/*
 * Debug logging under the tag "SDGApi". It stays off until setLogEnabled(true) is called, which
 * SDGApi.init does for non-release builds.
 */
package com.raldavik.sdgapi.api;

import android.util.Log;

public class SDGApiLog {
    private static final String TAG = "SDGApi";
    private static boolean sLogEnabled;

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static boolean isLogEnabled() {
        return sLogEnabled;
    }

    public static void logD(String msg) {
        if (sLogEnabled) Log.d(TAG, msg);
    }
}
