package com.torvirex.taximan;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Base of the DB helper chain: one database file per user, schema scripts from assets.
 */
public abstract class DBV2 extends SQLiteOpenHelper {
    private final Context mAssetsContext;

    public DBV2(Context context, int userId, int dbVersion) {
        super(context, "taximan_" + userId + ".db", null, dbVersion);
        mAssetsContext = context;
    }

    /** Each caller gets its own reference to the one open database: its close() releases only that. */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = super.getWritableDatabase();
        db.acquireReference();
        return db;
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db = super.getReadableDatabase();
        db.acquireReference();
        return db;
    }

    /** Runs the ';'-separated statements of the asset script name. */
    protected void executeSQLScript(SQLiteDatabase db, String name) {
        try (InputStream in = mAssetsContext.getAssets().open(name)) {
            Scanner sc = new Scanner(in, "UTF-8").useDelimiter(";");
            while (sc.hasNext()) {
                String stmt = sc.next().trim();
                if (stmt.length() > 0) {
                    db.execSQL(stmt);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read SQL script " + name, e);
        }
    }

    protected boolean tableExists(String table, SQLiteDatabase db) {
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table})) {
            return c.moveToFirst();
        }
    }
}
