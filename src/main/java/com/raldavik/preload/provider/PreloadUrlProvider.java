/*
 * Builds download URLs for preload packages and patches. Each base URL comes from a static method
 * on the class named by the app package plus ".provider.ModuleUrl", called through reflection with
 * the current build type string. getPreloadUrl then appends the file name to the chosen base.
 */
package com.raldavik.preload.provider;

import android.content.Context;

import com.raldavik.utils.BuildConfigUtils;
import com.raldavik.utils.ReflectUtils;

public class PreloadUrlProvider {

    private static final String PREFIX_CLASS_NAME = ".provider.ModuleUrl";
    private static final String PREFIX_WEB_PACKAGE_URL_METHOD = "getWebResourcePackageUrl";
    private static final String PREFIX_WEB_PATCH_URL_METHOD = "getWebResourcePatchUrl";

    private static String getConfigUrlReflectClass(Context context) {
        return BuildConfigUtils.getPackageName() + PREFIX_CLASS_NAME;
    }

    public static String getWebResourcePackageUrl(Context context) {
        String buildType = BuildConfigUtils.getBuildType();
        Object response = ReflectUtils.getStaticMethod(getConfigUrlReflectClass(context), PREFIX_WEB_PACKAGE_URL_METHOD,
                new Class[]{String.class}, new String[]{buildType});

        // A null or non-String result counts as a reflection failure and is thrown as a
        // RuntimeException, which aborts the caller before any request is built.
        if (response instanceof String && response != null) {
            return (String) response;
        } else {
            throw new RuntimeException("ConfigUrlProvider getWebViewConfigUrl reflect error!");
        }
    }

    public static String getWebResourcePatchUrl(Context context) {
        String buildType = BuildConfigUtils.getBuildType();
        Object response = ReflectUtils.getStaticMethod(getConfigUrlReflectClass(context), PREFIX_WEB_PATCH_URL_METHOD,
                new Class[]{String.class}, new String[]{buildType});

        if (response instanceof String && response != null) {
            return (String) response;
        } else {
            throw new RuntimeException("ConfigUrlProvider getWebViewConfigMD5Url reflect error!");
        }
    }

    public static String getPreloadUrl(Context context, String fileName) {
        // A hyphen marks a patch name: "b2-a1.patch" gets the patch base and "b2.zip" the package
        // base. So md5 values passed to preLoad must not contain "-" for full names to reach the
        // package base.
        if (fileName.contains("-")) {
            return PreloadUrlProvider.getWebResourcePatchUrl(context) + fileName;
        } else {
            return PreloadUrlProvider.getWebResourcePackageUrl(context) + fileName;
        }
    }
}
