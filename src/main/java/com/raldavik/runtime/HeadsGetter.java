/*
 * Assembles request headers. Device identity and location come from DeviceInfo when an instance is
 * available, and sn and ak come from Safe when a URL is given. A null URL yields device headers
 * only, so the map may be empty.
 */
package com.raldavik.runtime;

import android.content.Context;

import com.raldavik.runtime.device.DeviceInfo;
import com.raldavik.security.Safe;

import java.util.HashMap;
import java.util.Map;

public class HeadsGetter {

    public static Map<String, String> getHeaders(Context context, String url) {
        Context appContext = context.getApplicationContext();
        Map<String, String> headerMap = new HashMap<>();

        DeviceInfo deviceInfo = DeviceInfo.instance(context);
        if (deviceInfo != null) {
            headerMap.put("User-Agent", deviceInfo.getUserAgent());
            headerMap.put("udid", deviceInfo.getUDID());
            headerMap.put("lat", deviceInfo.getLat());
            headerMap.put("lng", deviceInfo.getLng());
            headerMap.put("mac", deviceInfo.getMac());
        }

        if (url != null) {
            int index = url.indexOf("?");
            String ak = Safe.getInstance().getPublicKey(appContext);
            if (ak == null) {
                ak = "";
            }

            if (index != -1) {
                headerMap.put("sn", Safe.getInstance().getParamSN(appContext, url.substring(index + 1)));
                headerMap.put("ak", ak);
            } else {
                headerMap.put("sn", Safe.getInstance().getParamSN(appContext, null));
                headerMap.put("ak", ak);
            }
        }
        return headerMap;
    }
}
