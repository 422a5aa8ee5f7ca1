/*
 * Robolectric tests of the key-value storage, both through IStorage and through its content
 * provider. providerValue reads a key back through the provider's config/key/<key> URI. Writes
 * reach the provider later, so each test polls, at most 500 times 10 ms, until the value or the
 * notifications appear.
 */
package com.raldavik.storage;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.raldavik.storage.core.ConfigTableEditor;
import com.raldavik.storage.provider.KeyValue;
import com.raldavik.storage.provider.KeyValueDBHelper;
import com.raldavik.storage.provider.KeyValueProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String providerValue(String key) {
        Uri uri = Uri.parse("content://" + KeyValueProvider.AUTHORITY + "/config/key/" + key);
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            // A query with no row gives null, which the polling loops use to mean "not there".
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(KeyValue.COLUMN_VALUE)) : null;
        }
    }

    @Test
    public void valuesRoundTripThroughTheProviderAndNotifyObservers() throws Exception {
        List<String> changed = new ArrayList<>();
        Storage.Provider provider = Storage.createDefaultProvider(app);
        // The observer reads the value at notification time, so a late notification records the
        // latest value, not the one that caused it.
        provider.registerStorageObserver("infra_key", (p, key) -> changed.add(key + "=" + p.get(key, null)));

        IStorage storage = Storage.defaultKVStorage(app);
        storage.put("infra_key", "first");
        storage.putInt("infra_key", 2);
        // Waits for two notifications, one per write, idling the main looper so that callbacks
        // posted there can run.
        for (int i = 0; i < 500 && changed.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        // The int written by putInt reads back through the provider as the string "2".
        assertEquals("2", providerValue("infra_key"));
        assertEquals(2, storage.getInt("infra_key", 0));
        assertEquals("infra_key=2", changed.get(changed.size() - 1));
    }

    @Test
    public void aKeyDeletedWhileTheTableLoadsStaysDeleted() throws Exception {
        IStorage storage = Storage.defaultKVStorage(app);
        storage.put("deleted_key", "stored");
        // Waits until the put is visible through the provider, so the delete below acts on a
        // stored row.
        for (int i = 0; i < 500 && providerValue("deleted_key") == null; i++) {
            Thread.sleep(10);
        }
        // The open transaction holds the worker's load of the table until the delete is queued.
        SQLiteDatabase db = KeyValueDBHelper.getInstance(app, null).getWritableDatabase();
        db.beginTransaction();
        ConfigTableEditor editor = new ConfigTableEditor(app);
        editor.delete("deleted_key");
        // Ended without being marked successful, so it rolls back; it wrote nothing and only
        // served to stall the load.
        db.endTransaction();
        for (int i = 0; i < 500 && providerValue("deleted_key") != null; i++) {
            Thread.sleep(10);
        }
        // Both the provider and the editor's own view must have lost the key.
        assertNull(providerValue("deleted_key"));
        assertNull(editor.get("deleted_key"));
    }
}
