/*
 * Receives the hprof bean sent by CanaryModule and analyzes it on the IntentService worker thread,
 * one intent at a time. A bean marked as a test only records a heap-usage trace. Any other bean
 * goes to a HeapAnalyzeManager created in onCreate and configured to look at bitmaps, activities
 * and a set of named classes.
 */
package com.raldavik.canary;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.raldavik.canary.heap.analyzer.HeapAnalyzeManager;
import com.raldavik.canary.heap.bean.HprofBean;
import com.raldavik.canary.util.Logger;
import com.raldavik.runtime.AppTraceTool;

/**
 * heap analyze
 */
public class HeapAnalyzeService extends IntentService {

    /**
     * Extra key shared with CanaryModule, which puts the bean under this name.
     */
    public static final String HEAPDUMP_EXTRA = "heapdump_extra";
    private HeapAnalyzeManager mHeapAnalyzer;

    /**
     * The system instantiates services through the public no-argument constructor; the name passed
     * is used for the worker thread.
     */
    public HeapAnalyzeService() {
        super(HeapAnalyzeService.class.getName());
    }

    public HeapAnalyzeService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per service instance and reused for every intent until the service is
        // destroyed.
        mHeapAnalyzer = new HeapAnalyzeManager(getApplicationContext());
        Logger.d("Canary Service on create");
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        Logger.d("Canary Service onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }
        HprofBean hprof = (HprofBean)intent.getSerializableExtra(HEAPDUMP_EXTRA);

        Logger.d("Canary Service on handle intent, hprof:" + JSON.toJSONString(hprof));
        // Only a bean with the test flag set skips analysis; every other value goes to
        // runHeapAnalyzer.
        if (hprof != null && hprof.isTestFlag()) {
            AppTraceTool.traceHeapUsage("test");
        } else {
            //分析hprof
            runHeapAnalyzer(hprof);
        }

    }

    /**
     * run  heap analyze sync
     */
    private void runHeapAnalyzer(HprofBean hprof) {
        // Each generalClass call adds one fully qualified class name to inspect alongside the
        // bitmap and activity checks; analyze then runs synchronously on the worker thread, so
        // later intents wait for it.
        HeapAnalyzeManager.HeapAnalyzeBuilder builder = HeapAnalyzeManager.HeapAnalyzeBuilder.create()
        .bitmap()
        .activity()
        .generalClass("android.webkit.WebView")
        .generalClass("android.support.v4.app.Fragment")
        .generalClass("com.tencent.smtt.sdk.WebView")
        .generalClass("android.widget.ImageView")
        .generalClass("java.util.ArrayList")
        .generalClass("java.util.HashMap")
        .generalClass("android.database.sqlite.SQLiteOpenHelper")
        .generalClass("android.database.sqlite.SQLiteDatabase")
        .generalClass("android.app.Fragment");
        mHeapAnalyzer.analyze(builder, hprof);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("Canary Service on Destroy");
    }
}
