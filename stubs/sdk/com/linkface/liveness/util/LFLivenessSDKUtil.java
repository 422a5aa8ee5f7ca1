package com.linkface.liveness.util;

import android.content.Context;

/**
 * Stand-in for the LinkFace liveness SDK (vendor code not available). Its licence check always
 * refuses: this build holds no LinkFace licence.
 */
public class LFLivenessSDKUtil {

    public static final String LICENSE_INVALID = "授权无效";

    public static boolean checkLicenseValid(Context context) {
        return false;
    }
}
