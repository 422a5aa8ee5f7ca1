/* Stand-in for the Huawei push channel of Alibaba Cloud Push: no channel, nothing registered. */
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class HuaWeiRegister {

    public static void register(Context context) {
    }
}
