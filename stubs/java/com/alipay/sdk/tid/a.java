// Stand-in for Alipay's tid store: a SQLite table keeping a tid and its time per imei+imsi key.
package com.alipay.sdk.tid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class a extends SQLiteOpenHelper {

	a(Context context) {
		super(context, "tid.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE tid (name TEXT PRIMARY KEY, tid TEXT, tid_time TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The stored tid for this device, null if none. */
	String a(String imei, String imsi) {
		return read("tid", imei, imsi);
	}

	/** The stored tid time for this device, null if none. */
	String b(String imei, String imsi) {
		return read("tid_time", imei, imsi);
	}

	void a(String imei, String imsi, String tid, String tidTime) {
		a(getWritableDatabase(), imei, imsi, tid, tidTime);
	}

	void a(SQLiteDatabase db, String imei, String imsi, String tid, String tidTime) {
		db.execSQL("INSERT OR REPLACE INTO tid (name, tid, tid_time) VALUES (?, ?, ?)",
				new Object[] { c(imei, imsi), tid, tidTime });
	}

	static void a(SQLiteDatabase db, String name) {
		db.execSQL("DELETE FROM tid WHERE name = ?", new Object[] { name });
	}

	static String c(String imei, String imsi) {
		return imei + imsi;
	}

	private String read(String column, String imei, String imsi) {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT " + column + " FROM tid WHERE name = ?",
				new String[] { c(imei, imsi) });
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
