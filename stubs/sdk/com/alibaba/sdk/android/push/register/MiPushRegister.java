/* Stand-in for the Xiaomi push channel of Alibaba Cloud Push: no channel, nothing registered. */
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class MiPushRegister {

    public static void register(Context context, String appId, String appKey) {
    }
}
