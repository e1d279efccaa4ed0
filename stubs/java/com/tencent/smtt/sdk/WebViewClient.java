// Stand-in for the Tencent X5 WebViewClient: called by the platform web view through smtt.sdk.WebView.
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

public class WebViewClient {

	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	public void onPageFinished(WebView view, String url) {
	}

	/** false: the web view loads the url itself. */
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}
}
