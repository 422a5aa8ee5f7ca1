/* Stand-in for Alibaba auth's logout callback (Taobao sign-in service, not available here). */
package com.ali.auth.third.login.callback;

public interface LogoutCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
