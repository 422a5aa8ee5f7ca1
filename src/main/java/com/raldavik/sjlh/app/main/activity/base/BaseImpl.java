/*
 * Tracks whether the app is in the foreground through one lazily created shared instance. onResume
 * records the newest activity and, when the app was marked inactive, has Director resume from
 * background; onStop marks it inactive only for that newest activity, and only once the app is in
 * background.
 */
package com.raldavik.sjlh.app.main.activity.base;

import android.app.Activity;

import com.raldavik.sjlh.app.main.module.connection.Director;
import com.raldavik.utils.Utilities;

public class BaseImpl implements IBase {
    private static BaseImpl mInstance;

    protected boolean isActive = true;
    private int newestActivity;

    public static BaseImpl getInstance() {
        if (mInstance == null) {
            mInstance = new BaseImpl();
        }
        return mInstance;
    }

    @Override
    public void onStop(Activity activity, String className) {
        if (newestActivity == activity.hashCode()) {
            if (Utilities.isInBackground(activity.getApplicationContext())) {
                isActive = false;
                Director.getInstance(activity).setActive(isActive);
            }
        }        
    }

    @Override
    public void onResume(Activity activity) {
        newestActivity = activity.hashCode();
        if (!isActive) {
            isActive = true;
            Director.getInstance(activity).resumeFromBackground();
        }
    }
}
