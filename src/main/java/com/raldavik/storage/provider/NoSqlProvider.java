/*
 * Serves the key/value config table from a SQLite database through three URI shapes: the whole
 * table, a numeric row id, and key/<key>. Each operation matches the URI, turns the id or key into
 * a WHERE clause, joins any caller selection to it with AND in parentheses, and runs it on the
 * helper's database. Insert, update and delete notify observers of the exact URI used, even when
 * the operation fails; KeyValueStorage's per-key observers listen for these notifications.
 */
package com.raldavik.storage.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.raldavik.utils.BuildConfigUtils;

public class NoSqlProvider extends ContentProvider {

    /**
     * Must match the authority KeyValueStorage builds its URIs from: the app's package name plus
     * ".StorageProvider".
     */
    public static final String AUTHORITY = BuildConfigUtils.getPackageName() + ".StorageProvider";
    private static final int CODE_QUERY_ID = 2;
    private static final int CODE_QUERY_KEY = 3;

    private static final int CODE_QUERY_TABLE = 1;
    private static final String TABLE_NAME = "config";
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(AUTHORITY, TABLE_NAME, CODE_QUERY_TABLE);
        uriMatcher.addURI(AUTHORITY, TABLE_NAME + "/#", CODE_QUERY_ID);
        uriMatcher.addURI(AUTHORITY, TABLE_NAME + "/key/*", CODE_QUERY_KEY);
    }

    private KeyValueDBHelper dbhelper;

    //ContentProvider创建时 会执行这个方法 我们在这个方法里面初始化创建数据库
    @Override
    public boolean onCreate() {
        // Returning true reports a successful start; the database is reached separately in each
        // operation.
        dbhelper = KeyValueDBHelper.getInstance(getContext(), null);
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase database = dbhelper.getWritableDatabase();
        Uri result = null;
        try {
            // The row is inserted before the URI is matched, so an unmatched URI throws only after
            // the insert; "_value" is the nullColumnHack, which lets empty values still insert a
            // row.
            long rowId = database.insert(TABLE_NAME, "_value", values);
            switch (uriMatcher.match(uri)) {
                case CODE_QUERY_ID:
                    //这个把uri解析成 字符串
                    String sUri = uri.toString();
                    //把刚插入的id 拼装到uri后边
                    sUri = sUri.substring(0, sUri.lastIndexOf("/") + 1) + rowId;
                    //把新的uri 解析成uri对象
                    result = Uri.parse(sUri);
                    break;

                case CODE_QUERY_KEY:
                    // An insert made by key returns the key URI as it is, since the key already
                    // names the row.
                    result = uri;
                    break;

                case CODE_QUERY_TABLE:
                    //插入之后 通知观察者这个表发生改变，如果有某个内容提供者观察这个表的uri，就会执行他的回调
                    //调用了ContentResolver的notifyChange方法后就可以了
                    result = ContentUris.withAppendedId(uri, rowId);
                    break;

                default:
                    throw new IllegalArgumentException("Unknown uri:" + uri);
            }
        } finally {
            // Runs on success and on failure, so the values are released and observers of this URI
            // are notified in both cases.
            KeyValue.release(values);
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase database = dbhelper.getWritableDatabase();
        int deleteRowCount = 0;
        try {
            switch (uriMatcher.match(uri)) {
                case CODE_QUERY_ID:
                    // Example: .../config/12 gives "_id = 12"; selectionArgs bind only the
                    // placeholders in the appended selection.
                    String whereId = String.format("%s = %s", "_id", ContentUris.parseId(uri));
                    if (!TextUtils.isEmpty(selection)) {
                        whereId += " and (" + selection + ")";
                    }
                    deleteRowCount = database.delete(TABLE_NAME, whereId, selectionArgs);
                    break;

                case CODE_QUERY_TABLE:
                    deleteRowCount = database.delete(TABLE_NAME, selection, selectionArgs);
                    break;

                case CODE_QUERY_KEY:
                    // sqlEscapeString wraps the key in single quotes and doubles any quote inside
                    // it, e.g. token gives _key = 'token'.
                    String whereKey = String.format("%s = %s", "_key", DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                    if (!TextUtils.isEmpty(selection)) {
                        whereKey += " and (" + selection + ")";
                    }
                    deleteRowCount = database.delete(TABLE_NAME, whereKey, selectionArgs);
                    break;
            }
        } finally {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        // An unmatched URI reaches no case, so 0 is returned, yet the finally block still notifies
        // the URI.
        return deleteRowCount;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase database = dbhelper.getWritableDatabase();
        int updateRowCount = 0;
        try {
            switch (uriMatcher.match(uri)) {
                case CODE_QUERY_ID:
                    // Here the id is written inside double quotes, e.g. _id = "12", unlike the
                    // bare number in delete.
                    String whereId = String.format("%s = \"%s\"", "_id", ContentUris.parseId(uri));
                    if (!TextUtils.isEmpty(selection)) {
                        whereId += " and (" + selection + ")";
                    }
                    updateRowCount = database.update(TABLE_NAME, values, whereId, selectionArgs);
                    break;

                case CODE_QUERY_TABLE:
                    updateRowCount = database.update(TABLE_NAME, values, selection, selectionArgs);
                    break;

                case CODE_QUERY_KEY:
                    String whereKey = String.format("%s = %s", "_key", DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                    if (!TextUtils.isEmpty(selection)) {
                        whereKey += " and (" + selection + ")";
                    }
                    // Rewrites every row whose _key matches; KeyValueStorage.put updates a key
                    // this way.
                    updateRowCount = database.update(TABLE_NAME, values, whereKey, selectionArgs);
                    break;
            }
        } finally {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        // As in delete, an unmatched URI updates nothing, returns 0 and still notifies.
        return updateRowCount;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A query sends no change notification; the caller owns the returned cursor and must close
        // it, as KeyValueStorage does.
        SQLiteDatabase database = dbhelper.getReadableDatabase();
        Cursor cursor = null;
        switch (uriMatcher.match(uri)) {
            case CODE_QUERY_ID:
                String whereId = String.format("%s = \"%s\"", "_id", ContentUris.parseId(uri));
                if (!TextUtils.isEmpty(selection)) {
                    whereId += " and (" + selection + ")";
                }
                cursor = database.query(TABLE_NAME, projection, whereId, selectionArgs, null, null, sortOrder);
                break;

            case CODE_QUERY_TABLE:
                cursor = database.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case CODE_QUERY_KEY:
                String whereKey = String.format("%s = %s", "_key", DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                if (!TextUtils.isEmpty(selection)) {
                    whereKey += " and (" + selection + ")";
                }
                cursor = database.query(TABLE_NAME, projection, whereKey, selectionArgs, null, null, sortOrder);
                break;

            default:
                // Unlike update and delete, query rejects an unmatched URI; KeyValueStorage.get
                // lets this exception reach its caller.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return cursor;
    }
}
