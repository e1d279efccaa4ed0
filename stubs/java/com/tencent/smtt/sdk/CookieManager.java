// Stand-in for the Tencent X5 CookieManager: hands each call on to android.webkit.CookieManager.
package com.tencent.smtt.sdk;

public class CookieManager {

	private static final CookieManager instance = new CookieManager();

	public static CookieManager getInstance() {
		return instance;
	}

	public void removeAllCookie() {
		android.webkit.CookieManager.getInstance().removeAllCookie();
	}

	public void removeSessionCookie() {
		android.webkit.CookieManager.getInstance().removeSessionCookie();
	}

	public void setCookie(String url, String value) {
		android.webkit.CookieManager.getInstance().setCookie(url, value);
	}
}
