/* Stand-in for Alibaba Baichuan's init callback (Taobao sign-in/trade service, not available here). */
package com.alibaba.baichuan.android.trade.callback;

public interface AlibcTradeInitCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
