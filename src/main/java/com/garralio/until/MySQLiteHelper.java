/*
 * Creates the GameID and cookies tables when the database is first built, and wraps reads,
 * inserts, deletes and updates on a database the caller passes in. Read methods copy cursor rows
 * into maps of column name to string value. Every method but find records its database in db for
 * close().
 */
package com.garralio.until;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

public class MySQLiteHelper extends SQLiteOpenHelper
{
    private SQLiteDatabase db;

    public MySQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        if (db != null)
        {
            db.execSQL("create table if not exists GameID (_id INTEGER PRIMARY KEY AUTOINCREMENT, gameid INTEGER UNIQUE,time BIGINT)");

            // Same columns and UNIQUE name as the cookies table MyCookieStore creates.
            db.execSQL("CREATE TABLE IF NOT EXISTS cookies (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT UNIQUE," + "value TEXT, " + "domain TEXT,"
                    + "path TEXT, " + "expires TEXT );");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

    public HashMap<String, String> find(SQLiteDatabase db, String sql, String[] selectionArgs)
    {
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        HashMap<String, String> hash = new HashMap<String, String>();
        while (cursor.moveToNext())
        {
            // Reads column index 1, whatever the query selects there; each row overwrites the
            // "gameid" entry, so only the last row's value comes back, and no rows gives an empty
            // map.
            String gameid = cursor.getString(1);
            hash.put("gameid", gameid);
        }
        cursor.close();
        // Closes the caller's database, so that handle can't be used after find returns.
        db.close();
        return hash;

    }

    public HashMap<String, String> getById(SQLiteDatabase db, String sql, String[] selectionArgs)
    {
        this.db = db;
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        HashMap<String, String> hash = new HashMap<String, String>();
        String[] columnNames = cursor.getColumnNames();
        // All rows merge into one map keyed by column name; with two rows the second row's values
        // replace the first's, so the query should match a single row.
        while (cursor.moveToNext())
        {
            for (String key : columnNames)
            {
                hash.put(key, cursor.getString(cursor.getColumnIndex(key)));
            }
        }
        cursor.close();
        return hash;
    }

    /**
     * 获取list
     * 
     * @param db
     * @param table
     * @param columns
     * @param selection
     * @param selectionArgs
     * @param groupBy
     * @param having
     * @param orderBy
     * @param limit
     * @return
     */
    public HashMap<String, HashMap<String, String>> getList(SQLiteDatabase db, String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit)
    {
        this.db = db;
        Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        HashMap<String, HashMap<String, String>> mHash = new HashMap<String, HashMap<String, String>>();
        String[] columnNames = cursor.getColumnNames();
        int i = 0;
        while (cursor.moveToNext())
        {
            HashMap<String, String> hash = new HashMap<String, String>();
            for (String key : columnNames)
            {
                hash.put(key, cursor.getString(cursor.getColumnIndex(key)));
            }
            // Rows are keyed by position as strings "0", "1" and so on; HashMap keeps no order, so
            // walking keys from 0 to size minus one recovers query order.
            mHash.put(i + "", hash);
            i++;
        }
        cursor.close();
        return mHash;
    }

    /**
     * 获取带分页功能的列表
     * 
     * @param db
     * @param sql
     * @param selectionArgs
     * @return
     */
    public HashMap<String, HashMap<String, String>> getListForPage(SQLiteDatabase db, String sql, String[] selectionArgs)
    {
        this.db = db;
        // Paging comes only from what the caller's SQL contains, such as LIMIT and OFFSET; rows
        // are keyed "0", "1" and on as in getList.
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        HashMap<String, HashMap<String, String>> mHash = new HashMap<String, HashMap<String, String>>();
        String[] columnNames = cursor.getColumnNames();
        int i = 0;
        while (cursor.moveToNext())
        {
            HashMap<String, String> hash = new HashMap<String, String>();
            for (String key : columnNames)
            {
                hash.put(key, cursor.getString(cursor.getColumnIndex(key)));
            }
            mHash.put(i + "", hash);
            i++;
        }
        cursor.close();
        return mHash;
    }

    public long add(SQLiteDatabase db, String table, ContentValues contentValues)
    {
        this.db = db;
        // Returns the new row id, or -1 when the insert fails, as SQLiteDatabase.insert does.
        long rowId = db.insert(table, null, contentValues);
        return rowId;
    }

    public int del(SQLiteDatabase db, String table, String whereClause, String[] whereArgs)
    {
        this.db = db;
        // Returns how many rows were deleted; a null whereClause deletes them all.
        int rowNum = db.delete(table, whereClause, whereArgs);
        return rowNum;
    }

    public int modify(SQLiteDatabase db, String table, ContentValues values, String whereClause, String[] whereArgs)
    {
        this.db = db;
        int rowNum = db.update(table, values, whereClause, whereArgs);
        return rowNum;
    }

    @Override
    public void close()
    {
        // Closes only the handle from the last wrapper call; find already closes its own.
        if (db != null)
            db.close();
    }
}
