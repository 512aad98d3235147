/*
 * Maps UserProfile objects to rows of the PhoneCallRecentTable SQLite table for greenDAO.
 * createTable and dropTable manage the schema, the two bindValues overloads copy an entity's
 * fields into an insert or update statement, and the two readEntity overloads rebuild entities
 * from cursor rows. Both directions depend on one fixed column order, with _id first and TAG_NAME
 * last, and that order must match the ordinals in Properties and the CREATE TABLE text. The key is
 * the row id, read through getCreatedAt and set through setCreatedAt, and updateKeyAfterInsert
 * writes the id the database assigned back into the entity after an insert.
 */
package com.bribeza.greendao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.account.UserProfile;

import session.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class RecentVODao extends AbstractDao<UserProfile, Long> {

    public static final String TABLENAME = "PhoneCallRecentTable";

    /**
     * Properties of entity UserProfile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the zero-based column ordinal that readEntity adds to its cursor
         * offset, while bindValues uses ordinal plus one because statement parameters start at 1;
         * for example TagName has ordinal 13 and is bound at position 14.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Host = new Property(1, String.class, "host", false, "HOST");
        public final static Property TeamId = new Property(2, String.class, "teamId", false, "TEAM_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property DestCountry = new Property(4, String.class, "destCountry", false, "DEST_COUNTRY");
        public final static Property Phone = new Property(5, String.class, "phone", false, "PHONE");
        /**
         * Declared with primitive boolean, so the column is created NOT NULL and always holds 0 or
         * 1.
         */
        public final static Property IsOutCalling = new Property(6, boolean.class, "isOutCalling", false, "IS_OUT_CALLING");
        public final static Property DuringTime = new Property(7, Long.class, "duringTime", false, "DURING_TIME");
        public final static Property TimeStamp = new Property(8, Long.class, "timeStamp", false, "TIME_STAMP");
        public final static Property DisplayInCallDialer = new Property(9, String.class, "displayInCallDialer", false, "DISPLAY_IN_CALL_DIALER");
        public final static Property AvatarColor = new Property(10, Integer.class, "avatarColor", false, "AVATAR_COLOR");
        public final static Property ContactId = new Property(11, String.class, "contactId", false, "CONTACT_ID");
        /**
         * TagColor and TagName are the only text columns created NOT NULL, and bindValues and
         * readEntity handle both of them without null checks.
         */
        public final static Property TagColor = new Property(12, String.class, "tagColor", false, "TAG_COLOR");
        public final static Property TagName = new Property(13, String.class, "tagName", false, "TAG_NAME");

    }


    /**
     * The DaoSession calls this with a DaoConfig describing this table, and the base class builds
     * its statements from that config.
     */
    public RecentVODao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(constraint);
        sb.append("\"").append(TABLENAME).append("\" (");
        // AUTOINCREMENT lets SQLite choose the id when parameter 1 is left unbound, and it never
        // reuses ids of deleted rows.
        sb.append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,");
        sb.append("\"HOST\" TEXT,");
        sb.append("\"TEAM_ID\" TEXT,");
        sb.append("\"NAME\" TEXT,");
        sb.append("\"DEST_COUNTRY\" TEXT,");
        sb.append("\"PHONE\" TEXT,");
        sb.append("\"IS_OUT_CALLING\" INTEGER NOT NULL ,");
        sb.append("\"DURING_TIME\" INTEGER,");
        sb.append("\"TIME_STAMP\" INTEGER,");
        sb.append("\"DISPLAY_IN_CALL_DIALER\" TEXT,");
        sb.append("\"AVATAR_COLOR\" INTEGER,");
        sb.append("\"CONTACT_ID\" TEXT,");
        sb.append("\"TAG_COLOR\" TEXT NOT NULL ,");
        sb.append("\"TAG_NAME\" TEXT NOT NULL );");
        db.execSQL(sb.toString());
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that does not exist is not an error; with false,
        // execSQL throws in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserProfile entity) {
        // The statement is reused across entities and a null field skips its bind, so without this
        // clear the previous entity's value at that position would be written instead of NULL.
        stmt.clearBindings();

        // If the key is null, parameter 1 stays unbound and _id is inserted as NULL, which SQLite
        // replaces with a new row id.
        Long id = entity.getCreatedAt();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String host = entity.getTitle();
        if (host != null) {
            stmt.bindString(2, host);
        }

        String teamId = entity.getEmail();
        if (teamId != null) {
            stmt.bindString(3, teamId);
        }

        String name = entity.getPhone();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String destCountry = entity.getRegion();
        if (destCountry != null) {
            stmt.bindString(5, destCountry);
        }

        String phone = entity.getAddress();
        if (phone != null) {
            stmt.bindString(6, phone);
        }

        // The flag is always bound, as 1 for true and 0 for false, to satisfy the NOT NULL column.
        stmt.bindLong(7, entity.getActive() ? 1L : 0L);

        Long duringTime = entity.getBalance();
        if (duringTime != null) {
            stmt.bindLong(8, duringTime);
        }

        Long timeStamp = entity.getUpdatedAt();
        if (timeStamp != null) {
            stmt.bindLong(9, timeStamp);
        }

        String displayInCallDialer = entity.getAvatar();
        if (displayInCallDialer != null) {
            stmt.bindString(10, displayInCallDialer);
        }

        Integer avatarColor = entity.getIconRes();
        if (avatarColor != null) {
            stmt.bindLong(11, avatarColor);
        }

        String contactId = entity.getNote();
        if (contactId != null) {
            stmt.bindString(12, contactId);
        }
        // Positions 13 and 14 are bound with no null check, so getRemark and getExtra must return
        // non-null values; SQLiteStatement.bindString throws IllegalArgumentException on null.
        stmt.bindString(13, entity.getRemark());
        stmt.bindString(14, entity.getExtra());
    }

    /**
     * Same mapping as the SQLiteStatement overload, but through greenDAO's Database abstraction;
     * both overloads must be edited together, or rows written through the two paths will differ.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, UserProfile entity) {
        stmt.clearBindings();

        Long id = entity.getCreatedAt();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String host = entity.getTitle();
        if (host != null) {
            stmt.bindString(2, host);
        }

        String teamId = entity.getEmail();
        if (teamId != null) {
            stmt.bindString(3, teamId);
        }

        String name = entity.getPhone();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String destCountry = entity.getRegion();
        if (destCountry != null) {
            stmt.bindString(5, destCountry);
        }

        String phone = entity.getAddress();
        if (phone != null) {
            stmt.bindString(6, phone);
        }

        stmt.bindLong(7, entity.getActive() ? 1L : 0L);

        Long duringTime = entity.getBalance();
        if (duringTime != null) {
            stmt.bindLong(8, duringTime);
        }

        Long timeStamp = entity.getUpdatedAt();
        if (timeStamp != null) {
            stmt.bindLong(9, timeStamp);
        }

        String displayInCallDialer = entity.getAvatar();
        if (displayInCallDialer != null) {
            stmt.bindString(10, displayInCallDialer);
        }

        Integer avatarColor = entity.getIconRes();
        if (avatarColor != null) {
            stmt.bindLong(11, avatarColor);
        }

        String contactId = entity.getNote();
        if (contactId != null) {
            stmt.bindString(12, contactId);
        }
        stmt.bindString(13, entity.getRemark());
        stmt.bindString(14, entity.getExtra());
    }

    /**
     * Accepts a null entity and returns null for it instead of throwing.
     */
    @Override
    public Long getKey(UserProfile entity) {
        if (entity != null) {
            return entity.getCreatedAt();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this dereferences the entity, so the caller must pass a non-null one; it is
     * true once an id is set, for example after insert.
     */
    @Override
    public boolean hasKey(UserProfile entity) {
        return entity.getCreatedAt() != null;
    }

    @Override
    public UserProfile readEntity(Cursor cursor, int offset) {
        // Columns are read by position from offset, so the cursor must list them in the Properties
        // order; with offset 0, column 6 is IS_OUT_CALLING and a stored 1 becomes true. Nullable
        // columns are tested with isNull first so that NULL maps to a null field, while the two
        // NOT NULL tag columns are read directly.
        UserProfile entity = new UserProfile(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // host
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // teamId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // destCountry
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // phone
                cursor.getShort(offset + 6) != 0, // isOutCalling
                cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // duringTime
                cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // timeStamp
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // displayInCallDialer
                cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // avatarColor
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // contactId
                cursor.getString(offset + 12), // tagColor
                cursor.getString(offset + 13) // tagName
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserProfile entity, int offset) {
        // Overwrites every field of an existing instance in place, using the same positions as the
        // constructor call above.
        entity.setCreatedAt(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEmail(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPhone(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRegion(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAddress(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setActive(cursor.getShort(offset + 6) != 0);
        entity.setBalance(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setUpdatedAt(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setAvatar(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setIconRes(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setNote(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setRemark(cursor.getString(offset + 12));
        entity.setExtra(cursor.getString(offset + 13));
    }

    @Override
    protected final Long updateKeyAfterInsert(UserProfile entity, long rowId) {
        // The base class passes the new row id, for example 42, which is stored through
        // setCreatedAt and also returned as the entity's key.
        entity.setCreatedAt(rowId);
        return rowId;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the column at offset, which must be _id; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
