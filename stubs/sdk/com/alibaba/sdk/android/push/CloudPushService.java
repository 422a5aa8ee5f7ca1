/* Stand-in for Alibaba Cloud Push (a push service, not available here): it keeps the bound account and delivers nothing. */
package com.alibaba.sdk.android.push;

import android.content.Context;

public class CloudPushService {
    private String account;

    public void register(Context context, CommonCallback callback) {
        // Answers success at once with a fixed text and never contacts any server.
        callback.onSuccess("registered");
    }

    public void bindAccount(String account, CommonCallback callback) {
        this.account = account;
        callback.onSuccess(account);
    }

    public void unbindAccount(CommonCallback callback) {
        String old = account;
        account = null;
        callback.onSuccess(old);
    }
}
