/*
 * Persists HTTP cookies as rows of a SQLite table. The constructor opens the database and creates
 * the table; addCookie inserts rows, modifyCookie rewrites a row found by _id, and delCookie and
 * clearCookie both empty the table. All methods go through the one static handle, so the newest
 * instance decides which open database every instance uses.
 */
package com.garralio.until;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.apache.http.cookie.Cookie;

/**
 * Stores cookies in the "cookies" table of gameid.db. The database handle is static, so every
 * instance shares the handle opened by the most recent constructor, which closes the one before.
 */
public class MyCookieStore
{
    private final static String TABLE_FILE = "cookies";

    private final static String DATABASE_FILE = "gameid.db";

    private final static String COOKIES_NAME_COL = "name";

    private final static String COOKIES_VALUE_COL = "value";

    private final static String COOKIES_DOMAIN_COL = "domain";

    private final static String COOKIES_PATH_COL = "path";

    private final static String COOKIES_EXPIRES_COL = "expires";

    /**
     * Shared by all instances. A new instance closes and replaces this handle, and close() on any
     * instance closes it for all of them.
     */
    private static SQLiteDatabase mDatabase = null;

    // / cookies lock
    private static String mCookieLock = "asd";

    /**
     * 构造函数, 打开数据库
     * 
     * @param act
     *            用于打开数据库的Activity
     */
    public MyCookieStore(Activity act)
    {
        // Closing first leaves a single open handle; older instances read the same static field
        // and carry on with the new one.
        if (mDatabase != null)
            mDatabase.close();
        mDatabase = act.openOrCreateDatabase(DATABASE_FILE, Context.MODE_PRIVATE, null);
        if (mDatabase != null)
        {
            // name is UNIQUE, so the table holds at most one row per cookie name, whatever its
            // domain or path.
            mDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FILE + " (" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COOKIES_NAME_COL
                    + " TEXT UNIQUE, " + COOKIES_VALUE_COL + " TEXT, " + COOKIES_DOMAIN_COL + " TEXT, " + COOKIES_PATH_COL + " TEXT, "
                    + COOKIES_EXPIRES_COL + " TEXT " + ");");
        }
    }

    /**
     * 添加一个新cookie
     * 
     * @param cookie
     *            cookie对象
     */
    public void addCookie(Cookie cookie)
    {
        // Cookies lacking domain, path or name are dropped silently; a null value is still stored.
        if (cookie.getDomain() == null || cookie.getPath() == null || cookie.getName() == null)
        {
            return;
        }

        if (mDatabase != null)
        {
            synchronized (mCookieLock)
            {
                ContentValues cookieVal = new ContentValues();
                cookieVal.put(COOKIES_DOMAIN_COL, cookie.getDomain());
                cookieVal.put(COOKIES_PATH_COL, cookie.getPath());
                cookieVal.put(COOKIES_NAME_COL, cookie.getName());
                cookieVal.put(COOKIES_VALUE_COL, cookie.getValue());
                // Expiry is kept as text: the Date's toString form, or "0" when the cookie has
                // none.
                if (cookie.getExpiryDate() != null)
                    cookieVal.put(COOKIES_EXPIRES_COL, cookie.getExpiryDate().toString());
                else
                    cookieVal.put(COOKIES_EXPIRES_COL, "0");
                // insert never overwrites: a name already in the table breaks the UNIQUE
                // constraint, insert returns -1 and the old row stays, so changing a stored cookie
                // goes through modifyCookie.
                mDatabase.insert(TABLE_FILE, null, cookieVal);
            }
        }
    }

    /**
     * 修改一个cookie
     * 
     * @param _id
     *            数据库的_id
     * @param cookie
     *            cookie对象
     */
    public void modifyCookie(String _id, Cookie cookie)
    {
        // A null or empty _id, or a cookie missing domain, path or name, changes nothing.
        if (_id == null || "".equals(_id) || cookie.getDomain() == null || cookie.getPath() == null || cookie.getName() == null)
        {
            return;
        }

        if (mDatabase != null)
        {
            ContentValues cookieVal = new ContentValues();
            cookieVal.put(COOKIES_DOMAIN_COL, cookie.getDomain());
            cookieVal.put(COOKIES_PATH_COL, cookie.getPath());
            cookieVal.put(COOKIES_NAME_COL, cookie.getName());
            cookieVal.put(COOKIES_VALUE_COL, cookie.getValue());
            if (cookie.getExpiryDate() != null)
                cookieVal.put(COOKIES_EXPIRES_COL, cookie.getExpiryDate().toString());
            else
                cookieVal.put(COOKIES_EXPIRES_COL, "0");

            // All five columns of the matching row are replaced; no match means no change.
            mDatabase.update(TABLE_FILE, cookieVal, "_id = ?", new String[] 
              { _id });
        }
    
    }

    public void delCookie()
    {
        if (mDatabase != null)
        {
            // A null where clause removes every row, the same result as clearCookie.
            mDatabase.delete(TABLE_FILE, null, null);
        }
    }

    public void clearCookie()
    {
        if (mDatabase != null)
        {
            mDatabase.execSQL("delete from cookies");
        }
    }
    
    public void close()
    {
        if (mDatabase != null)
        mDatabase.close();
    }
}
