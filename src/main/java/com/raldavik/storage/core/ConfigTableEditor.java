/*
 * Runs the "config" table's queued operations through a ContentResolver. It uses content URIs
 * built from KeyValueProvider.AUTHORITY and the table name, plus "/key/" and the key for single
 * rows. operateTableAync, called on the StorageModel worker, maps each operation to resolver calls
 * and keeps the key set in step with puts and deletes. The LOADING case copies every row into the
 * key set and the mirror, then marks the table loaded in a finally block, so callers stop blocking
 * on misses.
 */
package com.raldavik.storage.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.raldavik.storage.provider.KeyValue;
import com.raldavik.storage.provider.KeyValueDBHelper;
import com.raldavik.storage.provider.KeyValueProvider;
import com.raldavik.storage.provider.OpenHelper;

/**
 * 功能：通过ContentProvider读写config表
 */
public class ConfigTableEditor extends AbsTableEditor {
    public ConfigTableEditor(Context context) {
        super(context);
        // Registering queues this table's LOADING operation on the worker.
        mDefaultDatabaseModel.registerTableEditor(this);
    }

    @Override
    public OpenHelper getDatabase() {
        return KeyValueDBHelper.getInstance(mContext, null);
    }


    @Override
    public OperationResult operateTableAync(Operation operation) {
        OperationResult result = null;
        if (operation == null) {
            return null;
        }

        switch (operation.type) {
            case LOADING:
                queryAll();
                // No result is made here, so a callback for this type would receive null.
                break;

            case PUT:
                insertKetSet(operation.key);
                long rowId = insert(operation.key, operation.value);
                result = new OperationResult(rowId);
                break;

            case QUERY:
                String value = query(operation.key);
                // A missing row still gives a KeyValue, with a null value, so the result reports
                // success. GetOperationCallback then skips it because the value is null.
                KeyValue kv = new KeyValue(operation.key, value);
                result = new OperationResult(kv);
                break;

            case DELETE:
                removeKeySet(operation.key);
                int deleteRows = del(operation.key);
                // The int count goes to the row-id constructor, so 0 deleted rows gives success
                // false and 1 gives true.
                result = new OperationResult(deleteRows);
                break;
        }

        return result;
    }


    /**
     * Reads the key's rows in id order. The first row whose _value differs is updated, and the
     * resolver's updated-row count is returned. If every row matches, nothing is written. With no
     * rows it inserts and returns -1.
     */
    private long insert(String key, String value) {
        Uri uri = getKeyUri(key);
        ContentValues contentValues = KeyValue.obtain(key, value);

        ContentResolver cr = mContext.getContentResolver();

        boolean exist = false;
        Cursor keyCursor = null;
        long rowId = -1;
        try {
            keyCursor = cr.query(uri, null, null, null, BaseColumns._ID + " asc");
            if (keyCursor != null) {
                while (keyCursor.moveToNext()) {
                    exist = true;
                    String oldValue = keyCursor.getString(keyCursor.getColumnIndex("_value"));
                    if (!TextUtils.equals(value, oldValue)) {
                        // 值有变化时更新该key的数据
                        rowId = cr.update(uri, contentValues, null, null);
                        return rowId;
                    }
                }
            }
        } catch (Exception e) {
            // Errors are printed and swallowed. If one came before any row was seen, exist is
            // still false and the insert below runs.
            e.printStackTrace();
        } finally {
            if (keyCursor != null) {
                keyCursor.close();
            }
        }
        if (!exist) {
            // key不存在时新增数据
            cr.insert(uri, contentValues);
        }

        return rowId;
    }

    private int del(String key) {
        Uri uri = getKeyUri(key);
        ContentResolver cr = mContext.getContentResolver();

        return cr.delete(uri, null, null);
    }

    private String query(String key) {
        Uri uri = getKeyUri(key);
        ContentResolver cr = mContext.getContentResolver();

        Cursor keyCursor = null;
        try {
            keyCursor = cr.query(uri, null, null, null, BaseColumns._ID + " asc");
            // Only the first row in id order is read.
            if (keyCursor == null || !keyCursor.moveToNext()) {
                return null;
            }
            return keyCursor.getString(keyCursor.getColumnIndex("_value"));
        } finally {
            if (keyCursor != null) {
                keyCursor.close();
            }
        }
    }

    private void queryAll() {
        Uri uri = getUri();
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(uri, null, null, null, BaseColumns._ID + " asc");
            while (cursor != null && cursor.moveToNext()) {
                String key = cursor.getString(cursor.getColumnIndex("_key"));
                insertKetSet(key);
                if (!mMirror.containsKey(key)) {// 内存中已有的值优先
                    String value = cursor.getString(cursor.getColumnIndex("_value"));
                    loadToMirror(key, value);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // This runs in finally, so the table counts as loaded even when the cursor is null or
            // reading fails.
            setDbLoaded();
        }
    }


    private Uri getKeyUri(String key) {
        return Uri.parse(getAuthorities() + getTablePath() + "/key/" + key);
    }

    private Uri getUri(long id) {
        return Uri.parse(getAuthorities() + getTablePath() + "/" + String.valueOf(id));
    }

    private Uri getUri() {
        return Uri.parse(getAuthorities() + getTablePath() + "/");
    }


    private String getAuthorities() {
        return "content://" + KeyValueProvider.AUTHORITY + "/";
    }

    private String getTablePath() {
        return getTableName();
    }


    @Override
    public String getTableName() {
        return "config";
    }
}
