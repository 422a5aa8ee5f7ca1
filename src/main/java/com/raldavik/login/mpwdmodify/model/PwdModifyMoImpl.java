/*
 * Posts a phone number, verification code and new password to the reset-password URL and
 * translates the outcome onto the caller's OnMoFinishCallback. The UICallback relays start and
 * finish straight through. A response whose code equals the success value is re-serialized to JSON
 * and passed as data. Any other code forwards the server's message. Transport or HTTP failures
 * forward fixed error descriptions from LoginErrorCode.
 */
package com.raldavik.login.mpwdmodify.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.raldavik.login.base.responsebean.SysRes;
import com.raldavik.login.context.LoginErrorCode;
import com.raldavik.login.network.HttpHelper;
import com.raldavik.login.network.RequestParams;
import com.raldavik.login.network.UICallback;
import com.raldavik.login.provider.LoginUrlProvider;
import com.raldavik.publiclib.Constants;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Response;

public class PwdModifyMoImpl extends PwdModifyMo {

    @Override
    public void commit(Context context, String phone, String vcode, String pwd, final OnMoFinishCallback callback) {

        String url = LoginUrlProvider.getRestPwdUrl(context);

        RequestParams params = new RequestParams();
        params.add("kaId", Constants.getKAId());
        params.add("mobile", phone);
        params.add("code", vcode);
        params.add("pwd", pwd);

        HttpHelper.getInstance(context).doPost(url, params, new UICallback<SysRes>() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(SysRes response, Headers headers) throws IOException {

                // A null body returns here, so the caller gets neither onSuccess nor onError for
                // this response.
                if (response == null)
                    return;

                int code = response.getResponseCode();
                if (LoginErrorCode.SUCCESS.getValue() == code) {
                    String data = null;
                    // If serialization throws, data stays null and onSuccess still fires with
                    // null, so callers must accept a null data string.
                    try {
                        data = JSON.toJSONString(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The second argument is always null here, so callers receive the result only
                    // as the JSON string in data.
                    callback.onSuccess(data, null);
                } else {
                    callback.onError(response.getMessage());
                }
            }

            @Override
            public void onFailure() {
                // onFailure carries no response and maps to the network-exception text.
                callback.onError(LoginErrorCode.NETWORK_EXCEPTION.getDesc());
            }

            @Override
            public void onError(Response response, int code) {
                // The Response and status code are ignored; every HTTP error maps to the one
                // system-exception text.
                callback.onError(LoginErrorCode.SYSTEM_EXCEPTION.getDesc());
            }

            @Override
            protected void onFinish() {
                callback.onFinish();
            }
        });
    }
}
