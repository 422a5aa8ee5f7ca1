/*
 * BasePresenterActivity passes itself to onResume each time it resumes.
 */
package com.raldavik.login.base.inf;

import android.app.Activity;

public interface IBase {
    void onResume(Activity activity);
    void onStop(Activity activity, String refPageKey);
}
