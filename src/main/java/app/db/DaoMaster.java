/*
 * Entry point to the greenDAO schema. It registers the six entity DAOs so that their configs fill
 * daoConfigMap, creates or drops all of their tables, and opens DaoSessions over one Database.
 * OpenHelper opens the SQLite file at SCHEMA_VERSION and builds the tables when the file is first
 * created; a subclass supplies the upgrade step.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

import com.bribeza.greendao.dao.MessageVODao;
import com.bribeza.greendao.dao.RecentVODao;
import com.bribeza.greendao.dao.RecordVODao;
import com.bribeza.greendao.dao.SipProfileInfoDao;
import com.bribeza.greendao.dao.SipSessionDao;
import com.bribeza.greendao.dao.UserSessionDao;

import session.DaoSession;

/**
 * Master of DAO (schema version 1): knows all DAOs and their tables, and opens sessions on one
 * database. Every newSession() call gives a session with its own identity scope.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Both the master and OpenHelper receive this value; raising it makes the open helper call
     * onUpgrade on existing databases.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true, IF NOT EXISTS is added, so tables that already exist keep their
        // rows.
        MessageVODao.createTable(db, ifNotExists);
        RecentVODao.createTable(db, ifNotExists);
        RecordVODao.createTable(db, ifNotExists);
        UserSessionDao.createTable(db, ifNotExists);
        SipSessionDao.createTable(db, ifNotExists);
        SipProfileInfoDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists false, a missing table is an error instead of a no-op.
        MessageVODao.dropTable(db, ifExists);
        RecentVODao.dropTable(db, ifExists);
        RecordVODao.dropTable(db, ifExists);
        UserSessionDao.dropTable(db, ifExists);
        SipSessionDao.dropTable(db, ifExists);
        SipProfileInfoDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps a raw SQLiteDatabase in greenDAO's Database so both constructors share one path.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration adds that DAO's DaoConfig to daoConfigMap, which every newSession
        // passes on.
        registerDaoClass(MessageVODao.class);
        registerDaoClass(RecentVODao.class);
        registerDaoClass(RecordVODao.class);
        registerDaoClass(UserSessionDao.class);
        registerDaoClass(SipSessionDao.class);
        registerDaoClass(SipProfileInfoDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches loaded entities by key, so two loads of the same row in one session
        // return the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is used because onCreate only runs on a fresh database file, where no table
            // exists yet.
            createAllTables(db, false);
        }
    }

}
