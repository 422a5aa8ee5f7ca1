/*
 * Base SQLiteOpenHelper for the database file at schema version 2, which creates the schema from
 * an asset script. executeSchema reads the asset file line by line and gathers lines into
 * statements. It runs each statement once a line ends with a semicolon, and subclasses reuse it
 * for their upgrade and downgrade scripts.
 */
package com.raldavik.sjlh.app.main.module.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class OpenHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored and new versions when the
     * database is next opened.
     */
    public static final int SCHEMA_VERSION = 2;
    public static final String DBSchemaPath = "schema";
    public static final String DatabaseFile = "shandiangouone.db";


    private Context ctx;

    public OpenHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        // Passing a fixed name and version ties every subclass to the same file and the same
        // upgrade path.
        super(context, DatabaseFile, factory, SCHEMA_VERSION);
        ctx = context;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
        executeSchema(db, "schema.sql");
    }

    /** Runs the statements of an asset script; a missing or unreadable script is skipped. */
    protected void executeSchema(SQLiteDatabase db, String fileName) {
        String line;
        BufferedReader reader = null;
        try {
            // Scripts are read from the "schema" folder of the assets, for example
            // schema/schema.sql.
            reader = new BufferedReader(new InputStreamReader(ctx.getAssets().open(DBSchemaPath + "/" + fileName)));
            String sql = "";
            while ((line = reader.readLine()) != null) {
                // Lines are joined with no separator, so a statement split across lines needs its
                // own spacing.
                sql += line;
                if (line.trim().endsWith(";")) {
                    // For example, the lines "CREATE TABLE t (" and "a TEXT);" run as "CREATE
                    // TABLE t (a TEXT)", since every semicolon in the gathered text is removed.
                    db.execSQL(((sql.toString().replace(";", ""))));
                    // Text after the last line ending in a semicolon is never run.
                    sql = "";
                }
            }
        } catch (IOException e) {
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
}
