/*
 * Holds the greenDAO DAO for BridgingInfo on one database. It clones the BridgingDao config from
 * the given map and gives the copy an identity scope of the requested type. It then creates the
 * DAO on that config and registers it for BridgingInfo.
 */
package com.raldavik.sjlh.app.main.module.db;

import android.database.sqlite.SQLiteDatabase;

import com.raldavik.sjlh.app.main.model.BridgingInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig bridgingDaoConfig;

    private final BridgingDao bridgingDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from other sessions built from the
        // same map.
        bridgingDaoConfig = daoConfigMap.get(BridgingDao.class).clone();
        bridgingDaoConfig.initIdentityScope(type);

        bridgingDao = new BridgingDao(bridgingDaoConfig, this);

        registerDao(BridgingInfo.class, bridgingDao);
    }
    
    public void clear() {
        // Empties the entity cache only; stored rows are unchanged.
        bridgingDaoConfig.getIdentityScope().clear();
    }

    public BridgingDao getBridgingDao() {
        return bridgingDao;
    }

    public DaoConfig getBridgingDaoConfig() {
        return bridgingDaoConfig;
    }

}
