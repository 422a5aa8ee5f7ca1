/*
 * Holds one eagerly created singleton whose init does its work only once, however often it is
 * called. The first call turns on debug logging for non-release builds, starts SDGApiEngine, and
 * registers an SDGApiAppMonitor for activity lifecycle events.
 */
package com.raldavik.sdgapi.api;

import android.app.Application;
import android.content.Context;

import com.raldavik.utils.BuildConfigUtils;

/**
 * Entry of the SDG api sdk: started once from the application's main process.
 */
public class SDGApi {

    private static final SDGApi sInstance = new SDGApi();

    private boolean mInitialized;

    public static SDGApi getInstance() {
        return sInstance;
    }

    public synchronized void init(Context context) {
        if (mInitialized) return;
        // The flag is set before the work is done, so if a later step throws, the next call does
        // not run init again.
        mInitialized = true;
        SDGApiLog.setLogEnabled(!BuildConfigUtils.isRelease());
        SDGApiEngine.init();
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new SDGApiAppMonitor());
    }
}
