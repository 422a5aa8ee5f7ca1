/*
 * Holds the api gateway's key, secret and version constants, plus an md5 helper that returns
 * DigestUtils' hex digest.
 */
package com.raldavik.sdgapi.util;

import com.raldavik.utils.DigestUtils;

public class SDGApiUtil {
    /**
     * Keys of the api gateway: settings of the build, placeholders here.
     */
    public static final String APISDKKEY = "YOUR_API_KEY";
    public static final String APISDKSECERT = "YOUR_API_SECRET";
    public static final String APISDKVERSION = "1.0";

    public static String md5(String value) {
        return DigestUtils.md5ToHex(value);
    }
}
