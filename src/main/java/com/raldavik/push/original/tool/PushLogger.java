/*
 * Forwards push debug messages to SLog under the SDGPush tag.
 */
package com.raldavik.push.original.tool;

import com.raldavik.utils.SLog;

public class PushLogger {
    private static final String TAG = "SDGPush";

    public static void d(String msg) {
        SLog.d(TAG, msg);
    }
}
