/*
 * Holds the app's single writable database, opened through the shared DevOpenHelper. getInstance
 * creates it on first use. closeDB closes the helper and clears the singleton, so the next
 * getInstance opens the database again.
 */
package com.raldavik.sjlh.app.main.module.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;

public class DBUtil {
    private DevOpenHelper helper;

    private Context ctx;
    private SQLiteDatabase db;

    private static DBUtil instance;
    /**
     * Synchronized so that two threads cannot create two instances; the application context is
     * stored so no Activity is retained.
     */
    public synchronized static DBUtil getInstance(Context ctx){
        if (instance == null){
            instance = new DBUtil(ctx.getApplicationContext());
        }
        return instance;
    }

    public static boolean isNull(){
        return instance == null;
    }

    public void closeDB(){
        if(helper != null) {
            helper.close();
            helper = null;
        }
        // Clearing the instance makes later getInstance calls build a new DBUtil, which reopens
        // the database through DevOpenHelper.
        instance = null;
        db = null;
    }

    private DBUtil(Context ctx){
        this.ctx = ctx;
        helper = DevOpenHelper.getInstance(this.ctx, null);        
        try {
            db = helper.getWritableDatabase();
        } catch (SQLiteDatabaseLockedException e) {
            helper.close();
            db = helper.getWritableDatabase();
        }
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    public int getSchemaVersion(){
        return OpenHelper.SCHEMA_VERSION;
    }
}
