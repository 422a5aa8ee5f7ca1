/*
 * Sends a captcha request for a mobile number over HTTP GET and turns the reply into calls on a
 * caller-supplied OnMoFinishCallback. Subclasses inherit sendCaptcha. The UICallback given to
 * HttpHelper passes its start and finish hooks straight through. A transport failure becomes the
 * network-exception text and a server error response becomes the system-exception text. A parsed
 * SysRes goes to onSuccess or onError depending on its response code. sendCaptcha reports problems
 * only as description strings through onError and never calls onFailure.
 */
package com.raldavik.login.base;

import android.content.Context;
import android.util.Log;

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

public abstract class BaseModelOperator {
    /**
     * Listener for one model operation; onStart and onFinish are forwarded from the HTTP
     * callback's own start and finish hooks, and onSuccess or onError carries the outcome.
     */
    public interface OnMoFinishCallback {
        void onStart();

        void onFinish();

        void onFailure(Exception e);

        void onSuccess(String json, Object result);

        void onError(Object error);
    }

    /**
     * 获取验证码
     *
     * @param mobile
     */
    public void sendCaptcha(final Context context, String mobile, String type, final OnMoFinishCallback callback) {
        // The query carries the mobile, the captcha type, the KA id from Constants and a fixed
        // role of "buyer".
        RequestParams params = new RequestParams();
        params.add("mobile", mobile);
        params.add("type", type);
        params.add("kaId", Constants.getKAId());
        params.add("role", "buyer");
        String url = LoginUrlProvider.getAuthCodeUrlHost();
        HttpHelper.getInstance(context).doGet(url, params, new UICallback<SysRes>() {

            @Override
            protected void onStart() {
                callback.onStart();
            }

            @Override
            public void onFailure() {
                // A transport failure reaches the caller as the NETWORK_EXCEPTION description
                // string, not as an exception object.
                callback.onError(LoginErrorCode.NETWORK_EXCEPTION.getDesc());
            }

            @Override
            public void onSuccess(SysRes results, Headers headers) throws IOException {
                //response 解析
                String msg = results.getMessage();
                int code = results.getResponseCode();
                boolean status = results.isStatus();
                Log.e("LoginModel", "message: " + msg + " , responseCode: " + code + " , status: " + status);
                // Only a response code equal to SUCCESS (0) counts as success; the status flag is
                // logged but never checked. onSuccess gets a null json and the whole SysRes.
                if (code == LoginErrorCode.SUCCESS.getValue()) {
                    callback.onSuccess(null, results);
                } else {
                    callback.onError(msg);
                }
            }

            @Override
            public void onError(Response response, int errorCode) {
                Log.e("LoginModel", "response: " + response.toString());
                // Every error response maps to the SYSTEM_EXCEPTION description, whatever
                // errorCode is.
                callback.onError(LoginErrorCode.SYSTEM_EXCEPTION.getDesc());
            }

            @Override
            protected void onFinish() {
                callback.onFinish();
            }
        });
    }
}
