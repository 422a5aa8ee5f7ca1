/*
 * Binds greenDAO to an open statistics database. The constructor registers StatisticsDao so that
 * its config lands in daoConfigMap, and every session is built from that map.
 */
package com.raldavik.statistics.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of statistics.db; the tables are made by StatisticsDBHelper from the schema scripts.
 */
public class DaoMaster extends AbstractDaoMaster {

    public DaoMaster(SQLiteDatabase db, int schemaVersion) {
        super(db, schemaVersion);
        registerDaoClass(StatisticsDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The default scope is Session, so a row loaded twice in one session maps to the same
        // entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
