// Stand-in for Alipay's device info: imei and imsi from TelephonyManager, "" without READ_PHONE_STATE.
package com.alipay.sdk.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class b {

	private static b c;
	private final TelephonyManager d;

	private b(Context context) {
		d = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static synchronized b a(Context context) {
		if (c == null) {
			c = new b(context.getApplicationContext());
		}
		return c;
	}

	/** imei */
	public String a() {
		try {
			return d.getDeviceId();
		} catch (SecurityException e) {
			return "";
		}
	}

	/** imsi */
	public String b() {
		try {
			return d.getSubscriberId();
		} catch (SecurityException e) {
			return "";
		}
	}
}
