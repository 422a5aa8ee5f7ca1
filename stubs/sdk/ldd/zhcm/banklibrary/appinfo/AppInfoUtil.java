package ldd.zhcm.banklibrary.appinfo;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the identity SDK's app description used in ad reports (vendor code not
 * available): "package/versionName".
 */
public class AppInfoUtil {

    public static String getAppInfo(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return context.getPackageName() + "/" + version;
    }
}
