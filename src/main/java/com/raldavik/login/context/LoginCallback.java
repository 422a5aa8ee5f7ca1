package com.raldavik.login.context;

public interface LoginCallback {

    /**
     * status is compared with LoginErrorCode values; obj is shown to the user as toast text.
     */
    void loginStatus(String obj, int status);
}
