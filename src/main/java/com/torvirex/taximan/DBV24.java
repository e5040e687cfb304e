/*
 * Adds the order queue table on creation. On any upgrade it runs DBV23's step, wipes the app's
 * user data regardless of version, then applies the queue script and three orders scripts.
 */
package com.torvirex.taximan;

import android.app.ActivityManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBV24 extends DBV23 {
    public DBV24(Context context, int userId) {
        super(context, userId);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
        executeSQLScript(db, "db_order_queue_ddl.sql");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs first so DBV23's version-37 step comes before the scripts below.
        super.onUpgrade(db, oldVersion, newVersion);

        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        am.clearApplicationUserData();

        executeSQLScript(db, "db_order_queue_ddl.sql");
        executeSQLScript(db, "db_orders_phone.sql");
        executeSQLScript(db, "db_orders_price_description.sql");
        executeSQLScript(db, "db_orders_has_voucher.sql");
    }
}
