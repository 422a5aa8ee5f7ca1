/*
 * Supplies the route of the password-login page from UrlProvider as its target.
 */
package com.raldavik.login.context;

import com.raldavik.sjlh.common.base.UrlProvider;

/**
 * 获得密码登录的页面
 */
public class GetByPwd extends GetActivity {
    @Override
    public String getTargetActivityName() {
        return UrlProvider.URI_LOGIN_BY_PWD;
    }
}
