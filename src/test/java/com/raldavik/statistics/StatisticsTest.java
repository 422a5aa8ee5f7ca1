/*
 * Checks the statistics pipeline. Trace events are stored in the local statistics table, and when
 * the app goes to the background they are uploaded to the stub server and removed. The test counts
 * rows by its own tag key and reads what the server received.
 */
package com.raldavik.statistics;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONObject;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.statistics.db.StatisticsDBUtil;
import com.raldavik.testsupport.ShopServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shopstub.MiscApi;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest extends ShopServerTest {

    @Test
    public void eventsAreStoredThenUploadedAndRemovedAfterTheServersOk() {
        // A key unique to this run, so rows left by other tests never count.
        String key = "miscTest" + System.nanoTime();
        SQLiteDatabase db = StatisticsDBUtil.getInstance(RuntimeEnvironment.getApplication()).getDb();
        ModuleManager.appLaunch();
        AppTraceTool.insert(key, "first");
        AppTraceTool.insert(key, "second");
        await(() -> stored(db, key) == 2);

        // The wait for zero rows covers both upload and removal; the server's log must then hold
        // both values in insert order.
        ModuleManager.enterBackground();
        await(() -> stored(db, key) == 0);
        List<String> uploaded = new ArrayList<>();
        for (Object event : MiscApi.received("events")) {
            if (key.equals(((JSONObject) event).getString("tagKey"))) {
                uploaded.add(((JSONObject) event).getString("tagValue"));
            }
        }
        assertEquals(Arrays.asList("first", "second"), uploaded);
    }

    private static int stored(SQLiteDatabase db, String key) {
        // count(*) always yields exactly one row, so moveToFirst needs no check;
        // try-with-resources closes the cursor.
        try (Cursor cursor = db.rawQuery("select count(*) from statistics where tagkey = ?", new String[]{key})) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
