/* Stand-in for Alibaba Baichuan's trade SDK (Taobao sign-in/trade service, not available here): init always fails. */
package com.alibaba.baichuan.android.trade;

import android.content.Context;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {
    public static final int NOT_AVAILABLE = -1;

    public static void asyncInit(Context context, AlibcTradeInitCallback callback) {
        // Fails at once, before asyncInit returns, where the SDK answers later.
        callback.onFailure(NOT_AVAILABLE, "Baichuan SDK is not available");
    }
}
