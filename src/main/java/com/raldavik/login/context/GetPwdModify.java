/*
 * Builds the password-setting screen URI with the stored mobile appended as "?mobile=" plus its
 * value, which is not URL-encoded; a null mobile appends the text "null".
 */
package com.raldavik.login.context;

import com.raldavik.sjlh.common.base.UrlProvider;

/**
 * 获得密码设置页面
 */

public class GetPwdModify extends GetActivity {
    private String mobile;
    public GetPwdModify(String mobile) {
        this.mobile = mobile;
    }
    @Override
    public String getTargetActivityName() {
        return UrlProvider.URI_LOGIN_PWD_MODIFY + "?mobile=" + mobile;
    }
}
