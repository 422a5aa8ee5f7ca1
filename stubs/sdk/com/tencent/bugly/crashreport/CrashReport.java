/* Stand-in for Tencent Bugly's crash reporting: nothing is reported. */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void setIsDevelopmentDevice(Context context, boolean isDevelopmentDevice) {
    }

    public static void setUserId(String userId) {
    }
}
