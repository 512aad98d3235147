/*
 * Concrete open helper for the greenDAO database that supplies the upgrade step.
 */
package app.helper;

import android.content.Context;

import org.greenrobot.greendao.database.Database;

import app.db.DaoMaster;

/**
 * Opens the app's greenDAO database. A new install gets every table; an upgrade keeps the stored
 * rows and only adds the tables that are not there yet (every createTable runs with IF NOT EXISTS).
 */
public class DbOpenHelper extends DaoMaster.OpenHelper {

    public DbOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Behaves the same for any old version: missing tables are created, and tables already
        // present keep their columns.
        DaoMaster.createAllTables(db, true);
    }
}
