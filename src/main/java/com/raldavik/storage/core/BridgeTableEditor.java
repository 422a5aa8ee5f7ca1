/*
 * Runs the "bridging" table's queued operations directly through BridgeKVDao, on the writable
 * database from KeyValueDBHelper. The constructor builds the DAO and then registers with
 * StorageModel, which queues the table's LOADING operation. From then on operateTableAync runs
 * only on the worker, keeping the key set and the mirror in step with each stored change.
 */
package com.raldavik.storage.core;

import android.content.Context;

import com.raldavik.storage.geendao.GreenDaoMaster;
import com.raldavik.storage.geendao.jsbridge.BridgeKVDao;
import com.raldavik.storage.geendao.jsbridge.BridgeKVSession;
import com.raldavik.storage.provider.KeyValue;
import com.raldavik.storage.provider.KeyValueDBHelper;
import com.raldavik.storage.provider.OpenHelper;

import java.util.List;

/**
 * 功能：桥接数据库
 */
public class BridgeTableEditor extends AbsTableEditor {
    private BridgeKVDao mBridgeKVDao;

    public BridgeTableEditor(Context context) {
        super(context);
        setupBridgeKeyValueDatabase();
    }

    @Override
    public OpenHelper getDatabase() {
        return KeyValueDBHelper.getInstance(mContext, null);
    }


    private void setupBridgeKeyValueDatabase() {
        GreenDaoMaster daoMaster = new GreenDaoMaster(getDatabase().getWritableDatabase(), getDatabase().getSchemaVersion());
        BridgeKVSession daoSession = daoMaster.newSession();
        mBridgeKVDao = new BridgeKVDao(daoSession.getBridgingDaoConfig(), daoSession);
        // Registration comes last because the LOADING operation it queues uses mBridgeKVDao.
        mDefaultDatabaseModel.registerTableEditor(this);
    }

    @Override
    public OperationResult operateTableAync(Operation operation) {
        OperationResult result = null;

        if (operation == null) {
            return null;
        }
        switch (operation.type) {
            case LOADING:
                queryALl();
                result = new OperationResult();
                break;

            case PUT:
                // Adding the key before writing keeps get from taking a mirror miss as proof that
                // the key is absent.
                insertKetSet(operation.key);
                // 先删除数据库中该key已存在的value
                List<KeyValue> keyValues = mBridgeKVDao.queryListByKey(operation.key);
                if (keyValues != null && !keyValues.isEmpty()) {
                    mBridgeKVDao.deleteInTx(keyValues);
                }

                KeyValue kv = new KeyValue(operation.key, operation.value);
                long rowId = mBridgeKVDao.insert(kv);
                // Success is reported only for a positive row id.
                result = new OperationResult(rowId);
                break;

            case QUERY:
                KeyValue kvQuery = mBridgeKVDao.queryByKey(operation.key);
                result = new OperationResult(kvQuery);
                break;

            case DELETE:
                removeKeySet(operation.key);
                KeyValue kvDelete = mBridgeKVDao.queryByKey(operation.key);
                if (kvDelete != null) {
                    mBridgeKVDao.delete(kvDelete);
                }
                result = new OperationResult();
                break;
        }

        return result;
    }

    private void queryALl() {
        List<KeyValue> list = mBridgeKVDao.queryAll();
        if (null == list) {
            return;
        }
        for (KeyValue value : list) {
            String key = value.getKey();
            String valueStr = value.getValue();

            insertKetSet(key);
            // Mirror values come from caller writes and are newer than stored ones, so they are
            // kept.
            if (!mMirror.containsKey(key)) {
                loadToMirror(key, valueStr);
            }
        }
        // Not reached when queryAll returns null, so dbLoaded stays false and later misses keep
        // querying.
        setDbLoaded();
    }

    @Override
    public String getTableName() {
        return "bridging";
    }
}
