/* Stand-in for Alibaba Baichuan's login callback (Taobao sign-in service, not available here). */
package com.alibaba.baichuan.android.trade.callback;

public interface AlibcLoginCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
