/*
 * Clones the registered BridgeKVDao config, applies the requested identity scope to the clone, and
 * creates and registers one BridgeKVDao for KeyValue entities against the shared database.
 */
package com.raldavik.storage.geendao.jsbridge;

import android.database.sqlite.SQLiteDatabase;

import com.raldavik.storage.provider.KeyValue;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class BridgeKVSession extends AbstractDaoSession {
	private final DaoConfig bridgingDaoConfig;
	private final BridgeKVDao bridgingDao;

	public BridgeKVSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		// Cloning keeps each session's identity scope separate; the map must already hold a
		// BridgeKVDao config, as GreenDaoMaster registers, or get returns null and this line
		// throws.
		bridgingDaoConfig = daoConfigMap.get(BridgeKVDao.class).clone();
		bridgingDaoConfig.initIdentityScope(type);

		bridgingDao = new BridgeKVDao(bridgingDaoConfig, this);

		registerDao(KeyValue.class, bridgingDao);
	}

	public DaoConfig getBridgingDaoConfig() {
		return bridgingDaoConfig;
	}
}
