/* Stand-in for Tencent Bugly's upgrade service: settings are kept, no upgrade is ever offered. */
package com.tencent.bugly.beta;

import android.app.Activity;

import com.tencent.bugly.beta.ui.UILifecycleListener;

import java.util.ArrayList;
import java.util.List;

public class Beta {
    public static final String TAG_CANCEL_BUTTON = "beta_cancel_button";

    public static int upgradeDialogLayoutId;
    public static boolean autoDownloadOnWifi;
    public static boolean enableHotfix;
    public static boolean canAutoDownloadPatch;
    public static boolean canNotifyUserRestart;
    public static boolean canAutoPatch;
    public static UILifecycleListener<UpgradeInfo> upgradeDialogLifecycleListener;
    public static List<Class<? extends Activity>> canShowUpgradeActs = new ArrayList<>();

    public static void checkUpgrade() {
        checkUpgrade(true, false);
    }

    public static void checkUpgrade(boolean isManual, boolean isSilence) {
    }

    /** No patch is ever delivered, so there is none to install. */
    public static void installTinker() {
    }

    public static UpgradeInfo getUpgradeInfo() {
        return null;
    }
}
