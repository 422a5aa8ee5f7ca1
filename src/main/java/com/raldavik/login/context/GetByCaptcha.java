/*
 * Returns the router URI of the captcha-login screen with no parameters.
 */
package com.raldavik.login.context;

import com.raldavik.sjlh.common.base.UrlProvider;

/**
 * 获得验证码登录的页面
 */
public class GetByCaptcha extends GetActivity {
    @Override
    public String getTargetActivityName() {
        return UrlProvider.URI_LOGIN_BY_CAPTCHA;
    }
}
