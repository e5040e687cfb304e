/*
 * Database helper at schema version 37. On a fresh database it runs the base table and settings
 * scripts. On an upgrade to version 37 it runs one orders script, first wiping the app's user data
 * if no orders table exists. Subclasses call these methods first and then add their own scripts.
 */
package com.torvirex.taximan;

import android.app.ActivityManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBV23 extends DBV2 {
    /**
     * Passed to the parent constructor. DBV24 to DBV36 declare no version of their own, so they
     * all open version 37.
     */
    static final int DB_VERSION = 37;
    /**
     * Kept for the ActivityManager lookup in onUpgrade.
     */
    Context mContext;

    public DBV23(Context context, int userId) {
        super(context, userId, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        executeSQLScript(db, "db_user_ddl.sql");
        executeSQLScript(db, "db_setting.sql");
        executeSQLScript(db, "db_message_ddl.sql");
        executeSQLScript(db, "db_city_ddl.sql");
        executeSQLScript(db, "db_district_ddl.sql");
        executeSQLScript(db, "db_address_ddl.sql");
        executeSQLScript(db, "db_orders_ddl.sql");
        executeSQLScript(db, "db_setting_dml.sql");
        executeSQLScript(db, "db_session.sql");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades to any other target version leave the database untouched here.
        if (newVersion == DB_VERSION) {
            if (!tableExists("orders", db)) {
                // No migration of old data: wipe the application data instead
                ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                am.clearApplicationUserData();
            }
            executeSQLScript(db, "db_orders_ts_local.sql");
        }
    }
}
