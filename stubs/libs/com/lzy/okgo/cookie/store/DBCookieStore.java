// Stand-in for OkGo 3 (com.lzy.net:okgo): cookies kept in the app's SQLite database, so a session
// survives a restart. One row per host + name + domain + path; expired rows are dropped on load.
package com.lzy.okgo.cookie.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class DBCookieStore extends SQLiteOpenHelper implements CookieStore {
    private static final String TABLE = "cookie";

    public DBCookieStore(Context context) {
        super(context.getApplicationContext(), "okgo_cookie.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (host TEXT NOT NULL, name TEXT NOT NULL, domain TEXT NOT NULL,"
                + " path TEXT NOT NULL, value TEXT, expires INTEGER, persistent INTEGER, secure INTEGER,"
                + " httponly INTEGER, hostonly INTEGER, PRIMARY KEY (host, name, domain, path))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    @Override
    public synchronized void saveCookie(HttpUrl url, List<Cookie> cookies) {
        SQLiteDatabase db = getWritableDatabase();
        long now = System.currentTimeMillis();
        for (Cookie c : cookies) {
            if (c.expiresAt() < now) {
                db.delete(TABLE, "host=? AND name=? AND domain=? AND path=?",
                        new String[]{url.host(), c.name(), c.domain(), c.path()});
                continue;
            }
            ContentValues v = new ContentValues();
            v.put("host", url.host());
            v.put("name", c.name());
            v.put("domain", c.domain());
            v.put("path", c.path());
            v.put("value", c.value());
            v.put("expires", c.expiresAt());
            v.put("persistent", c.persistent() ? 1 : 0);
            v.put("secure", c.secure() ? 1 : 0);
            v.put("httponly", c.httpOnly() ? 1 : 0);
            v.put("hostonly", c.hostOnly() ? 1 : 0);
            db.insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    @Override
    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        SQLiteDatabase db = getWritableDatabase();
        long now = System.currentTimeMillis();
        db.delete(TABLE, "expires<?", new String[]{String.valueOf(now)});
        List<Cookie> result = new ArrayList<>();
        // Reads every row and keeps the cookies that Cookie.matches the URL, so a domain cookie
        // saved from one host also goes to sibling hosts; OkGo's store returns only the rows saved
        // under url.host().
        Cursor cur = db.query(TABLE, new String[]{"name", "value", "domain", "path", "expires",
                "persistent", "secure", "httponly", "hostonly"}, null, null, null, null, null);
        try {
            while (cur.moveToNext()) {
                Cookie.Builder b = new Cookie.Builder().name(cur.getString(0)).value(cur.getString(1)).path(cur.getString(3));
                if (cur.getInt(8) == 1) b.hostOnlyDomain(cur.getString(2)); else b.domain(cur.getString(2));
                if (cur.getInt(5) == 1) b.expiresAt(cur.getLong(4));
                if (cur.getInt(6) == 1) b.secure();
                if (cur.getInt(7) == 1) b.httpOnly();
                Cookie cookie = b.build();
                if (cookie.matches(url)) result.add(cookie);
            }
        } finally {
            cur.close();
        }
        return result;
    }
}
