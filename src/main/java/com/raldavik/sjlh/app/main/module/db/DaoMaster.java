/*
 * Registers BridgingDao with greenDAO's master and hands out DaoSession objects bound to the same
 * database and DAO configs.
 */
package com.raldavik.sjlh.app.main.module.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of the bridging database; the tables are made by OpenHelper from the schema scripts.
 */
public class DaoMaster extends AbstractDaoMaster {

    public DaoMaster(SQLiteDatabase db, int schemaVersion) {
        super(db, schemaVersion);
        // Registration happens in the constructor so that daoConfigMap already holds BridgingDao
        // before any session is made.
        registerDaoClass(BridgingDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The no-argument form uses a session identity scope.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
