package ldd.zhcm.banklibrary.app;

import android.content.Context;

/**
 * Stand-in for the identity SDK's app info holder (vendor code not available): the package name
 * of the app that initialised the SDK.
 */
public class AppInfoUtil {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static String getAppPackageName() {
        return appContext.getPackageName();
    }
}
