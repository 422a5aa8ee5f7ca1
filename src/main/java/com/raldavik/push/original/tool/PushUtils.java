/*
 * Static push helpers: the host package name from BuildConfigUtils, and the private
 * SharedPreferences file named sdgpush.
 */
package com.raldavik.push.original.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.raldavik.utils.BuildConfigUtils;

public class PushUtils {
    private static final String PREFERENCES_NAME = "sdgpush";

    public static String getHostPackageName() {
        return BuildConfigUtils.getHostPackageName();
    }

    /**
     * Null without a context, so callers skip storing.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        if (context == null) {
            return null;
        }
        // MODE_PRIVATE limits the preferences file to this app.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
