package com.tencent.smtt.sdk;

import android.content.Context;

/*
 * Stand-in for the Tencent X5 (TBS) web engine, which no Maven registry serves. Only the members
 * this project calls; the pages are shown by Android's own android.webkit.WebView.
 */
public class CookieSyncManager {
    private static CookieSyncManager sInstance;

    /**
     * The context is unused, so null is accepted here. Android's CookieSyncManager.createInstance
     * throws on a null context.
     */
    public static synchronized CookieSyncManager createInstance(Context context) {
        if (sInstance == null) sInstance = new CookieSyncManager();
        return sInstance;
    }

    public static synchronized CookieSyncManager getInstance() {
        if (sInstance == null) throw new IllegalStateException("CookieSyncManager::createInstance() needs to be called first");
        return sInstance;
    }

    public void sync() {
        CookieManager.getInstance().flush();
    }
}
