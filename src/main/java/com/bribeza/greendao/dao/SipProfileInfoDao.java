/*
 * Lets greenDAO insert, update, load and delete SipProfileInfo rows. createTable and dropTable
 * manage the schema. The bindValues overloads copy an entity into the 11 statement parameters in
 * column order, and the readEntity methods copy a cursor row back. The key methods tie the row id
 * to the entity so greenDAO can tell stored entities from new ones. Column order is shared by
 * Properties, the CREATE TABLE text, the bind indices and the cursor offsets, so a new column must
 * go in at the same position in all four.
 */
package com.bribeza.greendao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bribeza.greendao.entry.SipProfileInfo;

import session.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps SipProfileInfo to rows of SipProfileInfoTable. The row id lives in the entity's rowId
 * field; a null rowId lets SQLite assign one on insert.
 */
public class SipProfileInfoDao extends AbstractDao<SipProfileInfo, Long> {

    public static final String TABLENAME = "SipProfileInfoTable";

    /**
     * Properties of entity SipProfileInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's ordinal is its column position. A statement binds it at ordinal + 1,
         * because bind indices start at 1, and a cursor reads it at offset + ordinal. Only RowId
         * is flagged as the primary key, mapped to column _id.
         */
        public final static Property RowId = new Property(0, Long.class, "rowId", true, "_id");
        public final static Property AccountId = new Property(1, int.class, "accountId", false, "ACCOUNT_ID");
        public final static Property DisplayName = new Property(2, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property Enabled = new Property(3, boolean.class, "enabled", false, "ENABLED");
        public final static Property Port = new Property(4, int.class, "port", false, "PORT");
        public final static Property Server = new Property(5, String.class, "server", false, "SERVER");
        public final static Property Transport = new Property(6, int.class, "transport", false, "TRANSPORT");
        public final static Property Expiry = new Property(7, int.class, "expiry", false, "EXPIRY");
        public final static Property Username = new Property(8, String.class, "username", false, "USERNAME");
        public final static Property AuthType = new Property(9, int.class, "authType", false, "AUTH_TYPE");
        public final static Property Password = new Property(10, String.class, "password", false, "PASSWORD");
    }


    public SipProfileInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true this becomes CREATE TABLE IF NOT EXISTS and leaves an existing
        // table untouched. With false it fails if the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(constraint);
        sb.append("\"").append(TABLENAME).append("\" (");
        // AUTOINCREMENT makes SQLite never hand out the id of a deleted row again; new ids go
        // above the largest ever used.
        sb.append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,");
        // Primitive fields get NOT NULL columns and String fields get nullable TEXT columns,
        // matching which values bindValues may leave unbound.
        sb.append("\"ACCOUNT_ID\" INTEGER NOT NULL ,");
        sb.append("\"DISPLAY_NAME\" TEXT,");
        sb.append("\"ENABLED\" INTEGER NOT NULL ,");
        sb.append("\"PORT\" INTEGER NOT NULL ,");
        sb.append("\"SERVER\" TEXT,");
        sb.append("\"TRANSPORT\" INTEGER NOT NULL ,");
        sb.append("\"EXPIRY\" INTEGER NOT NULL ,");
        sb.append("\"USERNAME\" TEXT,");
        sb.append("\"AUTH_TYPE\" INTEGER NOT NULL ,");
        sb.append("\"PASSWORD\" TEXT);");
        db.execSQL(sb.toString());
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SipProfileInfo entity) {
        // The statement is reused between entities, so old bindings are cleared first. A parameter
        // skipped below then binds as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long rowId = entity.getRowId();
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }
        stmt.bindLong(2, entity.getAccountId());
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(3, displayName);
        }
        // SQLite has no boolean type, so enabled is stored as 1 or 0. readEntity turns any
        // non-zero value back into true.
        stmt.bindLong(4, entity.getEnabled() ? 1L : 0L);
        stmt.bindLong(5, entity.getPort());
        String server = entity.getServer();
        if (server != null) {
            stmt.bindString(6, server);
        }
        stmt.bindLong(7, entity.getTransport());
        stmt.bindLong(8, entity.getExpiry());
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(9, username);
        }
        stmt.bindLong(10, entity.getAuthType());
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(11, password);
        }
    }

    /**
     * Performs the same binding as the SQLiteStatement overload, for greenDAO's DatabaseStatement
     * wrapper, so the two overloads must be changed together.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, SipProfileInfo entity) {
        stmt.clearBindings();

        Long rowId = entity.getRowId();
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }
        stmt.bindLong(2, entity.getAccountId());
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(3, displayName);
        }
        stmt.bindLong(4, entity.getEnabled() ? 1L : 0L);
        stmt.bindLong(5, entity.getPort());
        String server = entity.getServer();
        if (server != null) {
            stmt.bindString(6, server);
        }
        stmt.bindLong(7, entity.getTransport());
        stmt.bindLong(8, entity.getExpiry());
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(9, username);
        }
        stmt.bindLong(10, entity.getAuthType());
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(11, password);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column at offset, which lets the entity's columns start
        // partway into a wider row. Returns null when _id is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SipProfileInfo readEntity(Cursor cursor, int offset) {
        // Builds a new entity from columns offset through offset + 10 in Properties order.
        // Nullable columns are checked with isNull first, and NOT NULL columns are read directly;
        // with offset 0, port comes from column 4.
        SipProfileInfo entity = new SipProfileInfo(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // rowId
                cursor.getInt(offset + 1), // accountId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // displayName
                cursor.getShort(offset + 3) != 0, // enabled
                cursor.getInt(offset + 4), // port
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // server
                cursor.getInt(offset + 6), // transport
                cursor.getInt(offset + 7), // expiry
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // username
                cursor.getInt(offset + 9), // authType
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // password
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SipProfileInfo entity, int offset) {
        // Overwrites every field of an existing entity from the row, in the same column order as
        // the constructor form, so the caller's instance matches the stored row.
        entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.getInt(offset + 1));
        entity.setDisplayName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEnabled(cursor.getShort(offset + 3) != 0);
        entity.setPort(cursor.getInt(offset + 4));
        entity.setServer(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTransport(cursor.getInt(offset + 6));
        entity.setExpiry(cursor.getInt(offset + 7));
        entity.setUsername(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAuthType(cursor.getInt(offset + 9));
        entity.setPassword(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(SipProfileInfo entity, long rowId) {
        // After an insert, writes the row id SQLite chose back into the entity, so a later update
        // or delete of the same instance targets that row.
        entity.setRowId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SipProfileInfo entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.getRowId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SipProfileInfo entity) {
        // A non-null rowId marks the entity as stored, and greenDAO's save uses that to choose
        // update over insert.
        return entity.getRowId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update rows and refresh entities in place through the
        // readEntity overload that fills an existing instance.
        return true;
    }

}
