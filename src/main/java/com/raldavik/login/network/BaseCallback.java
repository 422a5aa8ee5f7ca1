/*
 * Base for request callbacks. The failure, success and error dispatchers call their hooks directly
 * on the calling thread. dispatchFinish posts onFinish to the main looper, so with this base
 * onSuccess runs before onFinish, possibly off the main thread.
 */
package com.raldavik.login.network;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Response;

public abstract class BaseCallback<T> {

    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread creates or
     * dispatches the callback.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    protected abstract void onStart();

    public abstract void onSuccess(T response, Headers headers) throws IOException;

    public abstract void onFailure();

    protected void onFinish() {
    }

    public void onError(Response response, int errorNo) {
    }

    protected void dispatchFailure(final Exception e) {
        onFailure();
    }

    protected void dispatchSuccess(final T data, final Headers headers)
            throws IOException {
        onSuccess(data, headers);
    }

    protected void dispatchFinish() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onFinish();
            }
        });
    }

    protected void dispatchError(final Response response, final int errorNo) {
        onError(response, errorNo);
    }
}
