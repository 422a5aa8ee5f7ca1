/*
 * Static facade over the IRouter module. Most methods fetch the module from ModuleManager on each
 * call and delegate to it. They therefore throw before ModuleManager is initialized, and hit a
 * NullPointerException if no IRouter module is registered. The class also keeps its own copy of
 * the web-view alias for openHtml, and builds an app-market intent for this app.
 */
package com.raldavik.runtime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.raldavik.utils.BuildConfigUtils;

public class Router {
    /**
     * Only setWebViewAlias writes this; until it does, the value is null and openHtml's
     * concatenation begins with the text "null".
     */
    private static String webViewAlias;
    public static boolean openHtml(String url,Context context){
        // The given content is URI-encoded into the htmlContent parameter; for example, alias "a"
        // and content "x y" give "a?htmlContent=x%20y".
        return ModuleManager.getModule(IRouter.class).openUri(context, webViewAlias + "?htmlContent=" + Uri.encode(url));
    }
    public static boolean openUri(String url, Context context) {
        return ModuleManager.getModule(IRouter.class).openUri(context, url);
    }

    public static boolean openUri(Context context, String url, Runnable onFinishedRunnable) {
        return ModuleManager.getModule(IRouter.class).openUri(context, url, onFinishedRunnable);
    }

    /**
     * 带转场动画打开url
     * @param urlStrs 页面链接
     * @param transId1 第一个转场动画
     * @param transId2 第二个转场动画
     * @return 是否打开成功
     */
    public static boolean openUri(Context context, String urlStrs, int transId1, int transId2) {
        return ModuleManager.getModule(IRouter.class).openUriWithTransition(context, urlStrs, transId1, transId2);
    }

    public static Uri getUri(Activity activity) {
        return ModuleManager.getModule(IRouter.class).getUri(activity);
    }

    public static <T> T buildFragment(String tag, String classPath, Context context){
        return ModuleManager.getModule(IRouter.class).<T>buildFragment(tag, classPath, context);
    }

    public static void setWebViewAlias(String alias) {
        ModuleManager.getModule(IRouter.class).setWebViewAlias(alias);
        // Both the router module and this local field get the alias, because openHtml reads the
        // field, not the module.
        webViewAlias = alias;
    }



    public static String getWebViewUrl(Activity activity) {
        Uri uri = Router.getUri(activity);
        try {
            // A missing Uri gives "", and exceptions such as those from opaque URIs are caught and
            // also give "". A hierarchical Uri without entry_url returns null instead.
            if(uri == null){
                return "";

            }
            return uri.getQueryParameter(IRouter.KEY_PARAM_ENTRY_URL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void launchAppDetail(Context context, String appMarketPackageName) {
        String packageName = "";
        PackageManager pm = context.getPackageManager();
        try {
            // The market link always uses this app's own package; appMarketPackageName only pins
            // which store app opens it.
            PackageInfo info = pm.getPackageInfo(BuildConfigUtils.getPackageName(), 0);
            packageName = info.packageName;
            if (TextUtils.isEmpty(packageName)) return ;
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(appMarketPackageName))
                intent.setPackage(appMarketPackageName);
            // NEW_TASK lets a non-Activity context, such as the application context, start the
            // market Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including no app that can handle the market link, ends in this toast.
            Toast.makeText(context, "该手机未安装应用商店！", Toast.LENGTH_LONG).show();
        }
    }
}
