/*
 * Builds the server endpoint URLs for login, logout, auth codes, user info and account binding,
 * each by appending a fixed path to a prefix from UrlProvider. Login and password-reset URLs first
 * look in the runtime config held by the IConfig module and take a whole URL from it when present,
 * falling back to a path on the HTTPS prefix otherwise. Every other endpoint uses the plain prefix
 * from getUrlPrefix.
 */
package com.raldavik.login.provider;

import android.content.Context;
import android.text.TextUtils;

import com.raldavik.runtime.IConfig;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.bean.config.ConfigJsonInfo;
import com.raldavik.sjlh.common.base.UrlProvider;

public class LoginUrlProvider {


    public static String getWXPassport() {
        return UrlProvider.getUrlPrefix() + "member/ka/wxAppPassport.do";
    }

    public static String getWBAppLogin() {
        return UrlProvider.getUrlPrefix() + "member/ka/wbAppLogin.do";
    }

    public static String getTBAppLogin() {
        return UrlProvider.getUrlPrefix() + "member/ka/tbAppLoginV1.do";
    }

    /**
     * Resolution order is the config entry "login_port" if non-empty, else the HTTPS prefix plus
     * "member/ka/login.do". For example, a config with no URL map and a config whose "login_port"
     * is empty both yield that same fallback. The Context parameter is not read.
     */
    public static String getLoginUrl(Context context) {
        IConfig module = ModuleManager.getModule(IConfig.class);
        ConfigJsonInfo config = module.getConfig();
        if(config == null || config.getConfigUrl() == null){
            return UrlProvider.getHttpsUrlPrefix() + "member/ka/login.do";
        }
        // The configured value is returned as-is as the full URL, with no prefix added to it.
        String loginPort = config.getConfigUrl().get("login_port");
        if(TextUtils.isEmpty(loginPort)){
            loginPort = UrlProvider.getHttpsUrlPrefix() + "member/ka/login.do";
        }
        return loginPort;
    }

    public static String getLogoutUrl() {
        return UrlProvider.getUrlPrefix() + "member/ka/logout.do";
    }

    public static String getAuthCodeUrlHost() {
        return UrlProvider.getUrlPrefix() + "member/ka/sendAuthCodeV1.do";
    }

    /**
     * Same lookup as getLoginUrl but with the "reset_pwd_port" key and the resetBuyerPWD.do
     * fallback path on the HTTPS prefix.
     */
    public static String getRestPwdUrl(Context context) {
        IConfig module = ModuleManager.getModule(IConfig.class);
        ConfigJsonInfo config = module.getConfig();
        if(config == null || config.getConfigUrl() == null){
            return UrlProvider.getHttpsUrlPrefix() + "member/ka/resetBuyerPWD.do";
        }
        String resetPwdPort = config.getConfigUrl().get("reset_pwd_port");
        if(TextUtils.isEmpty(resetPwdPort)){
            resetPwdPort = UrlProvider.getHttpsUrlPrefix() + "member/ka/resetBuyerPWD.do";
        }
        return resetPwdPort;
    }

    public static String getLoginStatusUrl() {
        return UrlProvider.getUrlPrefix() + "member/ka/getLoginStatus.do";
    }
    public static String getUserInfoUrl() {
        return UrlProvider.getUrlPrefix() + "member/ka/getUserInfo.do";
    }

    /**
     * Same prefix as getUserInfoUrl, but a different path.
     */
    public static String getUserInfoUrlV2() {
        return UrlProvider.getUrlPrefix() + "member/ka/getEncUserInfo.do";
    }

    public static String getBindWxUrl() {
        return UrlProvider.getUrlPrefix() + "member/ka/bindWX.do";
    }

    public static String getBindWbUrl() {
        return UrlProvider.getUrlPrefix() + "member/ka/bindWB.do";
    }

    public static String getBindTbUrl() {
        return UrlProvider.getUrlPrefix() + "member/ka/bindTBV1.do";
    }
}
