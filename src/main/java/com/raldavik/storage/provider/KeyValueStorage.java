package com.raldavik.storage.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.raldavik.storage.IStorage;
import com.raldavik.storage.Storage;
import com.raldavik.storage.StorageObserver;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KeyValueStorage implements IStorage {

    /**
     * Must equal the table name the provider's UriMatcher registers ("config"); URIs built for any
     * other table match none of its patterns.
     */
    private static String TABLE_DEFAULT = "config";

    private Context mContext;
    private String mTableName;
    /**
     * Keyed by the full key URI string, so each key has at most one wrapper registered with the
     * ContentResolver.
     */
    private Map<String, KeyValueContentObserver> mObservers = new HashMap<>();

    public KeyValueStorage(Context context) {
        mContext = context;
        mTableName = TABLE_DEFAULT;
    }

    @Deprecated
    public KeyValueStorage(Context context, String table) {
        mContext = context;
        mTableName = table;
    }

    private String getAuthorities() {
        return "content://" + NoSqlProvider.AUTHORITY + "/";
    }

    private Uri getUri(long id) {
        return Uri.parse(getAuthorities() + mTableName + "/" + String.valueOf(id));
    }

    private Uri getKeyUri(String key) {
        return Uri.parse(getAuthorities() + mTableName + "/key/" + key);
    }

    private String getKey(Uri uri) {
        if (uri == null) {
            return null;
        }
        // Strips the key-URI prefix to recover the key; a URI outside this table's key form comes
        // back as the whole URI string, unchanged.
        return uri.toString().replace(getAuthorities() + mTableName + "/key/" , "");
    }

    @Override
    public void open() {

    }

    @Override
    public void close() {

    }

    @Override
    public boolean isOpen() {
        return true;
    }

    @Override
    public void put(String key, String value) {
        Uri uri = getKeyUri(key);
        ContentValues values = KeyValue.obtain(key, value);
        boolean isExist = false;
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = null;
        try {
            // Checks for existing rows for the key, oldest first; if the stored value equals the
            // new one, nothing is written and so no change notification is sent.
            cursor = resolver.query(uri, null, null, null, "_id asc");
            if (cursor != null) {
                // update on the first row whose value differs; otherwise only mark the key as existing
                while (cursor.moveToNext()) {
                    isExist = true;
                    String oldValue = cursor.getString(cursor.getColumnIndex("_value"));
                    if (!TextUtils.equals(value, oldValue)) {
                        // Update goes through the key URI, so the provider rewrites every row with
                        // this key, not only the row just read.
                        resolver.update(uri, values, null, null);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // A failing query or update is only printed; if the failure came before any row was
            // seen, isExist stays false and an insert follows.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (!isExist) {
            // Runs outside the try, so an insert failure reaches the caller.
            resolver.insert(uri, values);
        }
    }

    @Override
    public void put(String key, Object value) {
        put(key, JSON.toJSONString(value));
    }

    @Override
    public void put(String key, Object[] value) {
        put(key, JSON.toJSONString(value));
    }

    @Override
    public void putInt(String key, int value) {
        put(key, String.valueOf(value));
    }

    @Override
    public void putShort(String key, short value) {
        put(key, String.valueOf(value));
    }

    @Override
    public void putBoolean(String key, boolean value) {
        put(key, String.valueOf(value));
    }

    @Override
    public void putDouble(String key, double value) {
        put(key, String.valueOf(value));
    }

    @Override
    public void putFloat(String key, float value) {
        put(key, String.valueOf(value));
    }

    @Override
    public void putLong(String key, long value) {
        put(key, String.valueOf(value));
    }

    @Override
    public void del(String key) {
        Uri uri = getKeyUri(key);
        mContext.getContentResolver()
                .delete(uri, null, null);
    }

    @Override
    public void destroy() {

    }

    @Override
    public String get(String key, String defValue) {
        // Returns the first row's _value by ascending _id, or defValue when the query gives no
        // cursor or no rows; a stored null value comes back as null, not as defValue.
        String value = defValue;
        Uri uri = getKeyUri(key);
        Cursor cursor = null;
        ContentResolver resolver = mContext.getContentResolver();
        try {
            // There is no catch here, so a provider exception, such as one for an unmatched URI,
            // reaches the caller.
            cursor = resolver.query(uri, null, null, null, "_id asc");
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    value = cursor.getString(cursor.getColumnIndex("_value"));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return value;
    }

    @Override
    public <T> T getObject(String key, Class<T> tClass) {
        String value = get(key, null);
        try {
            // Any parse failure gives null; no default is taken.
            return JSON.parseObject(value, tClass);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public <T> T[] getObjectArray(String key, Class<T> tClass) {
        String value = get(key, null);
        try {
            List<T> list = JSON.parseArray(value, tClass);
            // Array.newInstance builds a correctly typed T[] of the list's size; a missing key or
            // bad JSON ends in the catch, which returns null.
            return list.toArray((T[]) Array.newInstance(tClass, list.size()));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public short getShort(String key, short defValue) {
        String value = get(key, null);
        try {
            // A missing key passes null, which makes valueOf throw, so defValue is returned; the
            // same happens for non-numbers and out-of-range text such as "70000".
            return Short.valueOf(value);
        } catch (Exception e) {
            return defValue;
        }
    }

    @Override
    public int getInt(String key, int defValue) {
        String value = get(key, null);
        try {
            return Integer.valueOf(value);
        } catch (Exception e) {
            return defValue;
        }
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        String value = get(key, null);
        try {
            // The null check is needed because Boolean.valueOf(null) returns false instead of
            // throwing; any stored text other than "true" (case ignored) reads as false.
            return value == null ? defValue : Boolean.valueOf(value);
        } catch (Exception e) {
            return defValue;
        }
    }

    @Override
    public double getDouble(String key, double defValue) {
        String value = get(key, null);
        try {
            return Double.valueOf(value);
        } catch (Exception e) {
            return defValue;
        }
    }

    @Override
    public long getLong(String key, long defValue) {
        String value = get(key, null);
        try {
            return Long.valueOf(value);
        } catch (Exception e) {
            return defValue;
        }
    }

    @Override
    public float getFloat(String key, float defValue) {
        String value = get(key, null);
        try {
            return Float.valueOf(value);
        } catch (Exception e) {
            return defValue;
        }
    }

    @Override
    public void registerObserver(Storage.Provider provider, String key, StorageObserver observer) {
        Uri uri = getKeyUri(key);
        // One wrapper per key: a later registration for the same key only adds the observer, and
        // its provider argument is not used.
        KeyValueContentObserver contentObserver = mObservers.get(uri.toString());
        if (contentObserver == null) {
            contentObserver = new KeyValueContentObserver(provider, observer);
            mObservers.put(uri.toString(), contentObserver);
            if (mContext.getContentResolver() != null) {
                // notifyForDescendants is false, so only notifications on this exact key URI reach
                // the wrapper; the provider sends notifications with that URI on writes made by
                // key.
                mContext.getContentResolver()
                        .registerContentObserver(uri, false, contentObserver);
            }
        } else {
            contentObserver.addObserver(observer);
        }
    }

    @Override
    public void unregisterObserver(StorageObserver observer) {
        // Removes the observer from every key; a wrapper left empty is unregistered from the
        // ContentResolver and removed through the iterator, which avoids a
        // ConcurrentModificationException on the map.
        Iterator<String> keys = mObservers.keySet()
                .iterator();
        while(keys.hasNext()) {
            String key = keys.next();
            KeyValueContentObserver value = mObservers.get(key);
            if (value == null) {
                continue;
            }

            value.removeObserver(observer);
            if (!value.isObserverEmpty()) {
                continue;
            }
            if (mContext.getContentResolver() != null) {
                mContext.getContentResolver()
                        .unregisterContentObserver(value);
            }
            keys.remove();
        }
    }

    /**
     * Passes one key URI's content notifications to a list of StorageObservers, running onChange
     * on the provider's main handler.
     */
    private class KeyValueContentObserver extends ContentObserver {

        private List<StorageObserver> mObservers = new ArrayList<>();
        private Storage.Provider mProvider;

        private KeyValueContentObserver(Storage.Provider provider, StorageObserver observer) {
            super(provider.getMainHandler());
            addObserver(observer);
            mProvider = provider;
        }

        private void addObserver(StorageObserver observer) {
            if (mObservers.contains(observer)) {
                return;
            }

            mObservers.add(observer);
        }

        private void removeObserver(StorageObserver observer) {
            if (!mObservers.contains(observer)) {
                return;
            }

            mObservers.remove(observer);
        }

        private boolean isObserverEmpty() {
            return mObservers.isEmpty();
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            String key = getKey(uri);
            // Iterates over a copy, so an observer can register or unregister during its own
            // callback without disturbing the loop.
            for (StorageObserver observer : new ArrayList<>(mObservers)) {
                observer.onChanged(mProvider, key);
            }
        }
    }

}
