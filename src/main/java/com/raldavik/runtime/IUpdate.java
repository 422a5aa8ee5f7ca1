/*
 * Contract for an update checker: trigger a check, query the need and the latest version, and set
 * the user and Activity.
 */
package com.raldavik.runtime;

import android.app.Activity;

public interface IUpdate {
    void setShowUpdateActs(Activity activity);
    boolean isNeedUpdate();
    String getLastVersion();
    void checkUpdate();
    void setUserId(String userId);
}
