// Stand-in for the Tencent X5 WebChromeClient: called by the platform web view through smtt.sdk.WebView.
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.JsResult;

public class WebChromeClient {

	public void onProgressChanged(WebView view, int newProgress) {
	}

	/** false: the web view shows the alert itself. */
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		return false;
	}
}
