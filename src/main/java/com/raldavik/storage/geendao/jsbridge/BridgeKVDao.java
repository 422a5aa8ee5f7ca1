/*
 * Maps KeyValue entities to rows of the "bridging" table (columns _id, key, value) for greenDAO,
 * reading and binding by column position. The constructors build a reusable key lookup query, and
 * queryAll builds its own on first use. Each public lookup takes a per-thread copy of the shared
 * query, fills in the key, and returns null instead of results when the database is missing or
 * closed. Rows come back in ascending _id order, so queryByKey yields the earliest row for a key.
 */
package com.raldavik.storage.geendao.jsbridge;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raldavik.storage.provider.KeyValue;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class BridgeKVDao extends AbstractDao<KeyValue, Long> {

	public static final String TABLENAME = "bridging";

	/**
	 * Properties of entity KeyValue.<br/>
	 */
	public static class Properties {
		/**
		 * The first argument is the column's position, which readEntity and readKey use as the
		 * cursor offset; bindValues binds at that position plus one.
		 */
		public final static Property Id = new Property(0, Long.class, "id",
				true, "_id");
		public final static Property Key = new Property(1, String.class, "key",
				false, "key");
		public final static Property Value = new Property(2, String.class,
				"value", false, "value");
	}

	private Query<KeyValue> queryByKeyBridgeKV, queryAll;

	public BridgeKVDao(DaoConfig config) {
		super(config);
		initQuery();
	}

	public BridgeKVDao(DaoConfig config, AbstractDaoSession daoSession) {
		super(config, daoSession);
		initQuery();
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	@Override
	protected KeyValue readEntity(Cursor cursor, int offset) {
		KeyValue entity = new KeyValue();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	protected Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	protected void readEntity(Cursor cursor, KeyValue entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset
				+ 0));
		entity.setKey(cursor.getString(offset + 1));
		entity.setValue(cursor.getString(offset + 2));
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, KeyValue entity) {
		// Clears old bindings first because null fields are skipped below; without this a null key
		// or value would keep the previous entity's bound string instead of becoming NULL.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		if (entity.getKey() != null) {
			stmt.bindString(2, entity.getKey());
		}

		if (entity.getValue() != null) {
			stmt.bindString(3, entity.getValue());
		}
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(KeyValue entity, long rowId) {
		entity.setId(rowId);
		return rowId;
	}

	/** @inheritdoc */
	@Override
	protected Long getKey(KeyValue entity) {
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	public KeyValue queryByKey(String key) {
		// forCurrentThread gives this thread its own copy, so setting parameter 0 here does not
		// disturb other threads using the same built query.
		final Query<KeyValue> query = queryByKeyBridgeKV.forCurrentThread();
		query.setParameter(0, key);

		// A missing or closed database yields null, not an empty result, so callers must tell the
		// two apart.
		if (db == null || !db.isOpen()) {
			return null;
		}

		List<KeyValue> list = query.list();
		if (null == list || list.size() == 0) {
			return null;
		}
		return list.get(0);
	}

	public List<KeyValue> queryListByKey(String key) {
		final Query<KeyValue> query = queryByKeyBridgeKV.forCurrentThread();
		query.setParameter(0, key);

		if (db == null || !db.isOpen()) {
			return null;
		}

		return query.list();
	}

	private void initQuery(){
		if (queryByKeyBridgeKV == null) {
			synchronized (this) {
				if (queryByKeyBridgeKV == null) {
					QueryBuilder<KeyValue> queryBuilder = queryBuilder();
					// The null value is a placeholder for the one parameter that queryByKey and
					// queryListByKey set before each run.
					queryBuilder.where(Properties.Key.eq(null));
					queryBuilder.orderRaw("T.'_id' ASC");
					queryByKeyBridgeKV = queryBuilder.build();
				}
			}
		}
	}

	public List<KeyValue> queryAll() {
		if (queryAll == null) {
			synchronized (this) {
				if (queryAll == null) {
					QueryBuilder<KeyValue> queryBuilder = queryBuilder();
					queryBuilder.orderRaw("T.'_id' ASC");
					queryAll = queryBuilder.build();
				}
			}
		}
		final Query<KeyValue> query = queryAll.forCurrentThread();

		if (db == null || !db.isOpen()) {
			return null;
		}

		List<KeyValue> list = query.list();

		return list;
	}


}
