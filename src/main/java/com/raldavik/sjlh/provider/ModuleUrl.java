/*
 * Picks environment-specific URLs from a build-type string. isOnline matches "release",
 * "onlineDev" and "beta", isGray matches "gray", and every other value, including "daily", "debug"
 * and null, falls through to the daily URLs. Each getter returns a fixed string for the
 * environment it finds, and getBundleConfigUrl fills in a bundle name. isDaily and isDebug are
 * exact-match checks that no URL getter here calls.
 */
package com.raldavik.sjlh.provider;

import android.text.TextUtils;

public class ModuleUrl {

    /**
     * Web view configuration file; online builds read it from the CDN host, gray and daily builds
     * from the resources host.
     */
    public static String getWebViewConfigUrl(String buildType) {
        if (isOnline(buildType)) {
            return "http://cdn.shop.example/appconfig/online/market_v2-android-config.json";
        } else if (isGray(buildType)) {
            return "http://resources.shop.example/appconfig/gray/market_v2-android-config.json";
        } else {
            return "http://resources.shop.example/appconfig/daily/market_v2-android-config.json";
        }
    }

    /**
     * Companion of getWebViewConfigUrl, with the same branches, pointing at that config's MD5
     * file.
     */
    public static String getWebViewConfigMD5Url(String buildType) {
        if (isOnline(buildType)) {
            return "http://cdn.shop.example/appconfig/online/market_v2-android-config-md5.json";
        } else if (isGray(buildType)) {
            return "http://resources.shop.example/appconfig/gray/market_v2-android-config-md5.json";
        } else {
            return "http://resources.shop.example/appconfig/daily/market_v2-android-config-md5.json";
        }
    }

    /**
     * Base directory with a trailing slash, so a package file name can be appended directly.
     */
    public static String getWebResourcePackageUrl(String buildType) {
        if (isOnline(buildType)) {
            return "http://cdn.shop.example/appresource/online/market-h5-package/v2/";
        } else if (isGray(buildType)) {
            return "http://resources.shop.example/appresource/gray/market-h5-package/v2/";
        } else {
            return "http://resources.shop.example/appresource/daily/market-h5-package/v2/";
        }
    }

    /**
     * Same layout as getWebResourcePackageUrl, but for patch files.
     */
    public static String getWebResourcePatchUrl(String buildType) {
        if (isOnline(buildType)) {
            return "http://cdn.shop.example/appresource/online/market-h5-package-patch/v2/";
        } else if (isGray(buildType)) {
            return "http://resources.shop.example/appresource/gray/market-h5-package-patch/v2/";
        } else {
            return "http://resources.shop.example/appresource/daily/market-h5-package-patch/v2/";
        }
    }

    /**
     * bundleName goes into %s as given; a null name yields "null-config.json" because
     * String.format prints null as "null".
     */
    public static String getBundleConfigUrl(String buildType, String bundleName) {
        if (isOnline(buildType)) {
            return String.format("http://cdn.shop.example/appbundle/online/market-android-bundle/%s-config.json", bundleName);
        } else if (isGray(buildType)) {
            return String.format("http://resources.shop.example/appbundle/gray/market-android-bundle/%s-config.json", bundleName);
        } else {
            return String.format("http://resources.shop.example/appbundle/daily/market-android-bundle/%s-config.json", bundleName);
        }
    }

    /**
     * TextUtils.equals accepts null without throwing, so a null build type is neither online nor
     * gray.
     */
    public static boolean isOnline(String buildType) {
        return TextUtils.equals("release", buildType) || TextUtils.equals("onlineDev", buildType) || TextUtils.equals("beta", buildType);
    }

    public static boolean isGray(String buildType) {
        return TextUtils.equals("gray", buildType);
    }

    public static boolean isDaily(String buildType) {
        return TextUtils.equals("daily", buildType);
    }

    public static boolean isDebug(String buildType) {
        return TextUtils.equals("debug", buildType);
    }

    /**
     * The trailing slash lets callers append a path with no separator, as getServerTimeUrl does.
     */
    public static String getUrlPrefix(String buildType) {
        if (isOnline(buildType)) {
            return "http://www.shop.example/";
        } else if (isGray(buildType)) {
            return "http://gray.shop.example/";
        } else {
            return "http://daily.shop.example/";
        }
    }

    /**
     * For example, "gray" yields the gray prefix followed by "getServTime".
     */
    public static String getServerTimeUrl(String buildType) {
        return getUrlPrefix(buildType) + "getServTime";
    }

    /**
     * Takes no build type and returns the same URL in every environment.
     */
    public static String getRNConfigUrl() {
        return "http://rn.shop.example/butler/daily/butler-android-1.3.0.json";
    }
}
