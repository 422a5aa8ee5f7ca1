/*
 * Watches app memory and schedules hprof heap dumps, and installs BlockCanary block monitoring on
 * create. After launch, in non-release builds and only in the main process, a handler checks
 * Dalvik PSS every 10 seconds. Once the threshold has been exceeded on more than three checks, a
 * dump flag is armed. Going to background with the flag armed, memory still over the threshold and
 * a stored dump date that differs from today schedules a dump 60 seconds later; returning to
 * foreground cancels it. The dump runs on AsyncExecutor, writes an hprof file to external storage
 * and passes it to HeapAnalyzeService, and the dump date is saved in key-value storage.
 */
package com.raldavik.canary;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.github.moduth.blockcanary.BlockCanary;
import com.raldavik.async.AsyncExecutor;
import com.raldavik.canary.block.AppBlockCanaryContext;
import com.raldavik.canary.heap.bean.HprofBean;
import com.raldavik.canary.util.Logger;
import com.raldavik.runtime.ICanary;
import com.raldavik.runtime.IModule;
import com.raldavik.storage.IStorage;
import com.raldavik.storage.Storage;
import com.raldavik.utils.BuildConfigUtils;
import com.raldavik.utils.ReflectUtils;
import com.raldavik.utils.Utilities;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * canary 模块
 */
public class CanaryModule extends IModule implements ICanary {
    /**
     * True when the current process name equals the package name; set in onCreate and used to keep
     * memory polling in the main process.
     */
    private boolean isMainProcess = true;
    /**
     * Selects the Dalvik or ART heap threshold and the jvm label written into the dump bean.
     */
    private boolean isDalvik = false;
    /**
     * Key-value storage key holding the last dump day as a yyyy-MM-dd string.
     */
    private static final String KEY_LAST_DUMP_DATE = "last_dump_heap_date";
    //默认的内存超标的次数, 在超标的次数达到该值时分析当前内存
    private static final int DEFAULT_OVERSHOOT_COUNT = 3;
    //当前内存超标的次数, 需要达到一定值再dump, 避免bitmap的 的pss波动
    private int overshootCount = 0;
    //是否进行heap ananlyze, 如果开启多次超标, 表示分析开启
    private boolean analyzeDump = false;
    //内存监控的时间间隔
    private static final int DEFAULT_DELAY_MILLIS = 10 * 1000;
    //默认后台延时分析时间
    private static final int DEFAULT_DUMP_DELAY_MILLIS = 60 * 1000;
    /**
     * Fixed when the class loads, so every memory check and dump path is disabled in release
     * builds.
     */
    private static final boolean IS_HEAP_ANALYZE_ON = !BuildConfigUtils.isRelease();
    private static final int MSG_CHECK_MEMORY = 1;//定时检测
    private static final int MSG_DUMP_HEAP = 2;//定时dump

    /**
     * isMainProcess compares the full process name, so a secondary process of the same app yields
     * false.
     */
    @Override
    public void onCreate() {
        isDalvik = Utilities.isDalvik();
        isMainProcess = TextUtils.equals(Utilities.getCurProcessNameV2(), BuildConfigUtils.getPackageName());
        //启动block监测
        BlockCanary.install(mContext, new AppBlockCanaryContext()).start();
    }


    @Override
    public String getName() {
        return ICanary.class.getName();
    }

    @Override
    public void dumpHeap() {

    }

    /**
     * Posts only the first check; later checks are re-posted by the handler itself every 10
     * seconds.
     */
    @Override
    protected void appLaunch() {
        if (IS_HEAP_ANALYZE_ON && isMainProcess) {
            mHandler.sendEmptyMessageDelayed(MSG_CHECK_MEMORY, DEFAULT_DELAY_MILLIS);
        }
    }

    /**
     * Clearing the stored date in non-release builds lets the next background visit pass
     * checkDumpDate again; removing the pending dump means a dump only happens if the app stays in
     * background for the whole 60 seconds.
     */
    @Override
    protected void enterForeground() {
        if (!BuildConfigUtils.isRelease()) {
            IStorage storage = Storage.defaultKVStorage(mContext);
            storage.put(KEY_LAST_DUMP_DATE, "");
        }

        if (mHandler.hasMessages(MSG_DUMP_HEAP)) {
            mHandler.removeMessages(MSG_DUMP_HEAP);
        }
    }

    /**
     * All four conditions must hold at the moment of going to background; memory is measured again
     * here rather than reusing the last poll.
     */
    @Override
    protected void enterBackground() {
        boolean isMemOverShoot = isMemoryOverShoot();
        if (IS_HEAP_ANALYZE_ON && analyzeDump && isMemOverShoot && checkDumpDate()) {
            mHandler.sendEmptyMessageDelayed(MSG_DUMP_HEAP, DEFAULT_DUMP_DELAY_MILLIS);
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that builds this module, and both message kinds are handled there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CHECK_MEMORY:
                    //检查内存超标
                    boolean isMemOverShoot = isMemoryOverShoot();
                    // The counter is only incremented when memory overshoots, and it is never
                    // reset. Example: overshoots on polls 1, 2, 3 and 5 give counts 1, 2, 3, 4,
                    // and the flag is armed on poll 5, since only 4 > 3.
                    if (isMemOverShoot && ++overshootCount > DEFAULT_OVERSHOOT_COUNT && IS_HEAP_ANALYZE_ON) {
                        analyzeDump = true;
                    }
                    // Removing any queued check before re-posting keeps a single 10-second polling
                    // chain.
                    if (mHandler.hasMessages(MSG_CHECK_MEMORY)) {
                        mHandler.removeMessages(MSG_CHECK_MEMORY);
                    }
                    mHandler.sendEmptyMessageDelayed(MSG_CHECK_MEMORY, DEFAULT_DELAY_MILLIS);
                    break;
                case MSG_DUMP_HEAP:
                    // Disarming first means the next background dump needs another overshooting
                    // poll; because overshootCount stays above 3, one overshoot is enough to
                    // re-arm.
                    analyzeDump = false;
                    dumpAndAnalyzeHeap(mContext);
                    // Saved right after the asynchronous dump is submitted, so the date is stored
                    // even if the dump later returns null.
                    saveDumpDate();


            }
        }
    };


    /**
     * 在超标的时候dump和分析日志
     */
    private void dumpAndAnalyzeHeap(final Context context) {
        AsyncExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Requests a collection and waits 100 ms before dumping; a null bean from dumpHeap
                // ends the task without starting the service.
                System.gc();
                try {
                    Thread.sleep(100L);
                }catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                HprofBean hprof = dumpHeap(context);
                if (hprof == null) {
                    return;
                }
                startHeapAnalyzeService(hprof);
            }
        });

    }

    /**
     * 检测内存是否越过预警阈值
     *
     * @return true ： 超出阈值；
     */
    private boolean isMemoryOverShoot() {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        int pid = Process.myPid();
        Debug.MemoryInfo[] mis = am.getProcessMemoryInfo(new int[]{pid});
        // A missing or empty result from getProcessMemoryInfo counts as no overshoot.
        if (mis == null || mis.length <= 0) {
            return false;
        }
        Debug.MemoryInfo mi = mis[0];
        int totalPss = mi.getTotalPss();
        int dalvikPss = mi.dalvikPss;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mi.getMemoryStats();
        }
        // dalvikPss is in kB, so the threshold is 71680 kB (70 MB) on Dalvik and 92160 kB (90 MB)
        // on ART; e.g. dalvikPss 95000 on ART overshoots.
        final int NORMAL_HEAP_SIZE = isDalvik ? 70 * 1024: 90 * 1024 ; //normal dalvik heap size
        // A value exactly equal to the threshold is not an overshoot.
        if (dalvikPss <= NORMAL_HEAP_SIZE) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * check dump date isEquals textdate
     *
     * @return true : not equals; false: equals
     */
    private boolean checkDumpDate() {
        // Returns false only when the stored day equals today's yyyy-MM-dd string in the default
        // time zone; a missing key reads as "" and so returns true.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String date = format.format(new Date());
        IStorage storage = Storage.defaultKVStorage(mContext);
        String lastDumpDate = storage.get(KEY_LAST_DUMP_DATE, "");
        Logger.d("---last dump date:" + lastDumpDate + ",date:" + date);
        if (TextUtils.equals(lastDumpDate, date)) {
            return false;
        }
        return true;

    }

    /**
     * Uses the same yyyy-MM-dd format as checkDumpDate so the two strings compare equal on the
     * same day.
     */
    private void saveDumpDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String date = format.format(new Date());
        IStorage storage = Storage.defaultKVStorage(mContext);
        storage.put(KEY_LAST_DUMP_DATE, date);

    }

    /**
     * start heap dump service
     */
    private void startHeapAnalyzeService(HprofBean hprof) {

        // The bean travels as an intent extra under HEAPDUMP_EXTRA, and the service reads it back
        // with getSerializableExtra.
        Intent intent = new Intent(mContext, HeapAnalyzeService.class);
        intent.putExtra(HeapAnalyzeService.HEAPDUMP_EXTRA, hprof);
        mContext.startService(intent);
    }

    /**
     * Sends a bean with empty directory and package and the test flag set, which makes the service
     * trace heap usage under "test" instead of running analysis.
     */
    private void startHeapAnalyzeServiceTest() {
        Intent intent = new Intent(mContext, HeapAnalyzeService.class);
        HprofBean hprofBean = new HprofBean(mContext, "", "");
        hprofBean.setTestFlag(true);
        intent.putExtra(HeapAnalyzeService.HEAPDUMP_EXTRA, hprofBean);
        mContext.startService(intent);

    }

    /**
     * 生产 hprof 文件
     *
     * @return hprof文件数据结构
     */
    private HprofBean dumpHeap(Context context) {
        // Returns null when external storage is not mounted or when anything in the dump throws,
        // including an IOException from dumpHprofData.
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                String hprofDir = HprofBean.getDumpDir(context);
                Logger.d("start dump dir:" + hprofDir);
                HprofBean hprofBean = new HprofBean(context, hprofDir, BuildConfigUtils.getPackageName());
                hprofBean.setJvm(isDalvik ? "Dalvik" : "ART");
                // Writes the heap to the file path held by the bean, which was built from the dump
                // directory and package name.
                android.os.Debug.dumpHprofData(hprofBean.getHprof());
                Logger.d(String.format("create dumpfile %s done!", hprofBean.getHprof()));
                return hprofBean;
            } else {
                //非mount 状态返回null
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 清除图形缓存数据
     */
    private void cleanGraphicsCache() {
        // Fetches the WindowManagerGlobal singleton and looks up trimMemory by reflection,
        // invoking it with TRIM_MEMORY_COMPLETE; reflection exceptions are printed and not
        // rethrown.
        Object windowsManageGlobalObj = ReflectUtils.getStaticMethod("android.view.WindowManagerGlobal",
                "getInstance", null, null);
        try {
            Class<?> windowManageGlobalClz = Class.forName("android.view.WindowManagerGlobal");
            Method trimMemoryMethod = windowManageGlobalClz.getDeclaredMethod("trimMemory");
            trimMemoryMethod.invoke(windowsManageGlobalObj, ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }


}
