package com.raldavik.login.context;

public interface LoginCallback {

    /**
     * status is compared with LoginErrorCode values; message is shown to the user as toast text.
     */
    void loginStatus(String message, int status);
}
