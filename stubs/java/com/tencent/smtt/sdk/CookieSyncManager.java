// Stand-in for the Tencent X5 CookieSyncManager: hands on to android.webkit.CookieSyncManager.
package com.tencent.smtt.sdk;

import android.content.Context;

public class CookieSyncManager {

	public static void createInstance(Context context) {
		android.webkit.CookieSyncManager.createInstance(context);
	}
}
