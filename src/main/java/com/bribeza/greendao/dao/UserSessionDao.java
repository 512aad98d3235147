/*
 * Persists CallAccount objects as rows of a seven-column text table through greenDAO's
 * AbstractDao. createTable and dropTable manage the schema, the two bindValues overloads write an
 * entity's fields into an insert or update statement, and readKey and the two readEntity methods
 * turn a cursor row back into data. The column indexes in Properties, the column order in
 * createTable, the bind positions 1 to 7 and the cursor offsets 0 to 6 must all agree, so adding
 * or reordering a field means changing all four together. Every column is TEXT, balance included,
 * so values are stored and read back as strings with no conversion.
 */
package com.bribeza.greendao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.account.CallAccount;

import session.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps CallAccount to rows of UserSessionTable. The key is the account's callPin, so saving the
 * same account again replaces its row.
 */
public class UserSessionDao extends AbstractDao<CallAccount, String> {

    /**
     * This name is quoted into the CREATE and DROP statements, so changing it points the DAO at a
     * different table, and rows stored under the old name are no longer read.
     */
    public static final String TABLENAME = "UserSessionTable";

    /**
     * Properties of entity CallAccount.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position in a cursor row and matches the offsets in
         * readEntity. The true flag marks callPin as the primary key, and it is the only Property
         * marked that way.
         */
        public final static Property CallPin = new Property(0, String.class, "callPin", true, "CALL_PIN");
        public final static Property Email = new Property(1, String.class, "email", false, "EMAIL");
        public final static Property Phone = new Property(2, String.class, "phone", false, "PHONE");
        public final static Property State = new Property(3, String.class, "state", false, "STATE");
        public final static Property TeamId = new Property(4, String.class, "teamId", false, "TEAM_ID");
        public final static Property Balance = new Property(5, String.class, "balance", false, "BALANCE");
        public final static Property TelCode = new Property(6, String.class, "telCode", false, "TEL_CODE");
    }


    public UserSessionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // an existing database does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(constraint);
        sb.append("\"").append(TABLENAME).append("\" (");
        // CALL_PIN is the only NOT NULL column. The others accept NULL, which bindValues produces
        // by leaving a position unbound.
        sb.append("\"CALL_PIN\" TEXT PRIMARY KEY NOT NULL ,");
        sb.append("\"EMAIL\" TEXT,");
        sb.append("\"PHONE\" TEXT,");
        sb.append("\"STATE\" TEXT,");
        sb.append("\"TEAM_ID\" TEXT,");
        sb.append("\"BALANCE\" TEXT,");
        sb.append("\"TEL_CODE\" TEXT);");
        db.execSQL(sb.toString());
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CallAccount entity) {
        // The statement is reused across entities and a null field is skipped rather than bound,
        // so without this clearing that position would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();

        // A null callPin is left unbound and so written as NULL, which the NOT NULL key column
        // rejects.
        String callPin = entity.getCallPin();
        if (callPin != null) {
            stmt.bindString(1, callPin);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(2, email);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(3, phone);
        }

        String state = entity.getState();
        if (state != null) {
            stmt.bindString(4, state);
        }

        String teamId = entity.getTeamId();
        if (teamId != null) {
            stmt.bindString(5, teamId);
        }

        String balance = entity.getBalance();
        if (balance != null) {
            stmt.bindString(6, balance);
        }

        String telCode = entity.getTelCode();
        if (telCode != null) {
            stmt.bindString(7, telCode);
        }
    }

    /**
     * Same binding as the SQLiteStatement overload, but for greenDAO's Database statement type.
     * Both must stay identical when columns change.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CallAccount entity) {
        stmt.clearBindings();

        String callPin = entity.getCallPin();
        if (callPin != null) {
            stmt.bindString(1, callPin);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(2, email);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(3, phone);
        }

        String state = entity.getState();
        if (state != null) {
            stmt.bindString(4, state);
        }

        String teamId = entity.getTeamId();
        if (teamId != null) {
            stmt.bindString(5, teamId);
        }

        String balance = entity.getBalance();
        if (balance != null) {
            stmt.bindString(6, balance);
        }

        String telCode = entity.getTelCode();
        if (telCode != null) {
            stmt.bindString(7, telCode);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column, hence offset + 0. Offset shifts every index when this
        // table's columns do not start the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public CallAccount readEntity(Cursor cursor, int offset) {
        // The constructor's argument order must match the column order. With offset 0, callPin
        // comes from column 0 and telCode from column 6, and a SQL NULL becomes a Java null.
        CallAccount entity = new CallAccount(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // callPin
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // email
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // phone
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // state
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // teamId
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // balance
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // telCode
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CallAccount entity, int offset) {
        // Fills an existing object in place instead of allocating a new one, with the same
        // column-to-field mapping as the constructor path.
        entity.setCallPin(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setEmail(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPhone(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setState(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTeamId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBalance(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTelCode(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected final String updateKeyAfterInsert(CallAccount entity, long rowId) {
        // The key is the callPin itself, not the SQLite row id.
        return entity.getCallPin();
    }

    @Override
    public String getKey(CallAccount entity) {
        // A null entity yields a null key here rather than an exception.
        if (entity != null) {
            return entity.getCallPin();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CallAccount entity) {
        // Calls getCallPin without a null check, so it needs a non-null entity.
        return entity.getCallPin() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows updates to existing rows, which are matched through the callPin
        // key from getKey.
        return true;
    }

}
