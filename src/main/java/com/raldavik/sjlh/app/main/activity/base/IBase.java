/*
 * Lifecycle hooks that activities forward so foreground state can be tracked.
 */
package com.raldavik.sjlh.app.main.activity.base;

import android.app.Activity;

public interface IBase {

    public void onResume(Activity activity);

    public void onStop(Activity activity, String className);
}
