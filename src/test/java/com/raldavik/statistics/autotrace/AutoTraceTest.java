/*
 * Checks automatic click tracing on the settings screen. With the trace module in edit mode, a
 * click on the clear-cache row stores a clickMonitorV1 event whose url is the settings page. A
 * long press then opens an editor that shows the event's xpath and the app list fetched from the
 * stub server.
 */
package com.raldavik.statistics.autotrace;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raldavik.runtime.IAutoTrace;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.sjlh.app.usercenter.activity.SettingActivity;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.statistics.R;
import com.raldavik.statistics.db.StatisticsDBUtil;
import com.raldavik.testsupport.ShopServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AutoTraceTest extends ShopServerTest {

    @Test
    public void clickIsTracedAndLongPressInEditModeListsTheServersSpmApps() {
        ModuleManager.appLaunch();
        // Edit mode is switched on before the screen is built, so the long press below opens the
        // editor.
        ModuleManager.getModule(IAutoTrace.class).editMode(true);
        View row = Robolectric.setupActivity(SettingActivity.class)
                .findViewById(com.raldavik.sjlh.app.usercenter.R.id.clear_cache_layout);
        row.performClick();
        // A one-slot array lets the lambda keep the event it found.
        JSONObject[] event = new JSONObject[1];
        await(() -> (event[0] = lastClick()) != null);
        assertEquals(UrlProvider.getSettingsPage(), event[0].getString("url"));

        row.performLongClick();
        Activity editor = setUpNextStarted().get();
        // The editor's path text must match the xpath stored with the click, which ties the editor
        // to the same view.
        assertEquals(event[0].getString("xpath"), ((TextView) editor.findViewById(R.id.id_path)).getText().toString());
        ViewGroup apps = editor.findViewById(R.id.id_flowlayout_a);
        // One app name from the server's answer fills the flow layout.
        await(() -> apps.getChildCount() == 1);
        assertEquals("鲸选", ((TextView) apps.getChildAt(0)).getText().toString());
    }

    private static JSONObject lastClick() {
        // Returns the newest clickMonitorV1 row by _id, parsed as JSON, or null when the table
        // holds none.
        try (Cursor cursor = StatisticsDBUtil.getInstance(RuntimeEnvironment.getApplication()).getDb().rawQuery(
                "select tagvalue from statistics where tagkey = ? order by _id desc limit 1", new String[]{"clickMonitorV1"})) {
            return cursor.moveToFirst() ? JSON.parseObject(cursor.getString(0)) : null;
        }
    }
}
