/*
 * SQLite helper for a one-table cache that maps a text KEY to a JSON text. read, write and clear
 * each get the database from SQLiteOpenHelper, which opens the file and creates it on first use.
 * AccountInfo builds its typed cache on these three calls.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A small key/value database, apart from the greenDAO one, holding JSON texts under fixed keys.
 * Keys and values always travel as statement parameters.
 */
public class JsonCacheDbHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "JsonCache.db";
    public static final int DATABASE_VERSION = 1;
    public static final String TABLENAME = "JsonCacheTable";

    public JsonCacheDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Making KEY the primary key allows one row per key, which write relies on to replace
        // entries.
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + TABLENAME + "\" (\"KEY\" TEXT PRIMARY KEY NOT NULL ,\"JSON\" TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The cache can be refilled from the server, so an old layout is simply rebuilt.
        db.execSQL("DROP TABLE IF EXISTS \"" + TABLENAME + "\"");
        // The table is dropped first so that onCreate's IF NOT EXISTS builds the new layout
        // instead of keeping the old table.
        onCreate(db);
    }

    /** The JSON stored under key, or null when there is none. */
    public String read(String key) {
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT \"JSON\" FROM \"" + TABLENAME + "\" WHERE \"KEY\" = ?", new String[]{key});
        try {
            // A missing row and a stored SQL NULL both give null.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Stores json under key, replacing what was there. */
    public void write(String key, String json) {
        ContentValues values = new ContentValues();
        values.put("KEY", key);
        values.put("JSON", json);
        // CONFLICT_REPLACE swaps out any row with the same KEY, so two writes to one key leave a
        // single row.
        getWritableDatabase().insertWithOnConflict(TABLENAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Removes every entry. */
    public void clear() {
        // A null where clause deletes every row but keeps the table.
        getWritableDatabase().delete(TABLENAME, null, null);
    }
}
