/*
 * Wraps BridgingDao with operations that catch and print exceptions instead of throwing them. Each
 * instance opens its own DaoSession on the given database and builds its DAO from that session's
 * config. Saves insert rows, and reads go through the DAO's key queries. Deletes first look rows
 * up by key and then delete what they find.
 */
package com.raldavik.sjlh.app.main.module.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.raldavik.sjlh.app.main.model.BridgingInfo;

import java.util.List;

public class BridgingDaoUtil {
    private BridgingDao dao;
    private Context ctx;
    private DaoSession daoSession;

    public BridgingDaoUtil(Context ctx, SQLiteDatabase db, int SchemaVersion) {
        this.ctx = ctx.getApplicationContext();
        // Every wrapper gets a fresh session, and so its own identity scope.
        daoSession = new DaoMaster(db, SchemaVersion).newSession();
        dao = new BridgingDao(daoSession.getBridgingDaoConfig(), daoSession);
    }

    public void deleteList(List<BridgingInfo> bridgings) {
        if(bridgings == null) return;
        try {

            // Deletes every stored row whose key matches any key in the list, not only the given
            // objects; for example, one item with key "a" and three "a" rows gives three deletes.
            for(int i = 0;i<bridgings.size();i++) {
                List<BridgingInfo> bridgingInfos = getList(bridgings.get(i).getKey());
                if(bridgingInfos != null){
                    for (int j = 0;j<bridgingInfos.size();j++){
                        // Each delete catches its own exception, so one failed row does not stop
                        // the others.
                        delete(bridgingInfos.get(j));
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteByKey(String key) {
        try {
            // Only the lowest-_id row with this key is removed; further rows with the same key
            // remain.
            BridgingInfo info = get(key);
            if(info != null)
                dao.delete(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delete(BridgingInfo info) {
        try {
            dao.delete(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void save(BridgingInfo info) {
        if(info == null) return;
        try {
            // Always inserts, so saving a key that already exists adds a second row.
            dao.insert(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveList(List<BridgingInfo> infos) {
        if(infos == null) return;
        try {
            // insertInTx writes the whole list in a single transaction.
            dao.insertInTx(infos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public String getValue(String key) {
        BridgingInfo info = dao._queryBykey(key);
        // Null means either that no row exists or that the row's value is null.
        return info == null ? null : info.getValue();
    }

    public BridgingInfo get(String key) {
        return dao._queryBykey(key);
    }
    public List<BridgingInfo> getList(String key){
        return dao._queryListBykey(key);
    }
}
