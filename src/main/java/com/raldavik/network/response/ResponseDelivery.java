/*
 * Hands a BasicResponse to the listener carried by its request, calling onResponse with the result
 * when the response succeeded and onErrorResponse with the CommonError otherwise. post queues this
 * dispatch on a Handler, by default one bound to the main looper, while run performs the same
 * dispatch at once on the caller's thread.
 */
package com.raldavik.network.response;

import android.os.Handler;
import android.os.Looper;

import com.raldavik.network.request.BasicRequest;

/**
 *  
 *  请求结果分发类
 *
 *  描述：
 *  请求结果分发类，将结果分发到主线程
 *
 */
public class ResponseDelivery {

    Handler mHandler;

    public ResponseDelivery() {
        // Binding to the main looper makes posted callbacks run on the UI thread, whichever thread
        // called post.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public ResponseDelivery(Handler handler) {
        mHandler = handler;
    }

    public void post(BasicRequest request, BasicResponse response) {
        mHandler.post(new DeliveryRunnable(request, response));
    }

    public void run(BasicRequest request, BasicResponse response) {
        ResponseListener responseListener = request.getResponseListener();
        if (response.success())
            responseListener.onResponse(response.getResult());
        else
            responseListener.onErrorResponse(response.getError());
    }
    /**
     *  
     *
     *  运行线程，将请求结果分发至主线程
     *
     */
    private class DeliveryRunnable implements Runnable {
        private BasicRequest mRequest;

        private BasicResponse mResponse;

        DeliveryRunnable(BasicRequest request, BasicResponse response) {
            mRequest = request;
            mResponse = response;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            ResponseListener responseListener = mRequest.getResponseListener();
            if (mResponse.success()) {
                responseListener.onResponse(mResponse.getResult());
            } else {
                responseListener.onErrorResponse(mResponse.getError());
            }
        }
    }
}
