package com.tencent.smtt.sdk;

import android.content.Context;

/*
 * Stand-in for the Tencent X5 (TBS) web engine, which no Maven registry serves. Only the members
 * this project calls; the pages are shown by Android's own android.webkit.WebView.
 */
public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    /**
     * There is no X5 core here: the callback (if any) learns that the system WebView is used.
     */
    public static void initX5Environment(Context context, PreInitCallback callback) {
        // Both callbacks fire at once on the caller's thread, before this method returns. The X5
        // SDK reports them only after it has loaded its core.
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }

    /**
     * Always the system WebView already.
     */
    public static void forceSysWebView() {
    }
}
