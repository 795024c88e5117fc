/*
 * Stores HTTP client cookies as rows of the cookie table, keyed by cookie name, and rebuilds them
 * as cookie objects on read. Each public method opens the database into the shared db field, does
 * its work and closes it again. Expiry dates are written and parsed with the same fixed text
 * pattern, so the two must stay identical.
 */
package com.norrivex.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.norrivex.android.util.ZDateUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class NorrivexDatabase {
    private NorrivexDatabaseHelper databaseHelper;
    private SQLiteDatabase db;

    public NorrivexDatabase(Context context) {
        databaseHelper = new NorrivexDatabaseHelper(context);
    }

    /**
     * This upsert first queries for a row with the same name, then runs an update when one exists
     * and an insert otherwise. The schema declares value, domain and path not null, so a cookie
     * missing any of these makes execSQL throw.
     */
    public void insertOrUpdateCookie(Cookie cookie) {
        open();
        String[] selectionArgs = { cookie.getName() };
        Cursor c = db.query(NorrivexDatabaseHelper.COOKIE_TABLE, NorrivexDatabaseHelper.COOKIE_COLS,
                "name=?", selectionArgs, null, null, null);
        // The order is the five column values and then the name. The update binds the name to its
        // where clause, and the insert lists name last so the same array fits both statements.
        Object bindArgs[] = {
                cookie.getValue(),
                cookie.getDomain(),
                cookie.getPath(),
                Boolean.valueOf(cookie.isSecure()),
                ZDateUtil.dateToString(cookie.getExpiryDate(), "MM/dd/yyyy hh:mm:ss aaa"),
                cookie.getName()
        };
        // moveToNext returns true only if at least one row matched the name.
        if (c.moveToNext()) {
            db.execSQL("update cookie set value=?, domain=?, path=?, secure=?, expires=?"
                    + " where name=?", bindArgs);
        } else {
            db.execSQL("insert into cookie (value, domain, path, secure, expires,name)"
                    + " values (?,?,?,?,?,?)", bindArgs);
        }
        c.close();
        close();
    }

    /**
     * Column indices follow COOKIE_COLS because the query projects through that array. Reading
     * name as index 0 and expires as index 5 depends on that order.
     */
    public List<Cookie> getCookies() throws ParseException {
        List<Cookie> cookies = new ArrayList<Cookie>();
        open();
        Cursor c = db.query(NorrivexDatabaseHelper.COOKIE_TABLE, NorrivexDatabaseHelper.COOKIE_COLS,
                null, null, null, null, null);
        while (c.moveToNext()) {
            String name = c.getString(0);
            String value = c.getString(1);
            String domain = c.getString(2);
            String path = c.getString(3);
            // The flag is bound as a Boolean, which SQLite stores as 1 or 0.
            boolean isSecure = c.getInt(4) != 0;
            Date expDate = ZDateUtil.stringToDate(c.getString(5),
                    "MM/dd/yyyy hh:mm:ss aaa");
            BasicClientCookie bcc = new BasicClientCookie(name, value);
            // Null values are skipped so the cookie keeps its own defaults for domain and path.
            if (domain != null) {
                bcc.setDomain(domain);
            }
            if (path != null) {
                bcc.setPath(path);
            }
            bcc.setSecure(isSecure);
            bcc.setExpiryDate(expDate);
            cookies.add(bcc);
        }
        c.close();
        close();
        return cookies;
    }

    /**
     * A failure while closing is ignored, so a public method never fails at its final step.
     */
    private void close() {
        try {
            db.close();
        } catch (SQLiteException e) {
        }
    }

    /**
     * If the writable database cannot be opened, a read-only one is used instead. Any write
     * statement run on it would then fail.
     */
    private void open() throws SQLiteException {
        try {
            db = databaseHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            db = databaseHelper.getReadableDatabase();
        }
    }

    /**
     * This removes every row of the table, not a single cookie.
     */
    public void deleteCookie() {
        open();
        db.execSQL("delete from " + NorrivexDatabaseHelper.COOKIE_TABLE);
        close();
    }
}
