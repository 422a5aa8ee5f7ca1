/*
 * Logs every activity lifecycle event and counts activities that are started but not yet stopped;
 * it does this only once registered as an Application lifecycle callback.
 */
package com.raldavik.sdgapi.api;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class SDGApiAppMonitor implements Application.ActivityLifecycleCallbacks {
    /**
     * Changed only by onStarted (+1) and onStopped (-1). If A starts, B starts and A stops, it
     * holds 1; zero means no activity is started.
     */
    private int activityCount=0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        SDGApiLog.logD(new StringBuilder("activity onCreated ").append(activity.toString()).toString());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        SDGApiLog.logD(new StringBuilder("activity onStarted ").append(activity.toString()).toString());
        activityCount+=1;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        SDGApiLog.logD(new StringBuilder("activity onResumed ").append(activity.toString()).toString());

    }

    @Override
    public void onActivityPaused(Activity activity) {
        SDGApiLog.logD(new StringBuilder("activity onPaused ").append(activity.toString()).toString());

    }

    @Override
    public void onActivityStopped(Activity activity) {
        SDGApiLog.logD(new StringBuilder("activity onStopped ").append(activity.toString()).toString());
        activityCount-=1;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        SDGApiLog.logD(new StringBuilder("activity onDestroyed ").append(activity.toString()).toString());
    }
}
