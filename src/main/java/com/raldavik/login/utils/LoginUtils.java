/*
 * Sends login-related HTTP requests through HttpHelper and reports each outcome to a LoginCallback
 * as a message plus a code. Each method builds RequestParams that always carry kaId from
 * Constants, sends a GET or POST to an endpoint URL taken from LoginUrlProvider, and maps the
 * UICallback outcomes onto callback.loginStatus. onFailure and onError report a failure code from
 * LoginErrorCode, while onSuccess mostly passes the server's own message and code through. Methods
 * that check their inputs return before any request when a required value is empty, so in that
 * case the callback is never called.
 */
package com.raldavik.login.utils;

import android.content.Context;
import android.text.TextUtils;

import com.raldavik.login.base.responsebean.SysRes;
import com.raldavik.login.context.LoginCallback;
import com.raldavik.login.context.LoginErrorCode;
import com.raldavik.login.network.HttpHelper;
import com.raldavik.login.network.RequestParams;
import com.raldavik.login.network.UICallback;
import com.raldavik.login.provider.LoginUrlProvider;
import com.raldavik.publiclib.Constants;

import java.io.IOException;

import okhttp3.Headers;

public class LoginUtils {

  /**
   * 退出登录
   *
   * @param role     用户角色类型
   * @param callback UI 回调接口
   */
  public static void logout(Context context, String role, final LoginCallback callback) {
    // A null or empty role ends the call with no request and no callback, so a caller waiting on
    // loginStatus will not hear back.
    if (TextUtils.isEmpty(role)) {
      return;
    }
    String url = LoginUrlProvider.getLogoutUrl();
    RequestParams params = new RequestParams();
    params.add("role", role);
    params.add("kaId", Constants.getKAId());
    HttpHelper.getInstance(context).doPost(url, params, new UICallback<SysRes>() {
      @Override
      public void onStart() {
      }

      @Override
      protected void onFinish() {
      }

      @Override
      public void onFailure() {
        // A transport failure reports fixed text with the FAILURE code; nothing from the server is
        // available here.
        callback.loginStatus("退出失败", LoginErrorCode.FAILURE.getValue());
      }

      @Override
      public void onSuccess(SysRes response, Headers resultHeaders) throws IOException {
        // A null parsed body produces no callback at all, unlike the failure paths.
        if (response == null) {
          return;
        }
        // The message is fixed text, but the code is the server's responseCode, so callers must
        // check the code to learn whether logout really succeeded.
        callback.loginStatus("退出成功", response.getResponseCode());
      }

      @Override
      public void onError(okhttp3.Response response, int errorNo) {
        // The message shown is the HTTP response's status text, paired with the FAILURE code.
        callback.loginStatus(response.message(), LoginErrorCode.FAILURE.getValue());
      }
    });
  }

  /**
   * 判断是否登录
   *
   * @param callback UI 回调接口
   */
  public static void checkLoginStatus(Context context, final LoginCallback callback) {
    String url = LoginUrlProvider.getLoginStatusUrl();
    RequestParams params = new RequestParams();
    params.add("kaId", Constants.getKAId());
    HttpHelper.getInstance(context).doGet(url, params, new UICallback<SysRes>() {
      @Override
      protected void onStart() {
      }

      @Override
      public void onFailure() {
        // Transport failures use NETWORK_EXCEPTION, while HTTP errors in onError use FAILURE, so
        // callers can tell the two apart by code.
        callback.loginStatus(LoginErrorCode.NETWORK_EXCEPTION.getDesc(), LoginErrorCode.NETWORK_EXCEPTION.getValue());
      }

      @Override
      public void onError(okhttp3.Response response, int errorNo) {
        callback.loginStatus(LoginErrorCode.FAILURE.getDesc(), LoginErrorCode.FAILURE.getValue());
      }

      @Override
      public void onSuccess(SysRes response, Headers resultHeaders) throws IOException {
        // Both message and code come from the server; whether the user counts as logged in is
        // decided by the caller from that code.
        callback.loginStatus(response.getMessage(), response.getResponseCode());
      }
    });
  }

  /**
   * 获取登录用户信息
   *
   * @param callback UI 回调接口
   */
  public static void getUserInfo(Context context, final LoginCallback callback) {
    String url = LoginUrlProvider.getUserInfoUrl();
    // Uses the default user-info endpoint; the three-argument overload lets a caller target
    // another URL with the same parameters and callback handling.
    getUserInfo(context, callback, url);
  }

  public static void getUserInfo(Context context, final LoginCallback callback, String url) {
    RequestParams params = new RequestParams();
    params.add("kaId", Constants.getKAId());
    // The body is typed as String, so it reaches onSuccess unparsed rather than as a SysRes.
    HttpHelper.getInstance(context).doGet(url, params, new UICallback<String>() {
      @Override
      protected void onStart() {
      }

      @Override
      public void onFailure() {
        callback.loginStatus("用户信息获取失败", LoginErrorCode.FAILURE.getValue());
      }

      @Override
      public void onError(okhttp3.Response response, int errorNo) {
        callback.loginStatus("用户信息获取失败", LoginErrorCode.FAILURE.getValue());
      }

      @Override
      public void onSuccess(String response, Headers resultHeaders) throws IOException {
        if (response == null) {
          return;
        }
        // The raw response text is passed as the message with the SUCCESS code, leaving any
        // parsing to the callback.
        callback.loginStatus(response, LoginErrorCode.SUCCESS.getValue());
      }
    });
  }

  /**
   * 手机号码绑定到微信
   *
   * @param wxCode   微信交互码
   * @param callback UI 回调接口
   */
  public static void bindWeixin(Context context, final String wxCode, final LoginCallback callback) {
    // An empty wxCode sends nothing and never calls back.
    if (TextUtils.isEmpty(wxCode)) {
      return;
    }
    String url = LoginUrlProvider.getBindWxUrl();
    RequestParams params = new RequestParams();
    params.add("wxCode", wxCode);
    params.add("kaId", Constants.getKAId());
    // orgId is sent for the Weixin and Taobao bindings but not for the Weibo binding.
    params.add("orgId", Constants.getOidParam());
    HttpHelper.getInstance(context).doPost(url, params, new UICallback<SysRes>() {
      @Override
      protected void onStart() {
      }

      @Override
      public void onFailure() {
        callback.loginStatus("绑定失败", LoginErrorCode.FAILURE.getValue());
      }

      @Override
      public void onError(okhttp3.Response response, int errorNo) {
        callback.loginStatus("绑定失败", LoginErrorCode.FAILURE.getValue());
      }

      @Override
      public void onSuccess(SysRes response, Headers resultHeaders) throws IOException {
        // The server's message and code are forwarded unchanged, so a rejected binding shows up
        // only through the code.
        callback.loginStatus(response.getMessage(), response.getResponseCode());
      }
    });
  }

  /**
   * 手机号码绑定到微博
   *
   * @param token    微博令牌
   * @param wbUId    微博用户 ID
   * @param callback UI 回调接口
   */
  public static void bindWeibo(Context context, final String token, final String wbUId, final LoginCallback callback) {
    // Both the token and the Weibo user id are required; if either is empty, nothing is sent and
    // there is no callback.
    if (TextUtils.isEmpty(token) || TextUtils.isEmpty(wbUId)) {
      return;
    }
    String url = LoginUrlProvider.getBindWbUrl();
    RequestParams params = new RequestParams();
    params.add("accessToken", token);
    params.add("wbUId", wbUId);
    params.add("kaId", Constants.getKAId());
    HttpHelper.getInstance(context).doPost(url, params, new UICallback<SysRes>() {
      @Override
      protected void onStart() {
      }

      @Override
      public void onFailure() {
        callback.loginStatus("绑定失败", LoginErrorCode.FAILURE.getValue());
      }

      @Override
      public void onError(okhttp3.Response response, int errorNo) {
        callback.loginStatus("绑定失败", LoginErrorCode.FAILURE.getValue());
      }

      @Override
      public void onSuccess(SysRes response, Headers resultHeaders) throws IOException {
        callback.loginStatus(response.getMessage(), response.getResponseCode());
      }
    });
  }

  /**
   * 手机号码绑定到淘宝
   */
  public static void bindTaobao(Context context, final String tbCode, String userName, final LoginCallback callback) {
    // Only tbCode is checked; userName is added as tbUserNick even when it is empty.
    if (TextUtils.isEmpty(tbCode)) {
      return;
    }
    String url = LoginUrlProvider.getBindTbUrl();
    RequestParams params = new RequestParams();
    params.add("tbCode", tbCode);
    params.add("tbUserNick", userName);
    params.add("kaId", Constants.getKAId());
    params.add("orgId", Constants.getOidParam());
    HttpHelper.getInstance(context).doPost(url, params, new UICallback<SysRes>() {
      @Override
      protected void onStart() {
      }

      @Override
      public void onFailure() {
        callback.loginStatus("绑定失败", LoginErrorCode.FAILURE.getValue());
      }

      @Override
      public void onError(okhttp3.Response response, int errorNo) {
        callback.loginStatus("绑定失败", LoginErrorCode.FAILURE.getValue());
      }

      @Override
      public void onSuccess(SysRes response, Headers resultHeaders) throws IOException {
        // As with the other bindings, success and failure at the server level are told apart only
        // by the forwarded responseCode.
        callback.loginStatus(response.getMessage(), response.getResponseCode());
      }
    });
  }
}
