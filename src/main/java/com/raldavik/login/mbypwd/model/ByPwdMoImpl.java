/*
 * Sends a password-login POST and turns the HTTP outcome into calls on a
 * BaseModelOperator.OnMoFinishCallback. Parameters combine the phone number and password with
 * app-wide IDs and the device's role and push tokens. UICallback events map one to one: onStart
 * and onFinish are forwarded, and a success code yields the response re-serialized as JSON. A
 * server message, network failure or HTTP error becomes an onError string.
 */
package com.raldavik.login.mbypwd.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.raldavik.login.base.BaseModelOperator;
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

public class ByPwdMoImpl implements ByPwdMo {
    @Override
    public void commit(Context context, String mobile, String password, DeviceInfo deviceInfo, final BaseModelOperator.OnMoFinishCallback callback) {
        // The login endpoint is resolved per context on every call.
        final String loginUrl = LoginUrlProvider.getLoginUrl(context);
        RequestParams params = new RequestParams();
        params.add("kaId", Constants.getKAId());
        params.add("mobile", mobile);
        params.add("password", password);
        params.add("landmarkId", GlobalProvider.getLandmarkId(context));
        params.add("role", deviceInfo.getRole());
        params.add("iosToken", deviceInfo.getIosToken());
        params.add("getuiToken",deviceInfo.getGetuiToken());
        params.add("umengToken", deviceInfo.getUmengToken());
        params.add("mipushToken", deviceInfo.getMipushToken());
        // Sent as an empty value, since this path carries no verification code.
        params.add("code","");
        HttpHelper.getInstance(context).doPost(loginUrl, params,
                new UICallback<SysRes>() {
                    @Override
                    public void onStart() {
                        callback.onStart();
                    }

                    @Override
                    public void onSuccess(SysRes sysRes, final Headers headers) throws IOException {
                        // A null body produces neither onSuccess nor onError from this method.
                        if (sysRes == null) {
                            return;
                        }
                        Integer responseCode = sysRes.getResponseCode();
                        // Only the SUCCESS code counts as a login; any other code sends the
                        // server's own message to onError.
                        if (LoginErrorCode.SUCCESS.getValue() == responseCode.intValue()) {
                            String data = null;
                            try {
                                // Serializes the whole SysRes back into a JSON string; if this
                                // throws, data stays null and onSuccess still receives null.
                                data = JSON.toJSONString(sysRes);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            callback.onSuccess(data,null);
                        } else {
                            //响应异常
                            callback.onError(sysRes.getMessage());
                        }
                    }

                    @Override
                    public void onFailure() {
                        // Transport failures report the fixed network-exception description.
                        callback.onError(LoginErrorCode.NETWORK_EXCEPTION.getDesc());
                    }

                    @Override
                    public void onError(Response response, int httpCode) {
                        // Every HTTP error status maps to the same system-exception description;
                        // httpCode is not inspected.
                        callback.onError(LoginErrorCode.SYSTEM_EXCEPTION.getDesc());
                    }

                    @Override
                    protected void onFinish() {
                        callback.onFinish();
                    }
                });
    }
}
