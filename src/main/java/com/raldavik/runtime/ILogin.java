package com.raldavik.runtime;

import android.content.Context;

/**
 * Login state queries and actions. In most outcomes callId is handed back as the message of the
 * "logout_msg" or "check_login_status" action that reports the result.
 */
public interface ILogin {

    boolean getIsLogin(Context context);

    void getUserInfo();

    void logOut(String callId);

    void checkLoginStatus(String callId);
}
