/*
 * Two static bridge methods: setData stores the value under the key in FormdataOperation's shared
 * map and answers "true", while getString returns its key argument unchanged.
 */
package com.raldavik.sjlh.app.main.module.safejsinterface;

import com.tencent.smtt.sdk.WebView;

public class HostJsScope {

    /**
     * 保存表单数据
     */
    public static String setData(WebView view,String key, String data) {
        FormdataOperation.set(key,data);
        return "true";
    }

    /**
     * 原样返回传入的字符串
     */
    public static String getString(WebView view,String key) {
        return key;
    }
}
