/*
 * Extends DBV33 with the region table script and db_v34.sql, in that order, after all inherited
 * create or upgrade steps. On upgrade the app's user data is wiped before them.
 */
package com.torvirex.taximan;

import android.app.ActivityManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBV34 extends DBV33 {
    public DBV34(Context context, int userId) {
        super(context, userId);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
        // The region script runs before db_v34.sql in both paths.
        executeSQLScript(db, "db_region_ddl.sql");
        executeSQLScript(db, "db_v34.sql");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);

        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        am.clearApplicationUserData();

        executeSQLScript(db, "db_region_ddl.sql");
        executeSQLScript(db, "db_v34.sql");
    }
}
