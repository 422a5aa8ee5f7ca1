package com.raldavik.canary;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.util.Printer;

import com.alibaba.fastjson.JSON;
import com.raldavik.canary.heap.bean.HprofBean;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.statistics.db.StatisticsDBUtil;
import com.raldavik.testsupport.ShopServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CanaryModuleTest extends ShopServerTest {

    @Test
    public void mainThreadBlockOverTheThresholdIsTracedAsBlockLog() throws Exception {
        ModuleManager.appLaunch();
        // Robolectric's main looper prints nothing around a message, so the test prints what Looper.loop prints to
        // the printer BlockCanary installed, around 1.2 s of main-thread work (the threshold is 1 s).
        Field logging = Looper.class.getDeclaredField("mLogging");
        logging.setAccessible(true);
        Printer monitor = (Printer) logging.get(Looper.getMainLooper());
        monitor.println(">>>>> Dispatching to Handler (test) null: 0");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(900));
        Thread.sleep(1200);
        monitor.println("<<<<< Finished to Handler (test) null");
        String[] block = new String[1];
        await(() -> (block[0] = last("blockLog")) != null);
        assertTrue(JSON.parseObject(block[0]).getString("blockInfo").contains(getClass().getName()));
    }

    @Test
    public void heapDumpIsAnalysedAndTheReportUploaded() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        HprofBean hprof = new HprofBean(app, HprofBean.getDumpDir(app), "small");
        // Debug.dumpHprofData does not dump under Robolectric: a small JVM that loaded Bitmap dumps its own heap.
        Process dump = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Xmx16m", "-cp",
                System.getProperty("java.class.path"), SmallHeap.class.getName(), hprof.getHprof()).inheritIO().start();
        assertEquals(0, dump.waitFor());
        Robolectric.buildIntentService(HeapAnalyzeService.class).create().get()
                .onHandleIntent(new Intent().putExtra(HeapAnalyzeService.HEAPDUMP_EXTRA, hprof));
        String[] report = new String[1];
        await(() -> (report[0] = last("heapUsage")) != null);
        assertTrue(JSON.parseObject(report[0]).getString("url").startsWith("http://files.example/sp/files/"));
    }

    public static class SmallHeap {
        public static void main(String[] args) throws Exception {
            Class.forName("android.graphics.Bitmap", false, SmallHeap.class.getClassLoader());
            ManagementFactory.getPlatformMXBean(com.sun.management.HotSpotDiagnosticMXBean.class).dumpHeap(args[0], true);
        }
    }

    private static String last(String key) {
        try (Cursor cursor = StatisticsDBUtil.getInstance(RuntimeEnvironment.getApplication()).getDb().rawQuery(
                "select tagvalue from statistics where tagkey = ? order by _id desc limit 1", new String[]{key})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
