// Stand-in for Umeng's update check: there is no update store, so no update is ever offered.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void silentUpdate(Context context) {
	}
}
