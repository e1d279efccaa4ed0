// Stand-in for Alipay's device info: imei and imsi from TelephonyManager, "" without READ_PHONE_STATE.
package com.alipay.sdk.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class b {

	private static b instance;
	private final TelephonyManager telephony;

	private b(Context context) {
		telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static synchronized b a(Context context) {
		if (instance == null) {
			instance = new b(context.getApplicationContext());
		}
		return instance;
	}

	/** imei */
	public String a() {
		try {
			return telephony.getDeviceId();
		} catch (SecurityException e) {
			return "";
		}
	}

	/** imsi */
	public String b() {
		try {
			return telephony.getSubscriberId();
		} catch (SecurityException e) {
			return "";
		}
	}
}
