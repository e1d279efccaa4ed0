/*
 * Process-wide static holder for one cookie string, null until setCookie is called.
 */
package com.garralio.until;

public class CookieData {
	private static String cookies;
	public static String getCookie(){
		return cookies;
	}
	
	public static void setCookie(String cookieValue){
		CookieData.cookies=cookieValue;
	}
}
