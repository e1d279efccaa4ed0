// Stand-in for Alipay's global context holder: whoever starts the SDK sets the public field a.
package com.alipay.sdk.sys;

import android.content.Context;

public class b {

	private static final b instance = new b();

	public Context a;

	public static b a() {
		return instance;
	}
}
