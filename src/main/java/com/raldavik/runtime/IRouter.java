package com.raldavik.runtime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Router's static helpers delegate here through ModuleManager.getModule(IRouter.class). A module
 * must be registered under this interface's full class name for them to work.
 */
public interface IRouter {

    /**
     * Router.getWebViewUrl reads this query parameter from an activity's Uri to recover the page
     * link.
     */
    String KEY_PARAM_ENTRY_URL = "entry_url";

    String KEY_ROUTING_QUERY = "routing-query";

    /**
     * 打开url
     * @param url 页面链接
     * @return 是否打开成功
     */
    boolean openUri(Context context, String url);

    /**
     * 打开url
     * @param url 页面链接
     * @param onFinishedRunnable 打开成功后会调用这个runnable
     * @return 是否打开成功
     */
    boolean openUri(Context context, String url, Runnable onFinishedRunnable);

    /**
     * 带转场动画打开url
     * @param urlStrs 页面链接
     * @param transId1 第一个转场动画
     * @param transId2 第二个转场动画
     * @return 是否打开成功
     */
    boolean openUriWithTransition(Context context, String urlStrs, int transId1, int transId2);

    boolean openUri(Context context, String url, int requestCode);

    /**
     * Combines the transition ids with a requestCode, taking both from the two variants above.
     */
    boolean openUriWithTransition(Context context, String url, int transId1, int transId2, int requestCode);


    /**
     * 从一个Activity中获取Uri
     * @return uri
     */
    Uri getUri(Activity activity);

    /**
     * 在跳转中获取一个url参数
     * @return urlParam
     */
    String getQueryParameter(Activity activity, String key);

    /**
     * 根据链接构建Intent
     * @param currActivity 当前的Activity
     * @param url 页面链接
     * @return intent
     */
    Intent buildIntent(Context currActivity, String url);

    /**
     * 获取Fragment实例
     */
    <T> T buildFragment(String tag, String classPath, Context context);

    /**
     * 设置 WebView Alias
     */
    void setWebViewAlias(String Alias);
}
