/*
 * Defines an entity with an inherited id, a key and a value, plus the table and column names the
 * content provider uses. It also keeps a small pool of ContentValues for building insert rows.
 */
package com.raldavik.storage.provider;

import android.content.ContentValues;
import android.support.v4.util.Pools;

import com.raldavik.storage.geendao.DaoBean;

public class KeyValue extends DaoBean {

	/**
	 * Holds up to five released ContentValues; obtain falls back to a new instance when the pool
	 * is empty.
	 */
	private final static Pools.SynchronizedPool<ContentValues> VALUES_POOL = new Pools.SynchronizedPool<ContentValues>(5);

	//key-value
	private String key;
	private String value;

	public static final String TABLE_DEFAULT = "config";
	public static final String TABLE_BRIDGE = "bridging";

	public static final String COLUMN_ID = "_id";

	public static final String COLUMN_KEY = "_key";
	public static final String COLUMN_VALUE = "_value";

	public static ContentValues obtain(String key, String value){
		ContentValues contentValues = VALUES_POOL.acquire();
		if (contentValues == null){
			contentValues = new ContentValues();
		}
		contentValues.put(COLUMN_KEY, key);
		contentValues.put(COLUMN_VALUE, value);
		return contentValues;
	}

	/**
	 * Clears the values before pooling so the next obtain starts empty; callers must not touch the
	 * object afterwards, since another thread may acquire it.
	 */
	public static void release(ContentValues values){
		values.clear();
		VALUES_POOL.release(values);
	}

	public KeyValue() {
	}

	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
