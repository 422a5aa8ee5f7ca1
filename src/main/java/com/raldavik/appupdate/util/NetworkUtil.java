/*
 * Builds update-check URLs from an app version, a device id and an OS name and version, and can
 * send the request through RequestManager. An updateType of 0 selects one endpoint path with
 * camel-case query keys; any other value selects a second path with all-lowercase keys. Relative
 * paths get an environment base chosen from the build configuration, while absolute URLs pass
 * through unchanged.
 */
package com.raldavik.appupdate.util;

import android.app.Activity;

import com.raldavik.appupdate.net.OnResponseListener;
import com.raldavik.appupdate.net.RequestManager;
import com.raldavik.utils.BuildConfigUtils;

public class NetworkUtil {

    /**
     * 版本更新
     *
     * @param versionCode
     * @param udid
     * @param listener
     */
    public static void update(Activity activity, int updateType, String versionCode, String udid, String system, String systemVersion, OnResponseListener listener) {
        String params = updateType == 0 ? "content/upgrade.jsonp"
                + "?appVersion=" + versionCode + "&udid=" + udid + "&os=" + system + "&osVersion=" + systemVersion : "version/app/update.jsonp"
                + "?appversion=" + versionCode + "&udid=" + udid + "&os=" + system + "&osversion=" + systemVersion;
        // The reply is parsed and delivered on the activity's UI thread, and logging is turned on
        // under the tag "nyb".
        new RequestManager(activity, getFullUrl(params), listener).setResponseRunUI(activity).oPenLog("nyb").connect();
    }

    public static String getCheckUpdateUrl(int updateType, String versionCode, String udid, String system, String systemVersion) {
        // Same query as in update; for example updateType 0 uses keys appVersion and osVersion,
        // while updateType 1 uses appversion and osversion on the other path.
        String params = updateType == 0 ? "content/upgrade.jsonp"
                + "?appVersion=" + versionCode + "&udid=" + udid + "&os=" + system + "&osVersion=" + systemVersion : "version/app/update.jsonp"
                + "?appversion=" + versionCode + "&udid=" + udid + "&os=" + system + "&osversion=" + systemVersion;
        return getFullUrl(params);
    }

    public static String getFullUrl(String url) {
        if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
            url = getUrlPrefix() + url;
        }
        return url;
    }

    public static String getUrlPrefix() {
        // The online build is checked first, then the gray build, and every other build falls back
        // to the daily base.
        if (BuildConfigUtils.isOnline()) {
            return "https://www.appservice.example/";
        } else if (BuildConfigUtils.isGray()) {
            return "https://gray.appservice.example/";
        } else {
            return "https://daily.appservice.example/";
        }
    }

}
