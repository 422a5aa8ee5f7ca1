/*
 * Chains in front of whatever default handler was installed. init saves the current default
 * handler and installs this one. Each uncaught throwable is traced with the thread name, for
 * example "thread:main", before being passed on.
 */
package com.raldavik.sjlh.app.main;

import android.content.Context;

import com.raldavik.runtime.AppTraceTool;

/**
 * 未捕获异常：先记入统计（AppTraceTool "exc"），再交给原来的处理者（系统的会结束进程） ·
 */
public class SDGUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public void init(Context context) {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        AppTraceTool.traceException(throwable, "thread:" + thread.getName());
        // When there was no earlier handler, the trace is the only handling the throwable gets.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        }
    }
}
