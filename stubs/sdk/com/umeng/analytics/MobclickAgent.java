// Stand-in for the Umeng analytics SDK (MobclickAgent): keeps the configuration and counts the
// reported events and errors in memory; nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

    private static UMAnalyticsConfig sConfig;
    private static boolean sCatchUncaughtExceptions = true;
    private static final List<String> sEvents = new ArrayList<>();

    public static class UMAnalyticsConfig {
        final Context context;
        final String appKey;
        final String channel;

        public UMAnalyticsConfig(Context context, String appKey, String channel) {
            this.context = context;
            this.appKey = appKey;
            this.channel = channel;
        }
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
        sConfig = config;
    }

    /**
     * The flag is only stored and no uncaught-exception handler is installed, whereas the Umeng
     * SDK records crashes when this is on.
     */
    public static void setCatchUncaughtExceptions(boolean enabled) {
        sCatchUncaughtExceptions = enabled;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static synchronized void onEvent(Context context, String eventId) {
        sEvents.add(eventId);
    }

    public static synchronized void reportError(Context context, String error) {
        sEvents.add("error:" + error);
    }
}
