/*
 * Turns on Bugly Beta hot-fix patching for release builds only. init sets the Beta switches and
 * then calls Bugly.init, and install calls Beta.installTinker under the same release check.
 */
package com.raldavik.utils;

import android.content.Context;

import com.raldavik.publiclib.Constants;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;

public class TinkerUtil {

    public static void init(Context context) {
        // 仅 release 包启用补丁更新
        if (!BuildConfigUtils.isRelease()) {
            return;
        }
        /***** Beta高级设置 ********/
        Beta.enableHotfix = true;
        Beta.canAutoDownloadPatch = true;
        Beta.canNotifyUserRestart = true;
        Beta.canAutoPatch = true;
        /**** Beta高级设置*****/
        Bugly.init(context, Constants.getBuglyAppId(), ! BuildConfigUtils.isRelease());
    }

    public static void install(){
        if (BuildConfigUtils.isRelease()) {
            Beta.installTinker();
        }
    }
}
