/*
 * Process-wide singleton helper for the statistics database that adds upgrade and downgrade
 * handling to OpenHelper. closeDB closes it and clears the instance, so the next getInstance
 * builds a new one.
 */
package com.raldavik.statistics.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class StatisticsDBHelper extends OpenHelper {

    private static StatisticsDBHelper instance;

    private StatisticsDBHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion);
        // Runs one asset script per version step; going from 1 to 3 runs statistics_update1_2.sql
        // and then statistics_update2_3.sql. executeSchema skips missing files.
        for(int i=0;i<newVersion-oldVersion;i++) {
            executeSchema(db,"statistics_update" + (oldVersion+i)+"_"+(oldVersion+1+i) + ".sql");
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("greenDAO", "onDowngrade schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
        // The downgrade script runs first, and the creation script then rebuilds the tables.
        executeSchema(db,"statistics_downgrade.sql");
        executeSchema(db,"statistics_schema.sql");
    }

    public void closeDB(){
        close();
        instance =null;
    }
    
    public static synchronized StatisticsDBHelper getInstance(Context context, SQLiteDatabase.CursorFactory factory) {
        if (instance==null){
            instance=new StatisticsDBHelper(context,factory);
        }
        return instance;
    }

}
