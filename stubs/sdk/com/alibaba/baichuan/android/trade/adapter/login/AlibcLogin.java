/* Stand-in for Alibaba Baichuan's Taobao login (sign-in service, not available here): login always fails, no session. */
package com.alibaba.baichuan.android.trade.adapter.login;

import android.app.Activity;

import com.ali.auth.third.login.callback.LogoutCallback;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;

public class AlibcLogin {
    /** A signed-in Taobao user. */
    public static class Session {
        public String openId;
        public String nick;
        public String avatarUrl;
    }

    private static final AlibcLogin INSTANCE = new AlibcLogin();

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    public void showLogin(Activity activity, AlibcLoginCallback callback) {
        callback.onFailure(AlibcTradeSDK.NOT_AVAILABLE, "Taobao login is not available");
    }

    public Session getSession() {
        return null;
    }

    public void logout(Activity activity, LogoutCallback callback) {
        callback.onSuccess();
    }
}
