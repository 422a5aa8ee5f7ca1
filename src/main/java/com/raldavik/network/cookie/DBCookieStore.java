/*
 * CookieStore backed by an in-memory store from a fresh CookieManager, with every add and remove
 * also applied to a SQLite table keyed by domain, path and name. On construction, unexpired rows
 * are read back into memory with their remaining max-age, so persistent cookies survive restarts,
 * while all reads are served from memory only. Cookies without a positive max-age stay in memory
 * only. All public methods are synchronized on this store.
 */
package com.raldavik.network.cookie;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

/**
 * CookieStore kept in memory and written through to a database, so cookies outlive the process.
 * Session cookies (no max-age) are not written.
 */
public class DBCookieStore implements CookieStore {

    private static final String TABLE = "cookies";

    private final CookieStore mMemory = new CookieManager().getCookieStore();
    private final SQLiteOpenHelper mHelper;

    public DBCookieStore(Context context) {
        mHelper = new SQLiteOpenHelper(context, "cookies.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (uri TEXT, name TEXT, value TEXT, domain TEXT, path TEXT,"
                        + " expiry INTEGER, secure INTEGER, PRIMARY KEY (domain, path, name))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        load();
    }

    private void load() {
        // Rows whose expiry (epoch milliseconds) has already passed are skipped, and they stay in
        // the table until a delete with the same key or removeAll clears them.
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE, null, "expiry > ?",
                new String[]{String.valueOf(System.currentTimeMillis())}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // Columns are read by position in the CREATE TABLE order: uri, name, value,
                // domain, path, expiry, secure.
                HttpCookie cookie = new HttpCookie(cursor.getString(1), cursor.getString(2));
                cookie.setDomain(cursor.getString(3));
                cookie.setPath(cursor.getString(4));
                // Max-age is rebuilt from the stored absolute expiry; for example, an expiry 90000
                // ms ahead gives 90 seconds.
                cookie.setMaxAge((cursor.getLong(5) - System.currentTimeMillis()) / 1000);
                cookie.setSecure(cursor.getInt(6) == 1);
                String uri = cursor.getString(0);
                mMemory.add(uri == null ? null : URI.create(uri), cookie);
            }
        } finally {
            cursor.close();
        }
    }

    private static String[] keyOf(HttpCookie cookie) {
        // String.valueOf turns a null domain or path into "null", the same text add stores, so
        // deletes match the saved row.
        return new String[]{String.valueOf(cookie.getDomain()), String.valueOf(cookie.getPath()), cookie.getName()};
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        mMemory.add(uri, cookie);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // The old row is deleted first so that an updated cookie replaces it, and a cookie with a
        // max-age of 0 or less only clears the saved copy.
        db.delete(TABLE, "domain = ? AND path = ? AND name = ?", keyOf(cookie));
        if (cookie.getMaxAge() > 0) {
            ContentValues values = new ContentValues();
            values.put("uri", uri == null ? null : uri.toString());
            values.put("name", cookie.getName());
            values.put("value", cookie.getValue());
            values.put("domain", String.valueOf(cookie.getDomain()));
            values.put("path", String.valueOf(cookie.getPath()));
            // The max-age in seconds becomes an absolute expiry in milliseconds; for example,
            // max-age 3600 stored at time t gives t + 3600000.
            values.put("expiry", System.currentTimeMillis() + cookie.getMaxAge() * 1000);
            values.put("secure", cookie.getSecure() ? 1 : 0);
            db.insert(TABLE, null, values);
        }
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        return mMemory.get(uri);
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        return mMemory.getCookies();
    }

    @Override
    public synchronized List<URI> getURIs() {
        return mMemory.getURIs();
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        mHelper.getWritableDatabase().delete(TABLE, "domain = ? AND path = ? AND name = ?", keyOf(cookie));
        return mMemory.remove(uri, cookie);
    }

    @Override
    public synchronized boolean removeAll() {
        mHelper.getWritableDatabase().delete(TABLE, null, null);
        return mMemory.removeAll();
    }
}
