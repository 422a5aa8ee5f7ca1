/*
 * Posts the reset request to the URL from LoginUrlProvider, sending kaId, mobile, code and pwd. It
 * maps the HTTP callback onto the model callback, passing start and finish straight through. A
 * success response code yields the whole SysRes as a JSON string. Any other response code yields
 * the server message as an error. Transport failures and error responses each yield a fixed error
 * description.
 */
package com.raldavik.login.mpwdreset.model;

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

public class PwdResetMoImpl extends PwdResetMo{


    @Override
    public void commit(Context context, String mobile, String verifyCode, String pwd, final OnMoFinishCallback callback) {

        String url = LoginUrlProvider.getRestPwdUrl(context);
        RequestParams params = new RequestParams();
        params.add("kaId", Constants.getKAId());
        params.add("mobile", mobile);
        params.add("code", verifyCode);
        params.add("pwd", pwd);

        HttpHelper.getInstance(context).doPost(url, params, new UICallback<SysRes>() {

            @Override
            public void onStart() {

                callback.onStart();
            }

            @Override
            public void onSuccess(SysRes sysRes, Headers headers) throws IOException {

                // A null body reports neither success nor error from this method.
                if (sysRes == null) {
                    return;
                }
                int responseCode = sysRes.getResponseCode();
                if (LoginErrorCode.SUCCESS.getValue() == responseCode) {
                    String result = null;
                    try {
                        // If serialization throws, result stays null and onSuccess still runs with
                        // null data.
                        result = JSON.toJSONString(sysRes);
                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }
                    // The JSON string is the data argument and the object slot is null, so callers
                    // must read the response from data.
                    callback.onSuccess(result, null);
                } else {

                    callback.onError(sysRes.getMessage());
                }

            }

            @Override
            public void onFailure() {
                callback.onError(LoginErrorCode.NETWORK_EXCEPTION.getDesc());
            }

            @Override
            public void onError(Response response, int code) {
                // Error responses ignore the status code and body and report one generic system
                // description.
                callback.onError(LoginErrorCode.SYSTEM_EXCEPTION.getDesc());
            }

            @Override
            protected void onFinish() {
                callback.onFinish();
            }
        });


    }
}
