/*
 * Records click analytics through AppTraceTool, keyed by spm identifier constants, and supplies
 * referrer strings that go with those events. The one-argument onClickEvent forwards the spm
 * directly. The other two overloads build a string map of spm, Id, Referrer and an optional
 * actType, serialize it with fastjson's JSONObject.toJSONString, and send the JSON as the click
 * value. The referrer getters mostly delegate to UrlProvider; two return fixed strings instead.
 */
package com.raldavik.login.utils;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.sjlh.common.base.UrlProvider;

import java.util.HashMap;
import java.util.Map;

public class StatistcsUtils {
  /**
   * Each spm constant is a dot-separated path of four segments prefixed a_, b_, c_ and d_; callers
   * pass one as the spm argument of onClickEvent.
   */
  public static final String BYPWD_ON_CAPTCHA = "a_lianhuajingxuan.b_login.c_loginStyle.d_pwd";

  public static final String COMMIT_ON_PWD = "a_lianhuajingxuan.b_login_pwd.c_login.d_1";

  public static final String COMMIT_ON_CAPTCHA = "a_lianhuajingxuan.b_login.c_login.d_2";

  public static final String BYWX_ON_CAPTCHA = "a_lianhuajingxuan.b_login.c_loginStyle.d_wechat";

  public static final String BYTB_ON_CAPTCHA = "a_lianhuajingxuan.b_login.c_loginStyle.d_taobao";

  public static final String BYWB_ON_CAPTCHA = "a_lianhuajingxuan.b_login.c_other.d_3";

  public static final String SENDCAPTCHA_ON_CAPTCHA = "a_lianhuajingxuan.b_login.c_input.d_send";

  public static final String SENDVOICE_ON_CAPTCHA = "a_lianhuajingxuan.b_login.c_input.d_voice";

  public static final String COMMIT_ON_TAOBAO_AUTH = "a_lianhuajingxuan.b_login_taobao.c_shouquan.d_0";

  public static final String COMMIT_ON_TAOBAO_BIND = "a_lianhuajingxuan.b_login_taobao_bd.c_1.d_0";

  public static final String SENDCAPTCHA_ON_TAOBAO_BIND = "a_lianhuajingxuan.b_login_taobao_bd.c_0.d_0";

  public static final String SENDVOICE_ON_TAOBAO_BIND = "a_lianhuajingxuan.b_login_taobao_bd.c_2.d_0";

  public static final String COMMIT_ON_WX_BIND = "a_lianhuajingxuan.b_login_binding.c_login.d_2";

  public static final String SENDCAPTCHA_ON_WX_BIND = "a_lianhuajingxuan.b_login_binding.c_login.d_0";

  public static final String SENDVOICE_ON_WX_BIND = "a_lianhuajingxuan.b_login_binding.c_login.d_1";

  public static final String COMMIT_ON_SINA_AUTH = "a_lianhuajingxuan.b_login_xinlang.c_shouquan.d_0";

  public static final String COMMIT_ON_SINA_BIND = "a_lianhuajingxuan.b_login_xinlang_bd.c_1.d_0";

  public static final String SENDCAPTCHA_ON_SINA_BIND = "a_lianhuajingxuan.b_login_xinlang_bd.c_0.d_0";

  public static final String SENDVOICE_ON_SINA_BIND = "a_lianhuajingxuan.b_login_xinlang_bd.c_2.d_0";

  public static final String RESETPWD_ON_PWD = "a_lianhuajingxuan.b_pwdLogin.c_0.d_fogetPwd";

  public static final String COMMIT_ON_RESET = "a_lianhuajingxuan.b_login_reset.c_login.d_2";

  public static final String SENDCAPTCHA_ON_RESET = "a_lianhuajingxuan.b_login_reset.c_login.d_0";

  public static final String SENDVOICE_ON_RESET = "a_lianhuajingxuan.b_login_reset.c_login.d_1";

  public static final String COMMIT_ON_MODIFY_PWD = "a_lianhuajingxuan.b_login_changePwd.c_login_changePwd.d_2";

  public static final String SENDCAPTCHA_ON_MODIFY_PWD = "a_lianhuajingxuan.b_resetPwd.c_0.d_send";

  public static final String SENDVOICE_ON_MODIFY_PWD = "a_lianhuajingxuan.b_resetPwd.c_0.d_voice";

  /**
   * Sends only the spm, with no referrer or position data.
   */
  public static void onClickEvent(String spm) {
    AppTraceTool.traceClickSpm(spm);
  }

  /**
   * The Id is fixed at "00" here, whereas the five-argument overload takes it from position.
   */
  public static void onClickEvent(Context context, String spm, String refer) {
    Map<String, String> map = new HashMap<>();
    map.put("spm", spm);
    map.put("Id", "00");
    map.put("Referrer", refer);
    AppTraceTool.traceClickValue(JSONObject.toJSONString(map));
  }

  public static void onClickEvent(Context context, String spm, String refer, String position, String actType) {
    Map<String, String> map = new HashMap<>();
    map.put("spm", spm);
    map.put("Id", position);
    map.put("Referrer", refer);
    // actType is left out of the map entirely when null, while spm, Id and Referrer are always
    // put.
    if (actType != null) {
      map.put("actType", actType);
    }

    AppTraceTool.traceClickValue(JSONObject.toJSONString(map));
  }

  /**
   * The captcha-login referrer is the login page URL itself.
   */
  public static String getLoginByCaptchaReferrer() {
    return UrlProvider.getLoginPage();
  }

  public static String getLoginByPwdReferrer() {
    return UrlProvider.getLoginByPwdReferrer();
  }

  public static String getResetPwdReferrer() {
    return UrlProvider.getResetPwdReferrer();
  }

  /**
   * The modify-password referrer comes from the reset-password page getter, not from
   * getResetPwdReferrer, so the two referrers can differ.
   */
  public static String getModifyPwdReferrer() {
    return UrlProvider.getResetPwdPage();
  }

  public static String getWxAuthReferrer() {
    return UrlProvider.getWxAuthReferrer();
  }

  public static String getWxBindMobileReferrer() {
    return UrlProvider.getWxBindMobileReferrer();
  }

  public static String getTaobaoAuthUrl() {
    return UrlProvider.getTaobaoAuthUrl();
  }

  public static String getTaobaoBindMobileUrl() {
    return UrlProvider.getTaobaoBindMobileUrl();
  }

  /**
   * Returns a fixed string rather than a UrlProvider value, so changes to UrlProvider do not
   * affect it.
   */
  public static String getSinaBindMobileUrl() {
    return "daguanjia://www.app.example/xlbinding_mobile";
  }

  /**
   * Also a fixed string like the Sina binding referrer, independent of UrlProvider.
   */
  public static String getWbAuthUrl() {
    return "daguanjia://www.app.example/xl_authorization";
  }
}
