/*
 * Automatic click tracing contract: toggles edit mode, receives clicks and node info, and follows
 * activity resume and destroy.
 */
package com.raldavik.runtime;

import android.app.Activity;
import android.view.View;

import com.raldavik.runtime.autotrace.NodeInfo;

public interface IAutoTrace {
    void editMode(boolean isOpen);

    void onViewClick(View view);

    void updateNodeInfo(NodeInfo info);

    void onActivityResume(Activity activity);

    void onActivityDestroy(Activity activity);
}
