/*
 * The same two static methods without a WebView parameter and marked @JavascriptInterface: setData
 * stores into FormdataOperation's shared map and answers "true", and getString echoes its
 * argument.
 */
package com.raldavik.sjlh.app.main.module.safejsinterface;

import android.webkit.JavascriptInterface;

//可以使用这里定义的暴露接口
public class HostJsScope_save {

    /**
     * 保存表单数据
     */
    @JavascriptInterface
    public static String setData(String key, String data) {
        FormdataOperation.set(key,data);
        return "true";
    }

    /**
     * 原样返回传入的字符串
     */
    @JavascriptInterface
    public static String getString(String key) {
        return key;
    }
}
