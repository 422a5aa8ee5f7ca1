/*
 * Guards each BridgingDaoUtil call with a check that the shared database is still open. The
 * constructor takes the database and the schema version from the DBUtil singleton. It builds one
 * BridgingDaoUtil on them, which is reused for all calls. Once that database is closed, writes do
 * nothing and reads return null.
 */
package com.raldavik.sjlh.app.main.module.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.raldavik.sjlh.app.main.model.BridgingInfo;

import java.util.List;

public class BridgingUtil {
    private Context ctx;
    private BridgingDaoUtil bridgingDaoUtil;
    private SQLiteDatabase db;
    private int schemaVersion;
    public BridgingUtil(Context ctx) {
        this.ctx = ctx.getApplicationContext();
        // This database reference is captured once; a later DBUtil.closeDB makes it report closed,
        // and the checks below then skip the call.
        db = DBUtil.getInstance(ctx).getDb();
        schemaVersion = DBUtil.getInstance(ctx).getSchemaVersion();
        bridgingDaoUtil = new BridgingDaoUtil(this.ctx, db, schemaVersion);
    }

    public void deleteByKey(String key){
        if(db == null || !db.isOpen()) return;
        bridgingDaoUtil.deleteByKey(key);
    }
    public void delete(BridgingInfo info) {
        if(db == null || !db.isOpen()) return;
        bridgingDaoUtil.delete(info);
    }

    public void save(BridgingInfo info) {

        if(db == null || !db.isOpen()) return;
        bridgingDaoUtil.save(info);
    }

    public void saveList(List<BridgingInfo> infos) {
        if(db == null || !db.isOpen()) return;
        bridgingDaoUtil.saveList(infos);
    }
    public void deleteList(List<BridgingInfo> bridgings){
        if(db == null || !db.isOpen()) return;
        bridgingDaoUtil.deleteList(bridgings);
    }

    public String getValue(String key) {
        if(db == null || !db.isOpen()) return null;
        return bridgingDaoUtil.getValue(key);
    }

    public BridgingInfo get(String key) {
        if(db == null || !db.isOpen()) return null;
        return bridgingDaoUtil.get(key);
    }
}
