/*
 * Maps BridgingInfo objects to rows of the "bridging" table (_id, key, value) for greenDAO, and
 * adds lookups by key. greenDAO calls bindValues to write an entity into a prepared statement, and
 * calls readKey and readEntity to build one from a cursor row. After an insert it stores the new
 * row id back into the entity. Both key lookups share one cached query, built lazily under the
 * DAO's lock and then copied per thread before its parameter is set.
 */
package com.raldavik.sjlh.app.main.module.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.raldavik.sjlh.app.main.model.BridgingInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "bridging".
 */
public class BridgingDao extends AbstractDao<BridgingInfo, Long> {

    public static final String TABLENAME = "bridging";

    /**
     * Properties of entity BridgingInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals 0 to 2 are the cursor offsets used by readEntity, and one less than the
         * statement indexes used by bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "key");
        public final static Property Value = new Property(2, String.class, "value", false, "value");
    }

    /**
     * Built on first use by either key lookup and then reused by both, so the SQL is compiled only
     * once.
     */
    private Query<BridgingInfo> bridgingBykeyQuery;

    public BridgingDao(DaoConfig config) {
        super(config);
    }

    public BridgingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "bridging";
        db.execSQL(sql);
    }
    
       @Override
    protected void attachEntity(BridgingInfo entity) {
        super.attachEntity(entity);
    }


    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, BridgingInfo entity) {
        // Clearing first means a field left unbound below is NULL, not a value bound earlier on
        // the same statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }

        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(3, value);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The _id is the first column of the row, so offset + 0 is the key; a NULL id yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * @inheritdoc
     */
    @Override
    public BridgingInfo readEntity(Cursor cursor, int offset) {
        BridgingInfo entity = new BridgingInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, BridgingInfo entity, int offset) {
        int off = offset;
        // Only the id is checked for NULL here, since it is a boxed Long that may be absent.
        entity.setId(cursor.isNull(off + 0) ? null : cursor.getLong(off + 0));
        entity.setKey(cursor.getString(off + 1));
        entity.setValue(cursor.getString(off + 2));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(BridgingInfo entity, long rowId) {
        // Writing the row id back lets a later delete or update of this same object find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(BridgingInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }


		/**自定义根据key查询(单个)*/
			public BridgingInfo _queryBykey(String key) {
			synchronized (this) {
				if (bridgingBykeyQuery == null) {
					QueryBuilder<BridgingInfo> queryBuilder = queryBuilder();
					// eq(null) only creates parameter slot 0; each call fills it in through
					// setParameter.
					queryBuilder.where(Properties.Key.eq(null));
					// Ordering by _id makes _queryBykey return the row that was inserted first.
					queryBuilder.orderRaw("T.'_id' ASC");
					bridgingBykeyQuery = queryBuilder.build();
				}
			}

			// forCurrentThread gives this thread its own copy, so setting the parameter does not
			// race with other threads using the shared query.
			Query<BridgingInfo> query = bridgingBykeyQuery.forCurrentThread();
			query.setParameter(0, key);
			// A closed or missing database gives null rather than an exception from list().
			if (null == db || !db.isOpen())
				return null;
			List<BridgingInfo> items = query.list();
			if (items == null || items.size() == 0)
				return null;
			return items.get(0);
		}
			/**自定义根据key查询(多个)*/
			public List<BridgingInfo> _queryListBykey(String key) {
			// Builds the same cached query as _queryBykey if that method has not yet run.
			synchronized (this) {
				if (bridgingBykeyQuery == null) {
					QueryBuilder<BridgingInfo> queryBuilder = queryBuilder();
					queryBuilder.where(Properties.Key.eq(null));
					queryBuilder.orderRaw("T.'_id' ASC");
					bridgingBykeyQuery = queryBuilder.build();
				}
			}

			Query<BridgingInfo> query = bridgingBykeyQuery.forCurrentThread();
			query.setParameter(0, key);
			// Returns null when the database is unusable, and otherwise every matching row,
			// possibly an empty list.
			if (null == db || !db.isOpen())
				return null;
			return query.list();
		}
}
