package com.raldavik.runtime;

import android.content.Context;

/**
 * Login state queries and actions. Each reason string tells why the call was made.
 */
public interface ILogin {

    boolean getIsLogin(Context context);

    void getUserInfo();

    void logOut(String reason);

    void checkLoginStatus(String reason);
}
