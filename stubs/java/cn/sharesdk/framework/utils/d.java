// Stand-in for ShareSDK's log: warnings go to android.util.Log.
package cn.sharesdk.framework.utils;

import android.util.Log;

public class d {

	private static final d instance = new d();

	public static d a() {
		return instance;
	}

	public int w(Throwable t) {
		return Log.w("ShareSDK", t);
	}
}
