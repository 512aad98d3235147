/*
 * Persists ContactEntry objects in the RecordSessionTable SQLite table through greenDAO.
 * Properties, createTable, bindValues and readEntity share one order of sixteen columns, with _id
 * first and CONTACT_ID last, so a column that is added or moved must change in all of them
 * together. Writes go from entity to statement through bindValues, reads go from cursor to entity
 * through readEntity, and the key moves through getId and setId. updateKeyAfterInsert copies the
 * new row id into the entity. Every column except _id and the IS_IN_CALL flag accepts NULL, so a
 * null field survives a write and read as null.
 */
package com.bribeza.greendao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.account.ContactEntry;

import session.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class RecordVODao extends AbstractDao<ContactEntry, Long> {

    public static final String TABLENAME = "RecordSessionTable";

    /**
     * Properties of entity ContactEntry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the zero-based ordinal that readEntity adds to its offset, and
         * bindValues binds at ordinal plus one; for example RecordLong has ordinal 13, is read at
         * offset + 13 and is bound at position 14.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property HostId = new Property(1, String.class, "hostId", false, "HOST_ID");
        public final static Property TeamId = new Property(2, String.class, "teamId", false, "TEAM_ID");
        /**
         * A primitive boolean, so the column is NOT NULL and holds 0 or 1; it is the only non-key
         * column that never stores NULL.
         */
        public final static Property IsInCall = new Property(3, boolean.class, "isInCall", false, "IS_IN_CALL");
        public final static Property FromTelCode = new Property(4, String.class, "fromTelCode", false, "FROM_TEL_CODE");
        public final static Property ToTelCode = new Property(5, String.class, "toTelCode", false, "TO_TEL_CODE");
        public final static Property FromNumber = new Property(6, String.class, "fromNumber", false, "FROM_NUMBER");
        public final static Property ToNumber = new Property(7, String.class, "toNumber", false, "TO_NUMBER");
        public final static Property FileName = new Property(8, String.class, "fileName", false, "FILE_NAME");
        public final static Property ToName = new Property(9, String.class, "toName", false, "TO_NAME");
        /**
         * Kept as a String in a TEXT column, so ORDER BY on it compares characters rather than
         * numbers; for example "9" sorts after "10".
         */
        public final static Property CreateTime = new Property(10, String.class, "createTime", false, "CREATE_TIME");
        public final static Property TagName = new Property(11, String.class, "tagName", false, "TAG_NAME");
        public final static Property TagColor = new Property(12, String.class, "tagColor", false, "TAG_COLOR");
        /**
         * RecordLong is the only non-key Long, so it becomes an INTEGER column that bindValues
         * writes with bindLong and readEntity reads with getLong.
         */
        public final static Property RecordLong = new Property(13, Long.class, "recordLong", false, "RECORD_LONG");
        public final static Property MyName = new Property(14, String.class, "myName", false, "MY_NAME");
        public final static Property ContactId = new Property(15, String.class, "contactId", false, "CONTACT_ID");

    }


    /**
     * The DaoSession calls this with a DaoConfig for this table, and the base class derives its
     * statements from that config.
     */
    public RecordVODao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so a repeated
        // call on an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(constraint);
        sb.append("\"").append(TABLENAME).append("\" (");
        // AUTOINCREMENT lets SQLite assign the id when parameter 1 is left unbound, and it never
        // reuses ids of deleted rows.
        sb.append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,");
        sb.append("\"HOST_ID\" TEXT,");
        sb.append("\"TEAM_ID\" TEXT,");
        sb.append("\"IS_IN_CALL\" INTEGER NOT NULL ,");
        sb.append("\"FROM_TEL_CODE\" TEXT,");
        sb.append("\"TO_TEL_CODE\" TEXT,");
        sb.append("\"FROM_NUMBER\" TEXT,");
        sb.append("\"TO_NUMBER\" TEXT,");
        sb.append("\"FILE_NAME\" TEXT,");
        sb.append("\"TO_NAME\" TEXT,");
        sb.append("\"CREATE_TIME\" TEXT,");
        sb.append("\"TAG_NAME\" TEXT,");
        sb.append("\"TAG_COLOR\" TEXT,");
        sb.append("\"RECORD_LONG\" INTEGER,");
        sb.append("\"MY_NAME\" TEXT,");
        // Only _id and IS_IN_CALL carry constraints, which matches bindValues null-checking every
        // other field before binding it.
        sb.append("\"CONTACT_ID\" TEXT);");
        db.execSQL(sb.toString());
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a missing table is not an error; with false, execSQL throws
        // in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ContactEntry entity) {
        // The statement is reused, and a null field skips its bind, so this clear is what stores
        // NULL instead of a value left from the previous entity.
        stmt.clearBindings();

        // A null id leaves parameter 1 unbound, so _id is inserted as NULL and SQLite assigns the
        // next row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String hostId = entity.getDisplayName();
        if (hostId != null) {
            stmt.bindString(2, hostId);
        }

        String teamId = entity.getStatus();
        if (teamId != null) {
            stmt.bindString(3, teamId);
        }

        // The flag is always bound, as 1 for true and 0 for false, because IS_IN_CALL is NOT NULL.
        stmt.bindLong(4, entity.getEnabled() ? 1L : 0L);

        String fromTelCode = entity.getScheme();
        if (fromTelCode != null) {
            stmt.bindString(5, fromTelCode);
        }

        String toTelCode = entity.getUsername();
        if (toTelCode != null) {
            stmt.bindString(6, toTelCode);
        }

        String fromNumber = entity.getPort();
        if (fromNumber != null) {
            stmt.bindString(7, fromNumber);
        }

        String toNumber = entity.getHost();
        if (toNumber != null) {
            stmt.bindString(8, toNumber);
        }

        String fileName = entity.getToken();
        if (fileName != null) {
            stmt.bindString(9, fileName);
        }

        String toName = entity.getSecret();
        if (toName != null) {
            stmt.bindString(10, toName);
        }

        String createTime = entity.getCallerId();
        if (createTime != null) {
            stmt.bindString(11, createTime);
        }

        String tagName = entity.getLabel();
        if (tagName != null) {
            stmt.bindString(12, tagName);
        }

        String tagColor = entity.getNickname();
        if (tagColor != null) {
            stmt.bindString(13, tagColor);
        }

        // The Long from getAccountId goes to RECORD_LONG at position 14; a null leaves the
        // parameter unbound, so the column is stored as NULL.
        Long recordLong = entity.getAccountId();
        if (recordLong != null) {
            stmt.bindLong(14, recordLong);
        }

        String myName = entity.getUserAgent();
        if (myName != null) {
            stmt.bindString(15, myName);
        }

        String contactId = entity.getLastError();
        if (contactId != null) {
            stmt.bindString(16, contactId);
        }
    }

    /**
     * Repeats the SQLiteStatement overload through greenDAO's Database abstraction; the positions
     * and getters here must stay identical to that overload, or the same entity would be stored
     * differently depending on the path.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ContactEntry entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String hostId = entity.getDisplayName();
        if (hostId != null) {
            stmt.bindString(2, hostId);
        }

        String teamId = entity.getStatus();
        if (teamId != null) {
            stmt.bindString(3, teamId);
        }

        stmt.bindLong(4, entity.getEnabled() ? 1L : 0L);

        String fromTelCode = entity.getScheme();
        if (fromTelCode != null) {
            stmt.bindString(5, fromTelCode);
        }

        String toTelCode = entity.getUsername();
        if (toTelCode != null) {
            stmt.bindString(6, toTelCode);
        }

        String fromNumber = entity.getPort();
        if (fromNumber != null) {
            stmt.bindString(7, fromNumber);
        }

        String toNumber = entity.getHost();
        if (toNumber != null) {
            stmt.bindString(8, toNumber);
        }

        String fileName = entity.getToken();
        if (fileName != null) {
            stmt.bindString(9, fileName);
        }

        String toName = entity.getSecret();
        if (toName != null) {
            stmt.bindString(10, toName);
        }

        String createTime = entity.getCallerId();
        if (createTime != null) {
            stmt.bindString(11, createTime);
        }

        String tagName = entity.getLabel();
        if (tagName != null) {
            stmt.bindString(12, tagName);
        }

        String tagColor = entity.getNickname();
        if (tagColor != null) {
            stmt.bindString(13, tagColor);
        }

        Long recordLong = entity.getAccountId();
        if (recordLong != null) {
            stmt.bindLong(14, recordLong);
        }

        String myName = entity.getUserAgent();
        if (myName != null) {
            stmt.bindString(15, myName);
        }

        String contactId = entity.getLastError();
        if (contactId != null) {
            stmt.bindString(16, contactId);
        }
    }

    /**
     * Accepts a null entity and returns null instead of throwing.
     */
    @Override
    public Long getKey(ContactEntry entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Dereferences the entity without a check, so the caller must pass a non-null one; the result
     * is true once getId returns a value.
     */
    @Override
    public boolean hasKey(ContactEntry entity) {
        return entity.getId() != null;
    }

    @Override
    public ContactEntry readEntity(Cursor cursor, int offset) {
        // Each value is read at offset plus its ordinal, so with offset 5, _id is read from column
        // 5 and IS_IN_CALL from column 8, where any non-zero short becomes true. Every other
        // column is tested with isNull first, so NULL becomes a null field rather than a default
        // value.
        ContactEntry entity = new ContactEntry(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // hostId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // teamId
                cursor.getShort(offset + 3) != 0, // isInCall
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fromTelCode
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // toTelCode
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // fromNumber
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // toNumber
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // fileName
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // toName
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // createTime
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // tagName
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // tagColor
                cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // recordLong
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // myName
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // contactId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ContactEntry entity, int offset) {
        // Refills an existing instance in place, using the same column positions as the
        // constructor call above, so the two must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDisplayName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStatus(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEnabled(cursor.getShort(offset + 3) != 0);
        entity.setScheme(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUsername(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPort(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setHost(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setToken(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSecret(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCallerId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLabel(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setNickname(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setAccountId(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setUserAgent(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setLastError(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
    }

    @Override
    protected final Long updateKeyAfterInsert(ContactEntry entity, long rowId) {
        // Receives the row id SQLite assigned, for example 7, stores it through setId so a later
        // update or delete can find the row, and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the column at offset, which must be _id; a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
