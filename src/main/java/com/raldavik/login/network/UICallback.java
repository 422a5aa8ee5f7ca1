/*
 * Callback base whose failure, success and error dispatchers all post to the main looper, so every
 * hook runs on the UI thread. BaseCallback posts finish the same way, so a finish dispatched after
 * success runs after onSuccess.
 */
package com.raldavik.login.network;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Response;

public abstract class UICallback<T> extends BaseCallback<T> {

    @Override
    protected void onStart() {

    }

    @Override
    protected void onFinish() {

    }

    @Override
    protected void dispatchFailure(final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onFailure();
            }
        });
    }


    @Override
    protected void dispatchSuccess(final T data, final Headers headers) throws IOException {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    onSuccess(data, headers);
                } catch (IOException e) {
                    e.printStackTrace();
                    onFailure();
                }
            }
        });
    }

    @Override
    protected void dispatchError(final Response response, final int errorNo) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onError(response, errorNo);
            }
        });
    }
}
