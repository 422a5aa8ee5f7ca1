/*
 * Sends the bind-mobile request that follows a third-party login. commit reads the login type,
 * phone number and SMS code from the bundle, picks the endpoint and type-specific parameters, adds
 * shared device tokens, and posts through HttpHelper. The UICallback adapter turns HTTP outcomes
 * into OnMoFinishCallback calls. On success the whole SysRes is serialised back to JSON text,
 * other response codes pass the server message, and transport failures pass fixed error
 * descriptions. Invalid input returns without touching callback, so onStart and onFinish are not
 * called in that case.
 */
package com.raldavik.login.mbindmobile.model;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.raldavik.login.base.responsebean.SysRes;
import com.raldavik.login.context.DeviceInfo;
import com.raldavik.login.context.LoginErrorCode;
import com.raldavik.login.network.HttpHelper;
import com.raldavik.login.network.RequestParams;
import com.raldavik.login.network.UICallback;
import com.raldavik.login.provider.GlobalProvider;
import com.raldavik.login.provider.LoginUrlProvider;
import com.raldavik.login.thirdparty.LoginType;
import com.raldavik.publiclib.Constants;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Response;

public class BindMobileMoImpl extends BindMobileMo {

    @Override
    public void commit(final Context context, Bundle bundle, DeviceInfo info, final OnMoFinishCallback callback) {
        if (bundle == null) {
            return;
        }

        String url = null;
        String authCode;
        String wbUId = "";
        RequestParams params = new RequestParams();

        // getInt yields 0 when the key is absent, so a missing type fails the check below; for
        // example loginType 0, or an empty smsCode, returns before any request.
        int loginType = bundle.getInt("loginType");
        authCode = bundle.getString("authCode");
        String mobile = bundle.getString("mobile");
        String code = bundle.getString("smsCode");

        if (loginType < 1 || TextUtils.isEmpty(mobile) || TextUtils
                .isEmpty(code)) {
            return;
        }

        // Each branch chooses both the URL and the name of the credential field; a type matching
        // none of the three leaves url null and ends the method at the isEmpty check.
        if (LoginType.WEIXIN.getValue() == loginType) {
            // 微信登录
            url = LoginUrlProvider.getWXPassport();
            params.add("wxCode", authCode);
        } else if (LoginType.WEIBO.getValue() == loginType) {
            // 微博登录
            url = LoginUrlProvider.getWBAppLogin();
            params.add("accessToken", authCode);
            wbUId = bundle.getString("wbUId");
            params.add("wbUId", wbUId);
        } else if (LoginType.TAOBAO.getValue() == loginType) {
            // 淘宝登录
            url = LoginUrlProvider.getTBAppLogin();
            params.add("openId", bundle.getString("openId"));
            params.add("avatarUrl", bundle.getString("avatarUrl"));
            params.add("tbUserNick", bundle.getString("tbUserNick"));
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        // These shared fields are added for every type, after the type-specific ones.
        params.add("mobile", mobile);
        params.add("code", code);
        params.add("landmarkId", GlobalProvider.getLandmarkId(context));
        // info is dereferenced with no null check, so callers must pass a DeviceInfo.
        params.add("iosToken", info.getIosToken());
        params.add("getuiToken", info.getGetuiToken());
        params.add("umengToken", info.getUmengToken());
        params.add("mipushToken", info.getMipushToken());
        params.add("orgId", Constants.getOidParam());
        HttpHelper.getInstance(context).doPost(url, params, new UICallback<SysRes>() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(SysRes result, Headers headers) throws IOException {
                // A null body reports neither success nor error to the caller.
                if (result == null) {
                    return;
                }

                int resCode = result.getResponseCode();
                String strJson = null;
                // Only the SUCCESS code counts as success; any other code, even with HTTP success,
                // becomes an error carrying the server message.
                if (LoginErrorCode.SUCCESS.getValue() == resCode) { // 成功
                    try {
                        // The whole SysRes is serialised; this text is what the presenter hands to
                        // LoginHelper.loginSuccees. If serialisation throws, strJson stays null
                        // and onSuccess still fires with null, which loginSuccees ignores.
                        strJson = JSON.toJSONString(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callback.onSuccess(strJson, null);
                } else {
                    callback.onError(result.getMessage());
                }
            }

            @Override
            public void onFailure() {
                // Transport failures and error responses both discard the details and pass a fixed
                // description, network or system respectively.
                callback.onError(LoginErrorCode.NETWORK_EXCEPTION.getDesc());
            }

            @Override
            public void onError(Response response, int errorCode) {
                callback.onError(LoginErrorCode.SYSTEM_EXCEPTION.getDesc());
            }

            @Override
            protected void onFinish() {
                callback.onFinish();
            }
        });
    }

}
