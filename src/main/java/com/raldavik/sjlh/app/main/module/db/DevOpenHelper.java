/*
 * Keeps a single SQLiteOpenHelper whose version changes run SQL scripts from the assets. An
 * upgrade runs one script per version step, in order. A downgrade runs a drop script and then
 * recreates the full schema. closeDB closes the database and clears the singleton so the next
 * getInstance builds a new helper.
 */
package com.raldavik.sjlh.app.main.module.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Singleton open helper that runs the step-by-step update scripts on upgrade
 * and recreates the schema on downgrade.
 */
public class DevOpenHelper extends OpenHelper {

    private static DevOpenHelper instance = null;

    private Context ctx;


    /**
     * The context and factory are used only on the first call; later calls return the existing
     * helper.
     */
    public synchronized static DevOpenHelper getInstance(Context context, SQLiteDatabase.CursorFactory factory) {
        if (instance == null) {
            instance = new DevOpenHelper(context, factory);
        }
        return instance;
    }


    private DevOpenHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, factory);
        ctx = context;
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion);
        // One script runs per version step; for example, 1 to 3 runs update1_2.sql and then
        // update2_3.sql.
        int size = newVersion - oldVersion;
        for (int v = 0; v < size; v++) {
            int version = v + oldVersion;
            String fileName = "update" + version + "_" + (version + 1) + ".sql";
            executeSchema(db, fileName);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("greenDAO",
                "onDowngrade schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
        // Order matters: the drop script must run before schema.sql can create the tables again.
        executeSchema(db, "downgrade.sql");
        executeSchema(db, "schema.sql");
    }

    public void closeDB() {
        close();
        instance = null;
    }
}
