/*
 * Maps StatisticsInfo entities to rows of the "statistics" table for greenDAO. Properties gives
 * column positions and names, and bindValues writes an entity into a prepared statement in that
 * order. readEntity reads a cursor row back starting at a given offset. The _id column is the key,
 * and updateKeyAfterInsert copies the new row id into the entity.
 */
package com.raldavik.statistics.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.raldavik.statistics.model.StatisticsInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class StatisticsDao extends AbstractDao<StatisticsInfo, Long> {

    public static final String TABLENAME = "statistics";

    /**
     * Properties of entity StatisticsInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument of each property is its column position. bindValues binds it at
         * position plus one, and readEntity reads it as an offset from the row start, so this
         * order must match both.
         */
        public final static Property Id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Time = new Property(1, Long.class, "time", false, "time");
        public final static Property Ver = new Property(2, String.class, "ver", false, "ver");
        public final static Property User = new Property(3, String.class, "user", false, "user");
        public final static Property Area = new Property(4, String.class, "area", false, "area");
        public final static Property Net = new Property(5, String.class, "net", false, "net");
        public final static Property Tagkey = new Property(6, String.class, "tagkey", false, "tagkey");
        public final static Property Tagvalue = new Property(7, String.class, "tagvalue", false, "tagvalue");
        public final static Property Priority = new Property(8, Long.class, "priority", false, "priority");
    }


    public StatisticsDao(DaoConfig config) {
        super(config);
    }

    public StatisticsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL throws when the table does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "statistics";
        db.execSQL(sql);
    }

    @Override
    protected void attachEntity(StatisticsInfo entity) {
        super.attachEntity(entity);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, StatisticsInfo entity) {
        // Clearing first means any field skipped below because it is null binds as SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Time and priority are bound on every call, unlike the nullable string fields.
        stmt.bindLong(2, entity.getTime());
 
        String ver = entity.getVer();
        if (ver != null) {
            stmt.bindString(3, ver);
        }
 
        String user = entity.getUser();
        if (user != null) {
            stmt.bindString(4, user);
        }
 
        String area = entity.getArea();
        if (area != null) {
            stmt.bindString(5, area);
        }
 
        String net = entity.getNet();
        if (net != null) {
            stmt.bindString(6, net);
        }
 
        String tagKey = entity.getTagKey();
        if (tagKey != null) {
            stmt.bindString(7, tagKey);
        }
 
        String tagValue = entity.getTagValue();
        if (tagValue != null) {
            stmt.bindString(8, entity.getTagValue());
        }
 
        stmt.bindLong(9, entity.getPriority());
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column gives a null Long rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * @inheritdoc
     */
    @Override
    public StatisticsInfo readEntity(Cursor cursor, int offset) {
        StatisticsInfo entity = new StatisticsInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, StatisticsInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // getLong returns 0 for a NULL cell, so a missing time or priority reads back as 0;
        // priority is then narrowed to int.
        entity.setTime(cursor.getLong(offset + 1));
        entity.setVer(cursor.getString(offset + 2));
        entity.setUser(cursor.getString(offset + 3));
        entity.setArea(cursor.getString(offset + 4));
        entity.setNet(cursor.getString(offset + 5));
        entity.setTagKey(cursor.getString(offset + 6));
        entity.setTagValue(cursor.getString(offset + 7));
        entity.setPriority((int) cursor.getLong(offset + 8));
     }
    
    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(StatisticsInfo entity, long rowId) {
        // The insert's row id becomes the entity's id, so the entity can later be updated or
        // deleted by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(StatisticsInfo entity) {
        // Returns null both for a null entity and for one whose id has not been set.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
