/*
 * Holds one writable connection to the statistics database, opened through StatisticsDBHelper with
 * the application context. closeDB closes the helper and clears the singleton, so the next
 * getInstance reopens it.
 */
package com.raldavik.statistics.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;

public class StatisticsDBUtil {

    private StatisticsDBHelper helper;

    private Context ctx;

    private SQLiteDatabase db;
    
    private static StatisticsDBUtil instance;


    public static synchronized StatisticsDBUtil getInstance(Context context) {
        if (instance==null){
            // Passing the application context means an Activity given by the caller is not held by
            // the singleton.
            instance=new StatisticsDBUtil( context.getApplicationContext());
        }
        return instance;
    }

    public static boolean isNull(){
        return instance==null;
    }

    public void closeDB(){
        if (helper != null){
            helper.close();
            helper =null;
        }
        instance=null;
        db=null;
    }

    private StatisticsDBUtil(Context context) {
        this.ctx = context;
        helper = StatisticsDBHelper.getInstance(ctx, null);
        try{
            db = helper.getWritableDatabase();
        } catch (SQLiteDatabaseLockedException e){
            helper.close();
            db = helper.getWritableDatabase();
        }
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    public int getSchemaVersion() {
        return OpenHelper.SCHEMA_VERSION;
    }
}
