// Stand-in for the Tencent X5 web view: a frame holding the platform android.webkit.WebView, which does the work.
package com.tencent.smtt.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.JsResult;

/** A frame, not a platform WebView subclass, because getSettings() answers the X5 WebSettings type. */
public class WebView extends FrameLayout {

	private final android.webkit.WebView view;
	private final WebSettings settings;

	public WebView(Context context) {
		super(context);
		view = new android.webkit.WebView(context);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		settings = new WebSettings(view.getSettings());
	}

	public WebSettings getSettings() {
		return settings;
	}

	@SuppressLint("JavascriptInterface")
	public void addJavascriptInterface(Object object, String name) {
		view.addJavascriptInterface(object, name);
	}

	public void loadUrl(String url) {
		view.loadUrl(url);
	}

	public void reload() {
		view.reload();
	}

	public void destroy() {
		view.destroy();
	}

	public void pauseTimers() {
		view.pauseTimers();
	}

	public void resumeTimers() {
		view.resumeTimers();
	}

	/** The platform view's calls reach the client with this X5 view in place of the platform one. */
	public void setWebViewClient(final WebViewClient client) {
		view.setWebViewClient(new android.webkit.WebViewClient() {
			@Override
			public void onPageStarted(android.webkit.WebView v, String url, Bitmap favicon) {
				client.onPageStarted(WebView.this, url, favicon);
			}

			@Override
			public void onPageFinished(android.webkit.WebView v, String url) {
				client.onPageFinished(WebView.this, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(android.webkit.WebView v, String url) {
				return client.shouldOverrideUrlLoading(WebView.this, url);
			}
		});
	}

	public void setWebChromeClient(final WebChromeClient client) {
		view.setWebChromeClient(new android.webkit.WebChromeClient() {
			@Override
			public void onProgressChanged(android.webkit.WebView v, int newProgress) {
				client.onProgressChanged(WebView.this, newProgress);
			}

			@Override
			public boolean onJsAlert(android.webkit.WebView v, String url, String message,
					final android.webkit.JsResult result) {
				return client.onJsAlert(WebView.this, url, message, new JsResult() {
					@Override
					public void confirm() {
						result.confirm();
					}
				});
			}
		});
	}
}
