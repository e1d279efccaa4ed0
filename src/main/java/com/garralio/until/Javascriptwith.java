/*
 * Exposes two methods to page JavaScript through @JavascriptInterface; each only prints the string
 * it receives.
 */
package com.garralio.until;

import android.webkit.JavascriptInterface;

public class Javascriptwith {
	@JavascriptInterface
	public void getJSvalue(String pahname){
		System.out.println("UUUUUUUUUUUUUUUUUU:"+pahname);
	}

	@JavascriptInterface
	public void WXShare(String share_data){
		System.out.println("UUUUUUUUUUUUUUUUUU:"+share_data);
	}

}
