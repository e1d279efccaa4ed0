/*
 * Shows a bulletin page in an embedded WebView and, depending on the extras it was started with, a
 * button that opens the linked game. onCreate reads every value from Intent extras. initView then
 * sets the button's state from is_jump, wang_desc, is_valid and jump_address, and adds a WebView
 * in code to ll_content. initWebview configures that WebView and loads appnotice. Only http and
 * https URLs are ever loaded, whether for the first page or for links followed inside it. Tapping
 * an active button passes jump_address, the game name, the icon URL and horizontal on to
 * GamesActivity.
 */
package com.garralio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garralio.R;
import com.garralio.dialog.LoadingDialog;
import com.garralio.tools.Util;
import com.garralio.until.tibarHerght;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;

/**
 * 公告点击跳转页面
 */
public class BulletinDetailActivity extends Activity implements View.OnClickListener {


	/**
	 * 返回按钮
	 */
	private ImageView iv_back;
	
	/**
	 * 加载网页用的容器
	 */
	private LinearLayout ll_content;
	
	/**
	 * 进入活动webview
	 */
	private WebView webview;
	
	/**
	 * 加载进度条(圆)
	 */
	private LoadingDialog loadingDialog;
	
	/**
	 * 进入按钮
	 */
	private Button bt_bulletindialog_canjia;

    /**
     * 公告跳转地址
     */
    private String appnotice;
    
    /**
     * 活动状态, 为1时显示活动已结束
     */
    private String is_valid;
    
    /**
     * 是否跳转
     */
    private String is_jump;

    /**
     * 为1且不跳转时直接加载跳转地址
     */
    private String wang_desc;
    
    /**
     * 游戏名字、游戏图标地址、游戏主地址、页面关系
     */
    private String game_name	;
    private String icon_url		;
    private String jump_address	;
    private String horizontal		;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bulletin_detail);
		
		// Created before initView because the page start and finish callbacks set up there call
		// show and hide on it.
		loadingDialog = new LoadingDialog(this);

        Intent intent = getIntent();
        // Any extra may be null; the flag checks below compare with "1".equals or "0".equals, so a
        // missing flag simply fails the comparison.
        appnotice   = intent.getStringExtra("appnotice");
        
        game_name	 = intent.getStringExtra("game_name");	
        icon_url	 = intent.getStringExtra("icon_url");		
        jump_address = intent.getStringExtra("jump_address");	
        horizontal	 = intent.getStringExtra("horizontal");		
        is_valid	 = intent.getStringExtra("is_valid");		
        is_jump		 = intent.getStringExtra("is_jump");		
        wang_desc 	 = intent.getStringExtra("wang_desc");
        
		initSystemBar();
		initView();
	}
	private void initSystemBar() {
		if (Build.VERSION.SDK_INT >= 19) {
			tibarHerght.setTranslucentStatus(this, true);
			findViewById(R.id.titlebar).setPadding(0, tibarHerght.getStatusBarHeight(this), 0, 0);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.popcolor);
	}
	private void initView(){
		iv_back = (ImageView) findViewById(R.id.back);
		ll_content = (LinearLayout) findViewById(R.id.content);
		bt_bulletindialog_canjia = (Button) findViewById(R.id.bt_bulletindialog_canjia);

		// Example: is_jump "0" and wang_desc "1" means no button, and the page shown is
		// jump_address instead of appnotice.
		if("0".equals(is_jump) && "1".equals(wang_desc)){//直接加载跳转地址
			bt_bulletindialog_canjia.setVisibility(View.GONE);
			appnotice = jump_address;
		}else if("0".equals(is_jump) && Util.empty(jump_address)){
			bt_bulletindialog_canjia.setVisibility(View.GONE);
		}else{
			bt_bulletindialog_canjia.setVisibility(View.VISIBLE);
			if("1".equals(is_valid) || Util.empty(jump_address)){
				//控制bt_bulletindialog_canjia显示按钮不可点击
				bt_bulletindialog_canjia.setBackgroundResource(R.drawable.shape_nobg_pop);
				bt_bulletindialog_canjia.setText("活动已结束");
			}else{
				bt_bulletindialog_canjia.setOnClickListener(this);
			}
		}
		iv_back.setOnClickListener(this);
		
		// The WebView is created in code rather than in the layout and fills ll_content through
		// MATCH_PARENT in both directions.
		webview = new WebView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webview.setLayoutParams(params);
		ll_content.addView(webview);
		initWebview();//初始化加载容器
	}
	
	/**
	 * 初始化加载容器
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebview(){
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// JavaScript and DOM storage are on so scripted pages work, while file access is off.
		webSettings.setAllowFileAccess(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setDomStorageEnabled(true);

		String userAgentString = webSettings.getUserAgentString();
		// Every request from this view carries the default user agent plus a fixed suffix.
		userAgentString = userAgentString + " Play68";
		webSettings.setUserAgentString(userAgentString);
		// Registers DemoJavaScriptInterface under the name Play68app; the registered class
		// declares no methods.
		webview.addJavascriptInterface(new DemoJavaScriptInterface(), "Play68app");
		webview.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The loading dialog is shown at each page start, including followed links, and
				// hidden when that page finishes.
				loadingDialog.show("处理中", true, null);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loadingDialog.hide();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView webview, String url) {
				// Returning true in every case keeps all navigation inside this view; links with
				// other schemes, such as tel: or intent:, are dropped without any notice.
				if (isWebUrl(url)) {
					webview.loadUrl(url);
				}
				return true;
			}


		});
		webview.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}


			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// Alerts are confirmed at once and the true result suppresses the default dialog,
				// so page scripts never block on an alert.
				result.confirm();
				return true;
			}
		});
		// If appnotice is null or not a web URL, the view stays blank.
		if (isWebUrl(appnotice)) {
			webview.loadUrl(appnotice);
		}
	}

	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}
	
	class DemoJavaScriptInterface {

		public DemoJavaScriptInterface() {
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_bulletindialog_canjia:
			// jump_address travels under the key games_url, together with a fixed type string.
			Intent intent = new Intent();
			intent.setClass(this, GamesActivity.class);
			intent.putExtra("games_url",	jump_address	);
			intent.putExtra("game_name",	game_name		);
			intent.putExtra("icon_url",		icon_url		);
			intent.putExtra("horizontal",	horizontal		);
			intent.putExtra("type","活动游戏");
			startActivity(intent);
			break;
		case R.id.back:
			// Closes without the custom exit animation used on other screens.
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
}
