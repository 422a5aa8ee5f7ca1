/*
 * Runtime module that provides the IUpdate service using Tencent Bugly and its Beta upgrade
 * component. On app launch it requires a Bugly app id, then sets Beta's dialog layout, download
 * and hotfix options and a dialog hook. It then initialises Bugly and checks for an upgrade, and
 * checks again each time the app returns to the foreground. The remaining methods read Beta's
 * cached upgrade info, start a check on request, register activities allowed to show the upgrade
 * dialog, and pass a user id to crash reporting.
 */
package com.raldavik.appupdate;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.raldavik.publiclib.Constants;
import com.raldavik.runtime.IModule;
import com.raldavik.runtime.IUpdate;
import com.raldavik.utils.BuildConfigUtils;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.ui.UILifecycleListener;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * Description:Updates
 */
public class UpdateModule extends IModule implements IUpdate {
    private static final String TAG = "UpdateModule";


    /**
     * Registers under the IUpdate interface name rather than its own class name.
     */
    @Override
    public String getName() {
        return IUpdate.class.getName();
    }

    @Override
    public void onCreate() {
    }

    @Override
    protected void appLaunch() {
        // An empty app id stops launch with an exception instead of continuing without Bugly.
        if(TextUtils.isEmpty(Constants.getBuglyAppId())){
            throw new RuntimeException("必须设置buglyId!!!");
        }
        Beta.upgradeDialogLayoutId = R.layout.update_dialog;

        // Hotfix stays off unless the build is a release; release builds also turn on automatic
        // patch download, automatic patching and restart prompts. All Beta options are assigned
        // before Bugly.init further down.
        Beta.autoDownloadOnWifi = true;
        Beta.enableHotfix=false;
        if (BuildConfigUtils.isRelease()) {
            Beta.enableHotfix=true;
            Beta.canAutoDownloadPatch = true;
            Beta.canNotifyUserRestart = true;
            Beta.canAutoPatch = true;
        }
        Beta.upgradeDialogLifecycleListener = new UILifecycleListener<UpgradeInfo>() {

            @Override
            public void onResume(Context context, View dialog, UpgradeInfo upgradeInfo) {
            }

            @Override
            public void onPause(Context context, View dialog, UpgradeInfo upgradeInfo) {
            }

            @Override
            public void onDestroy(Context context, View dialog, UpgradeInfo upgradeInfo) {
            }

            @Override
            public void onCreate(Context context, View dialog, UpgradeInfo upgradeInfo) {
                //监听回调处理强更逻辑
                View cancelButton = dialog.findViewWithTag(Beta.TAG_CANCEL_BUTTON);
                // When upgradeType is 2, the dialog loses its cancel button; missing info or a
                // missing button leaves the dialog unchanged.
                if (upgradeInfo != null && cancelButton != null) {
                    if (upgradeInfo.upgradeType == 2) {
                        //隐藏取消按钮
                        cancelButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onStart(Context context, View dialog, UpgradeInfo upgradeInfo) {
            }

            @Override
            public void onStop(Context context, View dialog, UpgradeInfo upgradeInfo) {
            }
        };
        // Debug mode is on for non-release builds, and non-online builds mark the device as a
        // development device.
        Bugly.init(mContext, Constants.getBuglyAppId(), !BuildConfigUtils.isRelease());
        CrashReport.setIsDevelopmentDevice(mContext, !BuildConfigUtils.isOnline());
        Beta.checkUpgrade(false, false);
    }

    @Override
    protected void enterBackground() {
    }

    @Override
    protected void enterForeground() {
        Beta.checkUpgrade(false, false);
    }

    @Override
    public boolean isNeedUpdate() {
        // Returns true only while Beta holds upgrade info, so the result reflects the last
        // completed check.
        UpgradeInfo info = Beta.getUpgradeInfo();
        return info != null;
    }

    @Override
    public String getLastVersion() {
        UpgradeInfo info = Beta.getUpgradeInfo();

        // Returns an empty string when no upgrade info is known.
        if (info != null) {
            return info.versionName;
        } else
            return "";
    }


    @Override
    public void checkUpdate() {
        Beta.checkUpgrade();
    }

    @Override
    public void setShowUpdateActs(Activity activity) {
        // Adds the activity's class, not the instance, to Beta.canShowUpgradeActs.
        Beta.canShowUpgradeActs.add(activity.getClass());
    }

    @Override
    public void setUserId(String userId) {
        CrashReport.setUserId(userId);
    }
}
