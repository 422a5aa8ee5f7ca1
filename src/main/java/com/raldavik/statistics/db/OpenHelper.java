/*
 * Opens the statistics SQLite database at schema version 1 and, on first creation, builds it by
 * running SQL read from an asset file; subclasses add upgrade handling and reuse executeSchema.
 */
package com.raldavik.statistics.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

abstract class OpenHelper extends SQLiteOpenHelper {
    public static final String DatabaseFile = "statistics.db";
    public static final int SCHEMA_VERSION = 1;
    public static final String DBSchemaPath = "schema";

    private Context ctx;


    protected void executeSchema(SQLiteDatabase db, String schemaFile) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(ctx.getAssets().open(DBSchemaPath + "/" + schemaFile)));
            String line;
            String buffer = "";
            // Lines are joined with no separator until one ends with ';'. Every ';' is then
            // stripped from the buffer and the result runs as one statement. A statement spread
            // over lines therefore needs whitespace at the line edges, and trailing text with no
            // ';' never runs.
            while ((line = reader.readLine()) != null) {
                buffer += line;
                if (line.trim().endsWith(";")) {
                    db.execSQL(buffer.replace(";", ""));
                    buffer = "";
                }
            }
        } catch (IOException e) {
            // a missing or unreadable schema file is silently skipped
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public OpenHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DatabaseFile, factory, SCHEMA_VERSION);
        ctx = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
        executeSchema(db, "statistics_schema.sql");
    }

}
