/*
 * Process-wide holder of a tid string and its time string, stored in the SQLite helper a under the
 * two values from com.alipay.sdk.util.b. The synchronized a() builds the single instance on its
 * first call, reads both strings from the database, fills a missing time from f() and writes the
 * pair back; later calls return that same object. e() writes empty strings for the current pair,
 * then calls a.a(db, a.c(imei, imsi)) on the same writable database.
 */
package com.alipay.sdk.tid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public final class b {
	private static b c = null;
	public String a_4;
	public String b_3;

	private b() {
		this.a_4 = null;
		this.b_3 = null;
	}

	private String b() {
		return this.a_4;
	}

	private void a(String tid) {
		this.a_4 = tid;
	}

	private String c() {
		return this.b_3;
	}

	private void b(String tidTime) {
		this.b_3 = tidTime;
	}

	private void a(Context context) {
		a tidDatabase = new a(context);

		try {
			tidDatabase.a(com.alipay.sdk.util.b.a(context).a(),
					com.alipay.sdk.util.b.a(context).b(), this.a_4, this.b_3);
		} catch (Exception e) {
			// A failed write is dropped, and finally still closes the helper.
			return;
		} finally {
			tidDatabase.close();
		}
	}

	private boolean d() {
		return TextUtils.isEmpty(this.a_4);
	}

	public static synchronized b a() {
		if (c == null) {
			c = new b();

			Context context = com.alipay.sdk.sys.b.a().a;

			a tidDatabase = new a(context);

			String imei = com.alipay.sdk.util.b.a(context).a();
			String imsi = com.alipay.sdk.util.b.a(context).b();
			c.a_4 = tidDatabase.a(imei, imsi);
			c.b_3 = tidDatabase.b(imei, imsi);
			// Only the time is filled in; an empty tid stays empty and is written back as it is.
			if (TextUtils.isEmpty(c.b_3)) {
				c.b_3 = f();
			}
			tidDatabase.a(imei, imsi, c.a_4, c.b_3);
		}
		return c;
	}

	private static void e() {
		Context context = com.alipay.sdk.sys.b.a().a;
		String imei = com.alipay.sdk.util.b.a(context).a();
		String imsi = com.alipay.sdk.util.b.a(context).b();
		a tidDatabase = new a(context);
		SQLiteDatabase db = null;
		try {
			db = tidDatabase.getWritableDatabase();
			tidDatabase.a(db, imei, imsi, "", "");
			a.a(db, a.c(imei, imsi));
		} catch (Exception e) {
		} finally {
			// getWritableDatabase may have thrown and left db null, so only an opened handle is
			// closed.
			if ((db != null) && (db.isOpen())) {
				db.close();
			}
		}
		tidDatabase.close();
	}

	// 当前时间的十六进制串，最多保留末尾10位
	private static String f() {
		String timeStr = Long.toHexString(System.currentTimeMillis());
		// Keeps the last 10 hex digits: a 12-digit 1234567890ab becomes 34567890ab, and shorter
		// strings pass unchanged.
		if (timeStr.length() > 10) {
			timeStr = timeStr.substring(timeStr.length() - 10);
		}
		return timeStr;
	}
}
