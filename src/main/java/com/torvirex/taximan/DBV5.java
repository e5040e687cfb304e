/*
 * Separate database helper at schema version 22. It creates the same base tables and settings as
 * DBV23. On an upgrade to version 22 it runs the orders drop and orders table scripts, then the
 * v5, v9 and session scripts, and finally wipes the app's user data.
 */
package com.torvirex.taximan;

import android.app.ActivityManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBV5 extends DBV2 {
    static final int DB_VERSION = 22;
    Context mContext;

    public DBV5(Context context, int userId) {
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
        // Upgrades to any other version do nothing here.
        if (newVersion == DB_VERSION) {
            executeSQLScript(db, "db_order_drop.sql");
            executeSQLScript(db, "db_orders_ddl.sql");
            executeSQLScript(db, "db_v5.sql");
            executeSQLScript(db, "db_v9.sql");
            executeSQLScript(db, "db_session.sql");
            // The wipe comes after every script, so all the scripts run against the database
            // first.
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            am.clearApplicationUserData();
        }
    }
}
