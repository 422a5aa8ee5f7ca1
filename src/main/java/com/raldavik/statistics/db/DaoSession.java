/*
 * Builds the greenDAO session for the single StatisticsInfo entity. The constructor clones the
 * shared StatisticsDao config, gives the clone its own identity scope of the requested type, and
 * registers the DAO so the session routes StatisticsInfo operations to it. clear() empties that
 * scope and drops cached entities.
 */
package com.raldavik.statistics.db;

import android.database.sqlite.SQLiteDatabase;

import com.raldavik.statistics.model.StatisticsInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig staticsticsDaoConfig;

    private final StatisticsDao staticsticsDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        staticsticsDaoConfig = daoConfigMap.get(StatisticsDao.class).clone();
        staticsticsDaoConfig.initIdentityScope(type);

        staticsticsDao = new StatisticsDao(staticsticsDaoConfig, this);

        registerDao(StatisticsInfo.class, staticsticsDao);
    }

    public void clear() {
        staticsticsDaoConfig.getIdentityScope().clear();
    }

    public StatisticsDao getStaticsticsDao() {
        return staticsticsDao;
    }

    public DaoConfig getStaticsticsDaoConfig() {
        return staticsticsDaoConfig;
    }

}
