/*
 * Checks that a main-thread stall longer than the block threshold is saved as a blockLog row in
 * the statistics database. appLaunch installs the monitoring printer on the main looper. The test
 * drives that printer by printing the dispatch start and end lines itself, sleeping in between. It
 * then reads the newest blockLog value and checks that its blockInfo JSON names this test class.
 */
package com.raldavik.canary;

import android.database.Cursor;
import android.os.Looper;
import android.util.Printer;

import com.alibaba.fastjson.JSON;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.statistics.db.StatisticsDBUtil;
import com.raldavik.testsupport.ShopServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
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
        // mLogging is private to Looper, so reflection is needed to read the printer that was
        // installed.
        logging.setAccessible(true);
        Printer monitor = (Printer) logging.get(Looper.getMainLooper());
        monitor.println(">>>>> Dispatching to Handler (test) null: 0");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(900)); // the stack sampler is due at 0.8 s of this clock
        // The main thread sleeps inside this test method, which is why the sampled stack, and so
        // blockInfo, names this class.
        Thread.sleep(1200);
        monitor.println("<<<<< Finished to Handler (test) null");
        String[] block = new String[1];
        // The one-element array lets the lambda hand back the row it found.
        await(() -> (block[0] = last("blockLog")) != null);
        assertTrue(JSON.parseObject(block[0]).getString("blockInfo").contains(getClass().getName()));
    }

    private static String last(String key) {
        try (Cursor cursor = StatisticsDBUtil.getInstance(RuntimeEnvironment.getApplication()).getDb().rawQuery(
                "select tagvalue from statistics where tagkey = ? order by _id desc limit 1", new String[]{key})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
