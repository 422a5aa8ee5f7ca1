/*
 * Resolves three endpoint URLs at run time by reflection. Each getter calls a static method,
 * chosen by a fixed name, on the class named by the build's package name plus
 * ".provider.ModuleUrl", and passes the build type string. A getter returns the result only when
 * it is a String; any other result, including null, ends in a RuntimeException, which stops the
 * caller.
 */
package com.raldavik.configv2.provider;

import android.content.Context;

import com.raldavik.utils.BuildConfigUtils;
import com.raldavik.utils.ReflectUtils;

public class ConfigUrlProvider {
    private static final String PREFIX_CLASS_NAME = ".provider.ModuleUrl";
    private static final String PREFIX_WEB_CONFIG_URL_METHOD = "getWebViewConfigUrl";
    private static final String PREFIX_WEB_CONFIG_MD5_URL_METHOD = "getWebViewConfigMD5Url";
    private static final String PREFIX_SERVER_TIME_URL_METHOD = "getServerTimeUrl";
    private static String getConfigUrlReflectClass(Context context) {
        // Example: with a package name of com.example.app, the class looked up is
        // com.example.app.provider.ModuleUrl.
        return  BuildConfigUtils.getPackageName() + PREFIX_CLASS_NAME;
    }

    public static String getWebViewConfigUrl(Context context) {
        String buildType = BuildConfigUtils.getBuildType();
        // The build type is passed as the only argument, so the target method must take a single
        // String.
        Object response = ReflectUtils.getStaticMethod(getConfigUrlReflectClass(context),getWebConfigUrlReflectMethod(), new Class[]{String.class}, new String[]{buildType});
        if (response instanceof String && response != null) {
            return (String) response;
        } else {
            throw new RuntimeException("ConfigUrlProvider getWebViewConfigUrl reflect error!");
        }
    }

    public static String getWebViewConfigMD5Url(Context context) {
        String buildType = BuildConfigUtils.getBuildType();
        Object response = ReflectUtils.getStaticMethod(getConfigUrlReflectClass(context), getWebConfigMd5UrlReflectMethod(),new Class[]{String.class}, new String[]{buildType});
        if (response instanceof String && response != null) {
            return (String) response;
        } else {
            throw new RuntimeException("ConfigUrlProvider getWebViewConfigMD5Url reflect error!");
        }
    }

    public static String getServerTimeUrl(Context context) {
        String buildType = BuildConfigUtils.getBuildType();
        // Unlike the two getters above, this one takes the method name straight from the constant
        // rather than from a helper.
        Object response = ReflectUtils.getStaticMethod(getConfigUrlReflectClass(context), PREFIX_SERVER_TIME_URL_METHOD, new Class[]{String.class}, new String[]{buildType});
        if (response instanceof String && response != null) {
            return (String) response;
        } else {
            throw new RuntimeException("ConfigUrlProvider getWebViewConfigMD5Url reflect error!");
        }
    }

    private static String getWebConfigMd5UrlReflectMethod() {
        return PREFIX_WEB_CONFIG_MD5_URL_METHOD;
    }

    private static String getWebConfigUrlReflectMethod() {
        return PREFIX_WEB_CONFIG_URL_METHOD;
    }

}
