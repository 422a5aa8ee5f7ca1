/*
 * Implements the three model calls as HTTP POSTs through HttpHelper.getInstance, each building
 * RequestParams from its arguments, the landmark id and the device's push tokens. Each response
 * arrives as a SysRes; a code equal to LoginErrorCode.SUCCESS is turned back into a JSON string
 * with fastjson and passed to onSuccess, anything else goes to onError. Transport failures and
 * HTTP errors map to fixed network- and system-exception descriptions. Only commit relays onStart
 * and onFinish to the caller.
 */
package com.raldavik.login.mbycaptcha.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.raldavik.login.base.responsebean.SysRes;
import com.raldavik.login.context.DeviceInfo;
import com.raldavik.login.context.LoginErrorCode;
import com.raldavik.login.network.HttpHelper;
import com.raldavik.login.network.RequestParams;
import com.raldavik.login.network.UICallback;
import com.raldavik.login.provider.GlobalProvider;
import com.raldavik.login.provider.LoginUrlProvider;
import com.raldavik.publiclib.Constants;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Response;

public class ByCaptchaMoImpl extends ByCaptchaMo {

    @Override
    public void commit(Context ctx,String mobile, String verifyCode,
                       DeviceInfo deviceInfo,final OnMoFinishCallback onMoFinishCallback) {
        // The endpoint is resolved from the context here, while the WX and TB calls use fixed
        // provider getters.
        String captchaLoginUrl = LoginUrlProvider.getLoginUrl(ctx);
        RequestParams params = new RequestParams();
        params.add("kaId", Constants.getKAId());
        params.add("mobile", mobile);
        params.add("code", verifyCode);

        // The landmark id and push-token block recurs in all three requests; commit also sends
        // role, while the WX and TB calls send orgId instead.
        params.add("landmarkId", GlobalProvider.getLandmarkId(ctx));
        params.add("role", deviceInfo.getRole());
        params.add("iosToken", deviceInfo.getIosToken());
        params.add("getuiToken", deviceInfo.getGetuiToken());
        params.add("umengToken", deviceInfo.getUmengToken());
        params.add("mipushToken", deviceInfo.getMipushToken());
        params.add("password", "");

        HttpHelper http = HttpHelper.getInstance(ctx);
        http.doPost(captchaLoginUrl, params, new UICallback<SysRes>() {

            @Override
            public void onStart() {
                // Start and finish are forwarded as-is, so the caller sees both around the success
                // or error result.
                onMoFinishCallback.onStart();
            }

            @Override
            public void onFailure() {
                // onFailure carries no detail, so a fixed network-exception description is
                // reported.
                onMoFinishCallback.onError(LoginErrorCode.NETWORK_EXCEPTION.getDesc());
            }

            @Override
            public void onSuccess(SysRes responseBeen, Headers headers) throws IOException {
                // A null body ends the callback without calling either onSuccess or onError.
                if (responseBeen == null) {
                    return;
                }
                int rspCode = responseBeen.getResponseCode();
                // A matching code counts as success; any other code sends the server's message
                // text to onError.
                if (LoginErrorCode.SUCCESS.getValue() == rspCode) {
                    String json = null;
                    try {
                        json = JSON.toJSONString(responseBeen);
                    } catch (Exception e) {
                        // If serialization throws, the stack trace is printed and onSuccess still
                        // runs with a null string, so the receiver must accept null.
                        e.printStackTrace();
                    }
                    // The second argument is null in all three success paths.
                    onMoFinishCallback.onSuccess(json,null);
                } else {
                    onMoFinishCallback.onError(responseBeen.getMessage());
                }
            }

            @Override
            public void onError(Response response, int code) {
                // The response and status code are ignored; a fixed system-exception description
                // is reported.
                onMoFinishCallback.onError(LoginErrorCode.SYSTEM_EXCEPTION.getDesc());
            }

            @Override
            protected void onFinish() {
                onMoFinishCallback.onFinish();
            }
        });

    }

    @Override
    public void checkWXState(Context ctx, String wxCode,
                             DeviceInfo deviceInfo,final OnMoFinishCallback onMoFinishCallback) {
        RequestParams params = new RequestParams();
        params.add("wxCode", wxCode);

        params.add("landmarkId", GlobalProvider.getLandmarkId(ctx));
        params.add("iosToken", deviceInfo.getIosToken());
        params.add("getuiToken", deviceInfo.getGetuiToken());
        params.add("umengToken", deviceInfo.getUmengToken());
        params.add("mipushToken", deviceInfo.getMipushToken());
        params.add("orgId", Constants.getOidParam());

        HttpHelper http = HttpHelper.getInstance(ctx);
        http.doPost(LoginUrlProvider.getWXPassport(), params, new UICallback<SysRes>() {

            @Override
            public void onSuccess(SysRes responseBeen, Headers headers) throws IOException {
                if (responseBeen == null) {
                    return;
                }
                int rspCode = responseBeen.getResponseCode();
                // Same success test as commit: the response code must equal
                // LoginErrorCode.SUCCESS's value.
                if (LoginErrorCode.SUCCESS.getValue() == rspCode) {
                    String json = null;
                    try {
                        json = JSON.toJSONString(responseBeen);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    onMoFinishCallback.onSuccess(json,null);
                } else {
                    // Unlike commit, a non-success result hands the whole SysRes to onError, so
                    // the receiver gets the response code as well as the message.
                    onMoFinishCallback.onError(responseBeen);
                }
            }

            @Override
            public void onFailure() {
                onMoFinishCallback.onError(LoginErrorCode.NETWORK_EXCEPTION.getDesc());
            }

            @Override
            public void onError(Response response, int code) {
                onMoFinishCallback.onError(LoginErrorCode.SYSTEM_EXCEPTION.getDesc());
            }
        });
    }

    @Override
    public void checkTBState(Context ctx, String openId,
                             String nick, String avatarUrl, DeviceInfo deviceInfo, final OnMoFinishCallback onMoFinishCallback) {
        RequestParams params = new RequestParams();
        params.add("openId", openId);
        params.add("tbUserNick", nick);
        params.add("avatarUrl", avatarUrl);

        params.add("landmarkId", GlobalProvider.getLandmarkId(ctx));
        params.add("iosToken", deviceInfo.getIosToken());
        params.add("getuiToken", deviceInfo.getGetuiToken());
        params.add("umengToken", deviceInfo.getUmengToken());
        params.add("mipushToken", deviceInfo.getMipushToken());
        params.add("orgId", Constants.getOidParam());

        HttpHelper http = HttpHelper.getInstance(ctx);
        // Same request pattern as the WX check, with the open id, nick and avatar URL in place of
        // the WX code.
        http.doPost(LoginUrlProvider.getTBAppLogin(), params, new UICallback<SysRes>() {

            @Override
            public void onSuccess(SysRes responseBeen, Headers headers) throws IOException {
                if (responseBeen == null) {
                    return;
                }
                int rspCode = responseBeen.getResponseCode();
                if (LoginErrorCode.SUCCESS.getValue() == rspCode) {
                    String json = null;
                    try {
                        json = JSON.toJSONString(responseBeen);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    onMoFinishCallback.onSuccess(json,null);
                } else {
                    // As in the WX check, the whole SysRes goes to onError rather than just its
                    // message.
                    onMoFinishCallback.onError(responseBeen);
                }
            }

            @Override
            public void onFailure() {
                onMoFinishCallback.onError(LoginErrorCode.NETWORK_EXCEPTION.getDesc());
            }

            @Override
            public void onError(Response response, int code) {
                onMoFinishCallback.onError(LoginErrorCode.SYSTEM_EXCEPTION.getDesc());
            }
        });
    }
}
