/*
 * Top of the chain: creates or upgrades through DBV23 to DBV35 in order, then runs the orders
 * payment script. On upgrade it wipes the app's user data before that script.
 */
package com.torvirex.taximan;

import android.app.ActivityManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBV36 extends DBV35 {
    public DBV36(Context context, int userId) {
        super(context, userId);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
        executeSQLScript(db, "db_orders_payment.sql");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: an upgrade to version 37 runs DBV23's orders script, then the DBV24, DBV32,
        // DBV33, DBV34 and DBV35 scripts, and this class's script last.
        super.onUpgrade(db, oldVersion, newVersion);

        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        am.clearApplicationUserData();

        executeSQLScript(db, "db_orders_payment.sql");
    }
}
