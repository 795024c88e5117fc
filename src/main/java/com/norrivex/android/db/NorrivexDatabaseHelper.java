package com.norrivex.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norrivex.android.constants.ZConstants;
import com.norrivex.android.util.ZLog;

import java.util.ArrayList;
import java.util.List;

/**
 * This helper owns norrivex.db, which holds only the cookie table. It is separate from the ORMLite
 * database file.
 */
public final class NorrivexDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelper";
    /**
     * Any change to this version makes onUpgrade drop and recreate the cookie table, discarding
     * all stored cookies.
     */
    private static final int DATABASE_VERSION = 8;
    static final String COOKIE_TABLE = "cookie";
    static final String[] COOKIE_COLS = { "name", "value", "domain", "path", "secure", "expires" };

    public NorrivexDatabaseHelper(Context context) {
        super(context, ZConstants.DB_FILE_PATH, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        ZLog.log(TAG, "Database onCreate");
        // Dropping the table first, with "if exists", lets onCreate run again safely, which
        // onUpgrade relies on.
        dropTables(db);
        List<String> sqls = getAllCreateTableStatements();
        for (String sql : sqls) {
            ZLog.log(TAG, "Database onCreate sql: " + sql);
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ZLog.log(TAG, "Database onUpgrade");
        dropTables(db);
        // create new tables
        onCreate(db);
    }

    private static void dropTables(SQLiteDatabase db) {
        String sql = "drop table if exists " + COOKIE_TABLE;
        ZLog.log(TAG, "Database dropTables sql: " + sql);
        db.execSQL(sql);
    }

    private List<String> getAllCreateTableStatements() {
        List<String> stmts = new ArrayList<String>();
        // The declared column order differs from COOKIE_COLS. Reads always project through
        // COOKIE_COLS, so cursor positions follow that array. The expires column holds the
        // formatted date text, or null for a session cookie.
        String sql = "create table " + COOKIE_TABLE
                + " (id integer primary key autoincrement, "
                + "name text not null, value text not null, domain text not null, "
                + "expires date, path text not null, secure boolean not null);";
        stmts.add(sql);
        return stmts;
    }

}
