/*
 * Returns the router URI of the mobile-binding screen with no parameters.
 */
package com.raldavik.login.context;

import com.raldavik.sjlh.common.base.UrlProvider;

/**
 * 获得手机绑定页面
 */
public class GetBindMobile extends GetActivity {
    @Override
    public String getTargetActivityName() {
        return UrlProvider.URI_LOGIN_BIND_MOBILE;
    }
}
