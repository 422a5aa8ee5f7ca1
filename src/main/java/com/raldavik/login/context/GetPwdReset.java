/*
 * Returns the router URI of the password-reset screen with no parameters.
 */
package com.raldavik.login.context;

import com.raldavik.sjlh.common.base.UrlProvider;

/**
 * 获得密码重置页面
 */

public class GetPwdReset extends GetActivity {
    @Override
    public String getTargetActivityName() {
        return UrlProvider.URI_LOGIN_PWD_RESET;
    }
}
