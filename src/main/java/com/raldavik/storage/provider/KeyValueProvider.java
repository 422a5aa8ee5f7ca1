/*
 * Exposes the "config" table to other processes through three URI forms: the whole table, one row
 * by numeric id, and rows by key. Each write method matches the URI and narrows the caller's
 * selection with an id or key condition joined by "and". It then notifies observers of the URI,
 * even if the operation threw. The database comes from the shared KeyValueDBHelper opened in
 * onCreate.
 */
package com.raldavik.storage.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.raldavik.storage.Storage;
import com.raldavik.utils.BuildConfigUtils;

//1外部进程查询全部
//2外部进程查询id
//3外部进程查询key
public class KeyValueProvider extends ContentProvider{
   
	public static final String AUTHORITY = BuildConfigUtils.getPackageName() + ".StorageProvider";
	private static final int CODE_QUERY_TABLE = 1;
	private static final int CODE_QUERY_ID = 2;
	private static final int CODE_QUERY_KEY = 3;
	/**
	 * For example, <authority>/config matches 1, <authority>/config/42 matches 2, and
	 * <authority>/config/key/theme matches 3, with "theme" taken as the last path segment.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static{
		uriMatcher.addURI(AUTHORITY, KeyValue.TABLE_DEFAULT, CODE_QUERY_TABLE);
		uriMatcher.addURI(AUTHORITY, KeyValue.TABLE_DEFAULT + "/#", CODE_QUERY_ID);
		uriMatcher.addURI(AUTHORITY, KeyValue.TABLE_DEFAULT + "/key/*", CODE_QUERY_KEY);
	}
	
	private KeyValueDBHelper dbhelper;

	@Override
	public boolean onCreate() {
		dbhelper = KeyValueDBHelper.getInstance(getContext(), null);
		// Opening the writable database here forces the helper's create or upgrade scripts to run
		// before any request.
		dbhelper.getWritableDatabase();
		Storage.defaultKVStorage(getContext());
		Storage.bridgeKVStorage(getContext());
		return true;
	}
	
	@Override
	public String getType(Uri uri) {
		return null;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		try {
			// Passing _value as the null column hack lets an empty ContentValues still insert a
			// row; the insert runs before the URI is matched.
			long id = db.insert(KeyValue.TABLE_DEFAULT, KeyValue.COLUMN_VALUE, values);
			switch (uriMatcher.match(uri)) {
			case CODE_QUERY_TABLE:
				return ContentUris.withAppendedId(uri, id);
			case CODE_QUERY_ID:
				// Replaces the last path segment with the new id, e.g. .../config/7 inserted as
				// row 12 returns .../config/12.
				String uriStr = uri.toString();
				int index = uriStr.lastIndexOf("/");
				uriStr = uriStr.substring(0, index + 1);
				return Uri.parse(uriStr + id);
			case CODE_QUERY_KEY:
				return uri;
			default:
				throw new IllegalArgumentException("Unknown uri:" + uri);
			}
		} finally {
			// The caller's ContentValues is cleared and put back in KeyValue's pool, so it should
			// come from KeyValue.obtain and must not be reused.
			KeyValue.release(values);
			getContext().getContentResolver().notifyChange(uri, null);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		try {
			switch (uriMatcher.match(uri)) {
			case CODE_QUERY_TABLE:
				return db.delete(KeyValue.TABLE_DEFAULT, selection, selectionArgs);
			case CODE_QUERY_ID:
				long id = ContentUris.parseId(uri);
				// For example, id 5 with selection "a = ?" gives "_id = 5 and (a = ?)"; the id is
				// inlined, so selectionArgs bind only to the caller's own placeholders.
				String where = String.format("%s = %s", KeyValue.COLUMN_ID, id) + (!TextUtils.isEmpty(selection) ? " and ("+selection+")" : "");
				return db.delete(KeyValue.TABLE_DEFAULT, where, selectionArgs);
			case CODE_QUERY_KEY:
				String key = uri.getLastPathSegment();
				where = KeyValue.COLUMN_KEY + " = ?" + (!TextUtils.isEmpty(selection) ? " and ("+selection+")" : "");
				// The key fills the leading "_key = ?" placeholder, so it goes ahead of the
				// caller's arguments.
				return db.delete(KeyValue.TABLE_DEFAULT, where, prependArg(key, selectionArgs));
			default:
				return 0;
			}
		} finally {
			getContext().getContentResolver().notifyChange(uri, null);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		try {
			switch (uriMatcher.match(uri)) {
			case CODE_QUERY_TABLE:
				return db.update(KeyValue.TABLE_DEFAULT, values, selection, selectionArgs);
			case CODE_QUERY_ID:
				long id = ContentUris.parseId(uri);
				String where = String.format("%s = \"%s\"", KeyValue.COLUMN_ID, id) + (!TextUtils.isEmpty(selection) ? " and ("+selection+")" : "");
				return db.update(KeyValue.TABLE_DEFAULT, values, where, selectionArgs);
			case CODE_QUERY_KEY:
				String key = uri.getLastPathSegment();
				where = KeyValue.COLUMN_KEY + " = ?" + (!TextUtils.isEmpty(selection) ? " and ("+selection+")" : "");
				return db.update(KeyValue.TABLE_DEFAULT, values, where, prependArg(key, selectionArgs));
			default:
				return 0;
			}
		} finally {
			getContext().getContentResolver().notifyChange(uri, null);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Unlike the write methods, queries send no change notification, and an unmatched URI
		// yields null rather than an exception.
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		switch (uriMatcher.match(uri)) {
		case CODE_QUERY_TABLE:
			return db.query(KeyValue.TABLE_DEFAULT, projection, selection, selectionArgs, null, null, sortOrder);
		case CODE_QUERY_ID:
			long id = ContentUris.parseId(uri);
			String where = String.format("%s = \"%s\"", KeyValue.COLUMN_ID, id) + (!TextUtils.isEmpty(selection) ? " and ("+selection+")" : "");
			return db.query(KeyValue.TABLE_DEFAULT, projection, where, selectionArgs, null, null, sortOrder);
		case CODE_QUERY_KEY:
			String key = uri.getLastPathSegment();
			where = KeyValue.COLUMN_KEY + " = ?" + (!TextUtils.isEmpty(selection) ? " and ("+selection+")" : "");
			return db.query(KeyValue.TABLE_DEFAULT, projection, where, prependArg(key, selectionArgs), null, null, sortOrder);
		default:
			return null;
		}
	}

	// 将key作为第一个绑定参数放在调用方参数之前
	private static String[] prependArg(String arg, String[] args) {
		// For example, ("theme", ["x"]) returns ["theme", "x"], and a null argument array becomes
		// just the key.
		if (args == null) {
			return new String[]{arg};
		}
		String[] result = new String[args.length + 1];
		result[0] = arg;
		System.arraycopy(args, 0, result, 1, args.length);
		return result;
	}
	
}
