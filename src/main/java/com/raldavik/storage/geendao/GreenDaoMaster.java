/*
 * Registers the single BridgeKVDao with greenDAO's master for a given database and schema version.
 * It hands out BridgeKVSession objects built from the shared DAO config map, with session-scoped
 * identity caching by default.
 */
package com.raldavik.storage.geendao;

import android.database.sqlite.SQLiteDatabase;

import com.raldavik.storage.geendao.jsbridge.BridgeKVDao;
import com.raldavik.storage.geendao.jsbridge.BridgeKVSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class GreenDaoMaster extends AbstractDaoMaster{

	public GreenDaoMaster(SQLiteDatabase db, int schemeVersion) {
		super(db, schemeVersion);
		registerDaoClass(BridgeKVDao.class);
	}
	
	/**
	 * Returns the inherited config map itself, so callers can reach the registered DAO configs and
	 * any change they make affects the master.
	 */
	public Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> getDaoConfigMap(){
		return this.daoConfigMap;
	}
	
	@Override
	public BridgeKVSession newSession() {
		return new BridgeKVSession(db, IdentityScopeType.Session, daoConfigMap);
	}
	
	@Override
	public BridgeKVSession newSession(IdentityScopeType type) {
		return new BridgeKVSession(db, type, daoConfigMap);
	}
}
