/*
 * Keeps a rolling record of the last 100 push message ids in SQLite so that merge can tell whether
 * an id was seen before. Rows with lid 0 to 99 form a ring of slots, and one marker row with lid
 * 10000 stores in its lp column the next slot to overwrite; the now field mirrors that value in
 * memory. init, called directly or through asyncInit on a background thread, must run before merge
 * so that now is loaded from the marker; otherwise writes start at slot 0. The public methods
 * other than asyncInit are synchronized on the single shared instance, and the db handle is opened
 * lazily by whichever method needs it first.
 */
package com.raldavik.push.original.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raldavik.push.original.tool.PushLogger;

public class SDGPushDataBaseHelper extends SQLiteOpenHelper {
    private final String TAG = "SDGPushDataBaseHelper";
    private final static int version = 1;
    private static SDGPushDataBaseHelper mInstance = null;
    private static final String DB_NAME = "sdgpush.db";
    private final static String tablename = "msgidtable";
    /**
     * Number of ring slots, so data rows use lid 0 to 99; the marker's lid lies outside this
     * range, which lets reset delete lid<100 without touching it.
     */
    private final static int maxMsgCount = 100;
    private SQLiteDatabase db;
    /**
     * Fixed lid of the marker row that holds the next slot index.
     */
    private final int lid = 10000;
    /**
     * Next slot to overwrite; updateById wraps it, so after any update it stays in 0..99.
     */
    private int now = 0;

    private SDGPushDataBaseHelper(Context context) {
        super(context, DB_NAME, null, version);
    }

    /**
     * Synchronized so that concurrent first calls create only one helper; later calls ignore their
     * context argument.
     */
    public synchronized static SDGPushDataBaseHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SDGPushDataBaseHelper(context);
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.db = db;
        //创建数据表及初始化
        StringBuilder createTable = new StringBuilder();

        createTable.append("create table if not exists ").append(tablename).append("(")
                .append("lid").append(" integer primary key, ")
                .append("msgid").append(" varchar(60) not null, ")
                .append("lp").append(" integer")
                .append(");");

        db.execSQL(createTable.toString());
        PushLogger.d("database create success");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    public synchronized void init() {
        if (db == null) {
            db = this.getReadableDatabase();
        }
        // Looks up only the marker row, so the loop below leaves last at its lp value, or at -1
        // when the marker is absent.
        Cursor cursor = db.rawQuery("select * from " + tablename +" where lid=?",
                new String[] {
                        String.valueOf(lid)
                });

        int last = -1;

        PushLogger.d("msgidtable index Count " + cursor.getCount());
        int lidindex = cursor.getColumnIndex("lid");
        int lpindex = cursor.getColumnIndex("lp");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            last = cursor.getInt(lpindex);
            cursor.moveToNext();
        }

        // A missing marker (a fresh database) or an lp outside 0..99 wipes every row and restarts
        // the ring at slot 0 with a new marker; a stored lp of 42 simply resumes writing at slot
        // 42.
        if (last < 0 || last >= maxMsgCount) {
            //重新初始化
            db.execSQL("delete from " + tablename + ";");
            now = 0;

            ContentValues contentValues = new ContentValues();
            contentValues.put("lid", lid);
            contentValues.put("msgid", "null");
            contentValues.put("lp", now);

            insert(tablename, contentValues);
        } else {
            now = last;
        }

        cursor.close();
    }

    /**
     * Runs init on a new thread and returns at once, so the caller cannot assume that now is
     * loaded when this returns.
     */
    public void asyncInit() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                init();
            }
        }.start();
    }

    //插入行
    private synchronized void insert(String tableName, ContentValues values) {
        if (db == null) {
            db = this.getWritableDatabase();
        }
        db.insert(tableName, null, values);
        PushLogger.d("insert database success");
    }

    //更新消息ID
    private synchronized void updateById(String tableName, String msgid) {

        // Overwrites slot now with the new id; the delete comes first because lid is the primary
        // key and a plain insert would not replace a row already in that slot. The lp column of
        // data rows is unused and set to 0.
        ContentValues values = new ContentValues();
        values.put("lid", now);
        values.put("msgid", msgid);
        values.put("lp", 0);

        //删除数据库中原有的数据
        deleteBylId(tableName, now);
        //插入新的数据
        insert(tableName, values);

        // Advance and wrap: from 99 the value becomes 100, then 100 % 100 = 0, so the oldest slot
        // is reused next.
        now += 1;
        //解决循环更新
        if (now >= maxMsgCount) {
            now %= maxMsgCount;
        }
        // Writes the new position into the marker so that a later init resumes from it.
        ContentValues markerValues = new ContentValues();
        markerValues.put("lid", lid);
        markerValues.put("msgid", "null");
        markerValues.put("lp", now);

        update(tableName, markerValues, "lid=?", new String[]{String.valueOf(lid)});
    }

    //数据库更新
    private synchronized void update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        if (db == null) {
            db = this.getWritableDatabase();
        }
        db.update(tableName, values, whereClause, whereArgs);
        PushLogger.d("数据库更新成功");
    }

    //删除数据库中指定ByiD数据
    private synchronized void deleteBylId(String tableName, int id) {
        if (db == null) {
            db = this.getWritableDatabase();
        }
        db.delete(tableName, "lid=?", new String[]{String.valueOf(id)});
        PushLogger.d("数据库删除成功");
    }

    //检索数据
    private Cursor query(String tableName) {
        if (db == null) {
            db = this.getReadableDatabase();
        }
        PushLogger.d("select * from tables");

        return db.query(tableName, null, null, null, null, null, null);
    }

    private Cursor queryByMsgId(String tableName, String msgid) {
        if (db == null) {
            db = this.getReadableDatabase();
        }
        PushLogger.d("msgid " + msgid);

        return db.rawQuery("select * from " + tablename + " where msgid=?", new String[]{msgid});
    }

    //消息合并，如果已经包含这条消息就返回false，如果没有就返回true
    public synchronized Boolean merge(String msgid) {
        // Starts as true (new id) and stays true if an exception is thrown, because the catch only
        // logs it.
        Boolean diff = true;
        try {
            Cursor c = queryByMsgId(tablename, msgid);
            PushLogger.d("message id " + msgid + " count " + c.getCount());
            // Any matching row means a duplicate, so false is returned and the ring is left
            // unchanged; otherwise the id is stored in the next slot.
            if (c.getCount() > 0) {
                diff = false;
            } else {
                //merge
                updateById(tablename, msgid);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return diff;
    }

    //数据库重置，删除所有消息记录
    public synchronized void reset() {

        try {
            if (db == null) {
                db = this.getWritableDatabase();
            }
            // Removes only ring slots 0..99; the marker row survives, so the stored position and
            // now are kept.
            db.delete(tablename, "lid<?", new String[]{String.valueOf(maxMsgCount)});
            PushLogger.d("\u5220\u9664\u6240\u6709\u6570\u636e\u5e93\u5185\u5bb9");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logs whatever rows remain after the delete.
        queryall();
    }

    /**
     * Debug helper that writes every row to the log and changes no state.
     */
    public synchronized void queryall() {
        Cursor cursor = query(tablename);
        int lidindex = cursor.getColumnIndex("lid");
        int msgidindex = cursor.getColumnIndex("msgid");
        int lpindex = cursor.getColumnIndex("lp");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PushLogger.d("lid " + cursor.getInt(lidindex) + " msgid " + cursor.getLong(msgidindex) + " index " + cursor.getString(lpindex));
            cursor.moveToNext();
        }
        cursor.close();
    }

}
