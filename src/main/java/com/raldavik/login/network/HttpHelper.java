/*
 * Sends GET and POST requests through the request builder and routes results back to a
 * BaseCallback. GET parameters are URL-encoded, signed and prefixed with a public key, then
 * appended to the URL. POST parameters are added to the builder after postJson. Responses arrive
 * at the two methods tagged "requestHelper". These parse the text into the type named by the
 * callback's generic superclass and dispatch success or failure, each followed by a finish
 * dispatch.
 */
package com.raldavik.login.network;

import android.content.Context;
import android.text.TextUtils;

import com.raldavik.network.NetworkCallback;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.BasicRequest;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.security.Safe;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import okhttp3.Call;
import okhttp3.Headers;

public class HttpHelper {

    private static final String TAG = HttpHelper.class.getCanonicalName();

    enum Method {
        GET, POST
    }

    private JsonResolver resolver = new JsonResolver();

    private Context mContext;

    public HttpHelper(Context context) {
        // Keeps the application context, so the shared instance does not hold on to an activity.
        mContext = context.getApplicationContext();
    }

    private static HttpHelper instance;

    /**
     * Lazily creates one shared instance; the context passed on later calls is ignored.
     */
    public static HttpHelper getInstance(Context context) {
        if (instance == null) {
            instance = new HttpHelper(context);
        }
        return instance;
    }

    public void doGet(String url, RequestParams params, BaseCallback bcb) {
        buildRequest(url, Method.GET, params, bcb);
    }

    public void doPost(String url, RequestParams params, BaseCallback bcb) {
        buildRequest(url, Method.POST, params, bcb);
    }

    private void buildRequest(String url, Method method,
                              RequestParams params, BaseCallback bcb) {
        // An empty URL returns silently: onStart is not called and no finish is dispatched.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (bcb == null) {
            bcb = new DefaultCallback();
        }

        bcb.onStart();

        RequestBuilder requestBuilder = RequestBuilder.obtain();
        if (Method.GET == method) {
            // Only a GET with params is signed; a GET with null params goes out with the URL as
            // given.
            if (params != null) {
                String paramStr = params.toString();
                // The signature covers the parameter string before ak is added. For example, "a=1"
                // is signed, then sent as "ak=<encoded key>&a=1&sn=<sn>".
                String sn = Safe.getInstance().getParamSN(mContext, paramStr);
                String ak = Safe.getInstance().getPublicKey(mContext);
                // Without a public key the request is dropped with a finish dispatch only, and no
                // failure.
                if (ak == null) {
                    bcb.dispatchFinish();
                    return;
                }
                try {
                    paramStr = "ak=" + URLEncoder.encode(ak, "utf-8")
                                    + "&"
                                    + paramStr + "&sn=" + sn;
                } catch (UnsupportedEncodingException e) {
                    paramStr = null;
                    e.printStackTrace();
                    bcb.dispatchFailure(e);
                    bcb.dispatchFinish();
                }

                if (paramStr != null) {
                    url += "?" + paramStr;
                } else {
                    bcb.dispatchFailure(new UnsupportedEncodingException());
                    bcb.dispatchFinish();
                    return;
                }
            }
            requestBuilder.get().setUrl(url);
        } else if (Method.POST == method) {
            // Each Part is handed to the builder as a parameter. params must be non-null on this
            // path.
            requestBuilder.postJson().setUrl(url);
            List<Part> postParams = params.getParams();
            for (Part part : postParams) {
                requestBuilder.addParam(part.getKey(), part.getValue());
            }
        }

        // The "requestHelper" name matches the two @NetworkCallback methods below, and bcb is
        // passed along so they receive it.
        BasicRequest request = requestBuilder.into(this, "requestHelper", bcb).buildStringRequest();
        if (params != null) {
            // Headers collected in params are copied onto the built request for either method.
            Headers headers = params.getHeaders().build();
            for (int i = 0; i < headers.size(); i++) {
                request.getHeaders().add(headers.name(i), headers.value(i));
            }
        }
        request.send();
    }

    @NetworkCallback(name = "requestHelper", type = ResponseType.SUCCESS)
    private void onRequestSuccess(String response, BaseCallback bcb) {

        Object obj;
        try {
            // The callback's class picks the result type. For example, DefaultCallback extends
            // BaseCallback<String>, so the raw text passes through. A RuntimeException while
            // parsing becomes a failure plus finish.
            obj = resolver.parse(response, bcb.getClass());
        } catch (RuntimeException e) {
            e.printStackTrace();
            bcb.dispatchFailure(null);
            bcb.dispatchFinish();
            return;
        }
        try {
            callSuccess(bcb, null, obj, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        bcb.dispatchFinish();
    }

    protected void callSuccess(BaseCallback bcb, Call call,
                               Object parsed, Headers headers) throws IOException {
        // A null callback or a null parse result dispatches nothing here; the caller still
        // dispatches finish.
        if (bcb == null || parsed == null) {

        } else {
            bcb.dispatchSuccess(parsed, headers);
        }
    }


    @NetworkCallback(name = "requestHelper", type = ResponseType.FAILED)
    private void onRequestFailed(CommonError error, BaseCallback bcb) {
        bcb.dispatchFailure(null);
        bcb.dispatchFinish();
    }
}
