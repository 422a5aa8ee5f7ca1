/*
 * Sends one GET request through the network library's RequestBuilder and routes the reply to an
 * OnResponseListener. connect registers this object as the callback target under the name
 * "appUpdate", and the library then calls the private method annotated for success or failure with
 * that name. The static SENDING set keeps each manager reachable from connect until one of those
 * callbacks removes it. Optional builder calls before connect choose whether the reply is parsed
 * and delivered on an activity's UI thread, set the log tag, and turn the error-status branch on
 * or off.
 */
package com.raldavik.appupdate.net;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.raldavik.appupdate.bean.BaseEntity;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class RequestManager {
    /** Managers whose request is out: the request keeps its callback object only weakly. */
    private static final Set<RequestManager> SENDING = Collections.synchronizedSet(new HashSet<RequestManager>());
    /**
     * Defaults to the simple class name; oPenLog(String) replaces it.
     */
    private String TAG = getClass().getSimpleName();
    /**
     * Set only by setResponseRunUI; it chooses between UI-thread delivery and direct parsing in
     * the success callback.
     */
    private boolean isRunUi;
    private String url;
    private String body;
    private Context context;
    private OnResponseListener onResponseListener;
    private boolean needLog;
    private Activity activity;
    private boolean special;
    /**
     * Defaults to true; when false, the error-status branch in the success callback does nothing.
     */
    private boolean isSetStatistics = true;

    private void init() {

    }


    public RequestManager(Context context, String url, OnResponseListener onResponseListener) {
        this.url = url;
        this.context = context;
        this.onResponseListener = onResponseListener;

        init();

    }

    public RequestManager setBody(String body) {
        this.body = body;
        return this;
    }


    public RequestManager setStatistics(boolean pisSetStatistics) {
        this.isSetStatistics = pisSetStatistics;
        return this;
    }

    /**
     * Stores the activity whose runOnUiThread later runs the parse and the listener callbacks; the
     * reference is cleared after that runnable finishes.
     */
    public RequestManager setResponseRunUI(Activity activity) {
        this.activity = activity;
        this.isRunUi = true;
        return this;
    }

    public RequestManager oPenLog() {

        needLog = true;
        return this;
    }

    public RequestManager oPenLog(String TAG) {
        needLog = true;
        this.TAG = TAG;
        return this;
    }

    /**
     * 发起请求
     */
    public void connect() {
        // The manager is added before send so that it is already held when a callback arrives, and
        // each callback removes it as its first step.
        SENDING.add(this);
        // The name "appUpdate" must match the name in both @NetworkCallback annotations below, or
        // neither method is called.
        RequestBuilder.obtain().get()//请求类型，get or post
                .setUrl(url)//请求地址
                .into(this, "appUpdate")//回调对象与回调名
                .buildStringRequest()//请求的内容，String 或者 byte流
                .send();

    }

    /**
     * Called by the network library with the response body once the "appUpdate" request succeeds.
     */
    @NetworkCallback(name = "appUpdate", type = ResponseType.SUCCESS)
    private void onAppUpdateSuccess(final String response) {
        // Removal happens before the try block, so the manager is released even when a later step
        // throws.
        SENDING.remove(this);
        try {
            // A null or empty body returns at once, so the listener receives no callback for it.
            if (TextUtils.isEmpty(response)) {
                return;

            }
            if (onResponseListener == null) {
                // Without a listener, a no-op one parsing to BaseEntity is put in place so the
                // parse and status check below still have an object to work on.
                onResponseListener = new OnResponseListener<BaseEntity>(BaseEntity.class) {
                    @Override
                    public void onResponse(BaseEntity response) {

                    }

                    @Override
                    public void onError(String error) {

                    }
                };
            }
            if (isRunUi) {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // parSerNoResponse only stores the parsed object, so this runnable
                            // delivers it: onResponse when data is present, otherwise onError with
                            // ERRORNULL.
                            onResponseListener.parSerNoResponse(response);
                            if (onResponseListener.getData() != null) {
                                onResponseListener.onResponse(onResponseListener.getData());

                            } else {
                                onResponseListener.onError(OnResponseListener.ERRORNULL);
                            }
                            activity = null;
                        }
                    });


                }


            } else {
                // Without UI delivery, parSer parses and calls the listener directly on the
                // callback's thread.
                onResponseListener.parSer(response);
            }
            // getBaseDate never returns null, so this check is safe when nothing was parsed; for
            // example status false with code 500 enters the branch, while code 200 or 10000 skips
            // it.
            if (!onResponseListener.getBaseDate().isStatus() && (onResponseListener.getBaseDate().getCode() != 200) && (onResponseListener.getBaseDate().getCode() != 10000)) {
                if (isSetStatistics) {
                    onResponseListener.getBaseDate().getMessage();
                }


            }
            // Drops the context reference once the response has been handled.
            context = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the network library with the error object once the "appUpdate" request fails.
     */
    @NetworkCallback(name = "appUpdate", type = ResponseType.FAILED)
    private void onAppUpdateFailed(final CommonError responseObj) {
        SENDING.remove(this);
        try {
            if (onResponseListener != null) {
                if (responseObj != null) {
                    // The message is ERRORFROMSERVICE followed directly by the error's toString;
                    // with no error object the constant is sent alone.
                    onResponseListener.onError(OnResponseListener.ERRORFROMSERVICE + responseObj.toString());

                } else {
                    onResponseListener.onError(OnResponseListener.ERRORFROMSERVICE);
                }

            }
            if (responseObj != null) {
                Integer.parseInt(responseObj.getResponseCode());
                responseObj.getMessage();
            }
            // Both references are cleared so the finished manager holds no context or activity.
            context = null;
            activity = null;
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
