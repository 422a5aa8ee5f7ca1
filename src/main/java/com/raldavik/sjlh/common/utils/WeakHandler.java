/*
 * Wraps a main-looper Handler that reaches the callback only through a weak reference. Messages
 * are posted and removed through the wrapper, and are dropped in handleMessage once the callback
 * is gone.
 */
package com.raldavik.sjlh.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 主线程 Handler：回调由本对象持有，消息队列只弱引用它，排队的消息不会让持有者无法回收 ·
 */
public class WeakHandler {

    /**
     * Keeps the callback reachable for as long as this wrapper lives. Without it, a callback held
     * nowhere else could be collected at once, and every message would be dropped.
     */
    private final Handler.Callback mCallback;
    private final Handler mExec;

    public WeakHandler(Handler.Callback callback) {
        mCallback = callback;
        mExec = new ExecHandler(new WeakReference<>(callback));
    }

    public boolean post(Runnable runnable) {
        return mExec.post(runnable);
    }

    public boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return mExec.sendEmptyMessageDelayed(what, delayMillis);
    }

    public void removeMessages(int what) {
        mExec.removeMessages(what);
    }

    public void removeCallbacksAndMessages(Object token) {
        mExec.removeCallbacksAndMessages(token);
    }

    /**
     * Static, so it holds no hidden reference to the wrapper.
     */
    private static class ExecHandler extends Handler {
        private final WeakReference<Handler.Callback> mCallback;

        ExecHandler(WeakReference<Handler.Callback> callback) {
            super(Looper.getMainLooper());
            mCallback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            Handler.Callback callback = mCallback.get();
            if (callback != null) {
                callback.handleMessage(msg);
            }
        }
    }
}
