/*
 * Sends one HTTP request and delivers its string response to an OnResponseListener. Callers
 * construct it, chain the setters, then call connect. The result comes back to the methods named
 * "getLocate". On success the reply is parsed on a worker thread, or on the UI thread when an
 * activity was set. Calls that report no success are recorded as interface failures. The SENDING
 * set keeps each manager reachable while its request is out.
 */
package com.raldavik.sjlh.app.main.module.connection.ServiceInterface;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.raldavik.async.AsyncExecutor;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.error.CommonError;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.request.RequestMethod;
import com.raldavik.network.response.ResponseType;
import com.raldavik.sjlh.app.main.model.BaseEntity;
import com.raldavik.utils.SLog;

import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class NetworkManager {
    /** Managers whose request is out: the request keeps its callback object only weakly. */
    private static final Set<NetworkManager> SENDING = Collections.synchronizedSet(new HashSet<NetworkManager>());
    private OnResponseListener onResponseListener;
    private String url;
    private String TAG = getClass().getSimpleName();
    private boolean isSetStatistics = true;
    /**
     * 0 means GET; setPost writes 1, and connect compares it with RequestMethod.POST.
     */
    private int requestMethod = 0;
    private Activity activity;
    private Handler handler;
    private Runnable runnable;
    private int delayTime;


    private Context context;
    private boolean special;
    private boolean isRunUi;
    private boolean needLog;
    private String body;

    /**
     * The context is stored as given, not as the application context, and it is cleared once a
     * response or failure has been handled.
     */
    public NetworkManager(Context context, String url, OnResponseListener listener) {
        this.url = url;
        this.context = context;
        this.onResponseListener = listener;
        init();
    }

    public NetworkManager setCustomContentTypeStringRequest() {
        special = true;
        return this;
    }

    public NetworkManager setPost() {
        // 默认提交方式GET
        requestMethod = 1;
        return this;
    }

    /**
     * 设置请求体body
     * @param body
     * @return
     */
    public NetworkManager setBody(String body) {
        this.body = body;
        return this;
    }

    public NetworkManager setStatistics(boolean isStatistics) {
        this.isSetStatistics = isStatistics;
        return this;
    }

    /**
     * The activity is held until the posted UI callback runs or a failure arrives, and both clear
     * it.
     */
    public NetworkManager setResponseRunUI(Activity activity) {
        this.activity = activity;
        isRunUi = true;
        return this;
    }

    public NetworkManager oPenLog() {
        needLog = true;
        return this;
    }

    public NetworkManager oPenLog(String logTag) {
        needLog = true;
        this.TAG = logTag;
        return this;
    }

    /**
     * @description 发送请求
     */
    public void connect() {
        // Added before sending so a callback can always find and remove it; a manager whose
        // request never calls back stays in the set.
        SENDING.add(this);
        RequestBuilder builder = RequestBuilder.obtain().get();
        if (requestMethod == RequestMethod.POST) {
            // The body is a form-encoded string; its decoded pairs are sent as the form fields.
            builder.postFormEncode();
            // POST requires a non-null body whose pairs each contain '='. The limit of 2 keeps
            // later '=' signs inside the value. For example "lng=120.1&address=a+b" becomes params
            // lng="120.1" and address="a b".
            for (String pair : body.split("&")) {
                String[] keyValue = pair.split("=", 2);
                builder.addParam(keyValue[0], URLDecoder.decode(keyValue[1]));
            }
        }
        builder
                .setUrl(url)
                .into(this, "getLocate")
                .buildStringRequest()
                .send();
    }

    @NetworkCallback(name = "getLocate", type = ResponseType.SUCCESS)
    public void getLocateSuccess(final String response) {
        SENDING.remove(this);
        // An empty body ends handling here: the listener is not called and no statistics are
        // recorded.
        if (TextUtils.isEmpty(response)) return;
        if (needLog) SLog.d(TAG, "url:" + url + "-------------onResponse:" + response);

        // Parsing and statistics run on a worker; with isRunUi the listener's parsing and calls are
        // posted to the UI thread.
        AsyncExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // A BaseEntity parser stands in when the caller gave no listener.
                if (onResponseListener == null) {
                    onResponseListener = new OnResponseListener<BaseEntity>(BaseEntity.class) {

                        @Override
                        public void onResponse(BaseEntity baseEntity) {}

                        @Override
                        public void onError(String error) {}
                    };
                }
                if (isRunUi) {
                    // Without an activity the listener is never called on this path, but the
                    // statistics check below still runs.
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // JSON转Java对象
                                onResponseListener.parSerNoResponse(response);
                                // If parsing threw, parSerNoResponse has already sent
                                // onError(ERRORCHANGE), and with data still null the listener then
                                // also gets onError(ERRORNULL).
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
                    // parSer calls onResponse or onError itself, so without setResponseRunUI the
                    // listener runs on the worker thread.
                    onResponseListener.parSer(response);
                }

                // A response counts as success if status is true or code is 200 or 10000; other
                // responses are recorded with FAIL_CODE, not the server code. With isRunUi the
                // listener parses only later on the UI thread, so the check parses the response itself.
                BaseEntity base = onResponseListener.getBaseDate();
                if (isRunUi) {
                    try {
                        base = JSON.parseObject(response, BaseEntity.class);
                    } catch (Exception e) {
                        base = new BaseEntity();
                    }
                }
                // For example a reply with status false and code 500 fails this check and is
                // recorded with -1, while code 10000 passes even when status is false.
                if (!(base.isStatus() || base.getCode() == 200 || base.getCode() == 10000)) {
                    if (isSetStatistics) {
                        String msg = base.getMessage();
                        MainNetworkUtil.addInterfaceCallFailureStatistics(context, ResponseCode.FAIL_CODE, url, msg);
                    }
                }
                context = null;
            }
        });

    }

    @NetworkCallback(name = "getLocate", type = ResponseType.FAILED)
    public void getLocateResponse(CommonError error) {
        SENDING.remove(this);
        // The failure reaches the listener directly on the callback's thread, even when
        // setResponseRunUI was used.
        if (onResponseListener != null) {
            if (error != null) {
                onResponseListener.onError(OnResponseListener.ERRORFROMSERVICE  + error.toString());
                if (needLog) SLog.w(TAG, url + OnResponseListener.ERRORFROMSERVICE + error.toString());
            } else {
                onResponseListener.onError(OnResponseListener.ERRORFROMSERVICE);
                if (needLog) SLog.w(TAG, url + OnResponseListener.ERRORFROMSERVICE);
            }
        }
        int code = ResponseCode.FAIL_CODE;
        String msg = "";
        if (error != null) {
            // The server code is recorded when present; FAIL_CODE is used otherwise.
            if (!TextUtils.isEmpty(error.getResponseCode())) {
                code = Integer.valueOf(error.getResponseCode());
            }
            msg = error.getMessage();
        }
        // Failures are always recorded here, whatever setStatistics chose.
        MainNetworkUtil.addInterfaceCallFailureStatistics(context, code, url, msg);
        context = null;
        activity = null;
    }

    public NetworkManager setDelayTime(int delayTime) {
        // A zero or negative delay leaves the manager unchanged.
        if(delayTime <= 0) return this;
        this.delayTime = delayTime;
        if(handler == null){
            // new Handler() binds to the calling thread's Looper and throws if that thread has
            // none.
            handler = new Handler();
        }

        if(runnable == null){
            runnable = new Runnable() {
                @Override
                public void run() {
                }
            };
        }
        return this;
    }

    private void init() {
    }

    public NetworkManager cancel() {
        return this;
    }
}
