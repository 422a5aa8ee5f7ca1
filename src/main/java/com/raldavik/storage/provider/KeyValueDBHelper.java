/*
 * Acts as the process-wide helper for the garsabex database. On first creation it runs the def.sql
 * schema and then bridging.sql, both read from OpenHelper's schema asset folder.
 */
package com.raldavik.storage.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class KeyValueDBHelper extends OpenHelper {

    private static KeyValueDBHelper instance;

    /**
     * A synchronized lazy singleton: the context and factory from the first call are kept, and
     * later arguments are ignored.
     */
    public synchronized static KeyValueDBHelper getInstance(Context ctx, SQLiteDatabase.CursorFactory factory) {
        if (instance == null) {
            instance = new KeyValueDBHelper(ctx, factory);
        }
        return instance;
    }

    private KeyValueDBHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, factory);
    }

    @Override
    protected String getSchemeName() {
        return "def.sql";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
        executeSchema(db, getBridgeSchemeName());
    }

    private String getBridgeSchemeName() {
        return "bridging.sql";
    }
}
