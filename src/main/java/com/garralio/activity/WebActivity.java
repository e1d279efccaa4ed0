/*
 * Loads the URL from the "web_url" extra in a Tencent X5 WebView and shows a progress bar while
 * pages load. The WebView is created in code inside a container so that onDestroy can detach and
 * destroy it. JavaScript and DOM storage are on, file access is off, and zoom is allowed.
 */
package com.garralio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.garralio.R;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class WebActivity extends Activity{
	private WebView mWebView;
	private WebSettings mWebSettings;
	private ProgressBar pb_web;
	private FrameLayout fl_web;
	private String mUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web);
		mUrl  = getIntent().getStringExtra("web_url");
		initView();
		initWebConfig();
	}

	private void initView() {
		pb_web = (ProgressBar) findViewById(R.id.pb_web);
		fl_web = (FrameLayout) findViewById(R.id.fl_web);
		// Created in code rather than in the layout and then added to fl_web. This lets onDestroy
		// remove it from the container before destroying it.
		mWebView = new WebView(this);
		fl_web.addView(mWebView);
	}

	@SuppressLint("SetJavaScriptEnabled") 
	private void initWebConfig() {
		mWebSettings = mWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setAllowFileAccess(false);  
		mWebSettings.setBuiltInZoomControls(true); 
		mWebSettings.setSupportZoom(true); 
		mWebSettings.setDomStorageEnabled(true);
		mWebView.loadUrl(mUrl);
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets this WebView load every link itself, so navigation stays
				// inside this screen.
				return false;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden. Any lower value shows it again and updates it, so a
				// later page load brings the bar back.
				if (newProgress == 100) {
					pb_web.setVisibility(View.GONE);
				}else{
					if(View.VISIBLE!=pb_web.getVisibility()){
						pb_web.setVisibility(View.VISIBLE);
					}
					pb_web.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The view is removed from its parent and its children are cleared before destroy is
		// called.
		fl_web.removeView(mWebView);
		mWebView.removeAllViews();
		mWebView.destroy();
	}
}
