/*
 * Hosts a web game in an embedded WebView with a title bar, a sliding side panel and three
 * fragment tabs, and links page JavaScript to native sharing, login, payment, shortcut creation
 * and navigation. onCreate wires the views and tabs. init_webview then reads the game address from
 * the launch intent or a push payload, restores stored cookies and loads the page. Once the page
 * reports its game id through the JavaScript bridge, getNotice polls the server every five
 * minutes, compares friend and leaderboard ranks with the previous poll and queues rank notices.
 * showNotice plays those notices in turn with in/out animations. Login and payment screens report
 * back through onActivityResult under request codes 1 and 2.
 */
package com.garralio.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.Request;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garralio.R;
import com.garralio.fragment.Fragment_games_paiwei;
import com.garralio.fragment.Fragment_games_shequ;
import com.garralio.fragment.Fragment_shouye;
import com.garralio.fragment.Fragment_xingxi;
import com.garralio.receiver.ChatCallback;
import com.garralio.receiver.ChatReceiver;
import com.garralio.tools.Util;
import com.garralio.until.MySQLiteHelper;
import com.garralio.until.PalyUrl;
import com.garralio.until.ShareUserinfo;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class GamesActivity extends FragmentActivity implements View.OnClickListener, Fragment_shouye.onFragmentListener{
	
	// Action of the launcher broadcast that addShortcut sends to place a home-screen icon for the
	// current game.
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	
	public Tencent mTencent = null;
	private String errmsg = "";
	// Set to 1 only by init_webview when a push payload parses. exitByClick then also starts
	// LaunchActivity before finishing.
	private int flag = 0; // 是否由推送打开
	private String game_url;
	private String horizontal;
	private String game_name; // 游戏名字
	private WebView webview;
	private TextView games_name;
	private RelativeLayout titlebarView;
	private ImageView games_fanhui;
	private TextView games_share;
	private FrameLayout webviewLayout;
	private ProgressBar bar;
	private WebSettings webSettings;
	
	private RadioGroup rg_games;
	private ImageView iv_games_point;
	private ImageView iv_games_gb;
	private LinearLayout ll_games;
	private ImageView iv_games_sx;
	private ImageView iv_games_fx;
	private ImageView iv_games_zm;
	private LinearLayout ll_gb;
	
	// 分享页面用的到的四个参数
	private String shareUrl,shareTitle,shareDesc,shareIcon;
	// Read once in onCreate. getNotice sends it to the server and skips the request when it is
	// empty; the leaderboard diff also skips notices about this id.
	private String userid;
	// Mirrors the last setTab argument (1, 2 or 3). onCreate starts it at 3, the receiver shows
	// the unread dot only while it is not 2, and exitByClick broadcasts it.
	private int tabIndex = 0;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	// Filled by the page through the JavaScript bridge's getGameId; getNotice does nothing until
	// it is non-empty.
	private String gameid; // 当前游戏的ID
	private final String[] DESC1_TOP10 = {
			"人品大爆发","得到上天眷顾","佛主保佑","主角光环开启"
	};
	private final String[] DESC2_TOP10 = {
			"万人膜拜奔走相告","头闪金光亮瞎汪眼","一夜成名街知巷闻"
	};
	private final String[] DESC1_OTHERS = {
			"前途一片光明","魅力没法挡","人见人爱花见花开","惹来众人围观","B格瞬间暴涨"
	};
	private final String[] DESC2_OTHERS = {
			"技艺高超","心灵手巧","勇冠三军","过五关斩六将",
			"聪明伶俐","精明强干","伶俐乖巧","伶牙俐齿","手疾眼快","手急眼快","百伶百俐","冰雪聪明",
			"聪明绝世","聪明伶俐","聪明正直","绝顶聪明","目达耳通","足智多谋"
	};
	// Verbs placed between the nickname and the rank in each notice line; showNotice picks one at
	// random.
	private final String[] DONGCI = {
			"赢得","荣获","勇夺","斩获","喜获"
	};
	private List<Map<String,String>> noticeList = new ArrayList<Map<String,String>>(); // 消息队列
	
	// Replaced by a fresh Timer on every successful notice poll, because a cancelled
	// java.util.Timer cannot schedule again. onDestroy cancels the current one.
	private Timer timer = new Timer();
	
	private TimerTask timerTask;
	// Position in noticeList of the notice on screen. getNotice resets it to 0 on each poll and
	// the out-animation end advances it.
	private int currentIndex = 0;
	// Snapshot of noticeList.size() taken at each showNotice call; the queue stops when
	// currentIndex reaches it.
	private int count = 0;
	
	private boolean isNoticeClose = false; // 是否已经被关闭
	private int showCount = 0; // 显示的次数
	
	// Static, so the double-press exit window is shared by every instance of this activity in the
	// process.
	private static Boolean isExit = false;
	
	private Fragment_games_shequ mFragment_games_shequ;
	private Fragment_xingxi mFragment_xinxi;
	// Added to R.id.fl_games on the first setTab(3) and later receives the latest leaderboard from
	// getNotice through setRankList.
	private Fragment_games_paiwei mFragment_games_paiwei;
	
	// 定义一个装载Fragment的集合
	private ArrayList<Fragment> fragmentList;
	// 定义一个FragmentManage对象采用V4的兼容包
	private FragmentManager fragmentManage;
	// Game icon address from the intent or from getGameInfo. addShortcut uses it as the shortcut
	// bitmap only when it contains "http".
	private String icon_url;
	private ImageView noticeCloseView;
	private LinearLayout noticeLayout;
	private TextView noticeContentView;
	
	// key=userid value=JSONObject user_info
	private Map<String, JSONObject> friendMap = new HashMap<String, JSONObject>();
	private Map<String, JSONObject> gamesMap = new HashMap<String, JSONObject>();
	// Per-poll snapshot built from the server response. It is compared with friendMap, whose
	// entries are then overwritten from it.
	private Map<String, JSONObject> friendMapTemp;
	private Map<String, JSONObject> gamesMapTemp;
	// Every friend id seen across polls, in first-seen order and without duplicates. It drives the
	// comparison loop, so an id missing from a later response gives a null current value.
	private List<String> friendUseridList = new ArrayList<String>();
	private List<String> gameUseridList = new ArrayList<String>();

	// Order matters: the title feature must be requested before setContentView. The fragment tabs
	// need the content view, init_view must create the WebView before init_webview configures it,
	// and initEvent binds the radio group last.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The image loader must be initialised before addShortcut asks it for the icon bitmap.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		this.setContentView(R.layout.games_activity);

		userid = ShareUserinfo.getUserid(GamesActivity.this);
		// Both animations are kept in fields because showNotice reuses the same two Animation
		// objects for every notice.
		out = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
		in = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
		
		// Registers the chat receiver now; onDestroy unregisters it.
		initRece();
		fragmentList = new ArrayList<Fragment>();
		mFragment_games_shequ = new Fragment_games_shequ();
		mFragment_xinxi = new Fragment_xingxi();
		mFragment_games_paiwei = new Fragment_games_paiwei();
		fragmentManage = getSupportFragmentManager();
		// Opens the third tab first, so tabIndex is 3 and the fragment registered under that case
		// is added before any view is bound.
		setTab(3);
		
		init_view();
		
		ShareSDK.initSDK(this);

		init_webview();
		
		initEvent();
	}
	
	private void init_view() {
		
		webviewLayout = (FrameLayout) findViewById(R.id.games_webview);
		games_fanhui = (ImageView) findViewById(R.id.games_fanhui);
		games_share = (TextView) findViewById(R.id.games_share);
		games_name = (TextView) findViewById(R.id.games_name);
		bar = (ProgressBar) findViewById(R.id.webview_ProgressBar);
		titlebarView = (RelativeLayout) findViewById(R.id.titlebar);
		
		rg_games = (RadioGroup) findViewById(R.id.rg_games);
		iv_games_point = (ImageView) findViewById(R.id.iv_games_point);
		ll_games = (LinearLayout) findViewById(R.id.ll_games);
		iv_games_gb = (ImageView) findViewById(R.id.iv_games_gb);
		iv_games_fx = (ImageView) findViewById(R.id.iv_games_fx);
		iv_games_sx = (ImageView) findViewById(R.id.iv_games_sx);
		iv_games_zm = (ImageView) findViewById(R.id.iv_games_zm);
		ll_gb = (LinearLayout) findViewById(R.id.ll_gb);
		
		noticeLayout = (LinearLayout)findViewById(R.id.notice_layout);
		noticeContentView = (TextView) findViewById(R.id.notice_content);
		noticeCloseView = (ImageView)findViewById(R.id.notice_close);
		
		zmAllLayout = (LinearLayout)findViewById(R.id.zm_all);
		zmAddControlLayout = (LinearLayout)findViewById(R.id.zm_control);
		zmAddLayout = (LinearLayout)findViewById(R.id.zm_add);
		zmAddIconView = (ImageView)findViewById(R.id.zm_control_icon);
	    
	    // Fades the shortcut control icon between 10% and full opacity in 1000 ms steps, reversing
	    // forever, to draw attention to it.
	    AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f,1.0f);
	    alphaAnimation.setDuration(1000);
	    alphaAnimation.setRepeatCount(Animation.INFINITE);
	    alphaAnimation.setRepeatMode(Animation.REVERSE);
	    zmAddIconView.setAnimation(alphaAnimation);
	    alphaAnimation.start();
		
		iv_games_gb.setOnClickListener(this);
		iv_games_fx.setOnClickListener(this);
		iv_games_sx.setOnClickListener(this);
		iv_games_zm.setOnClickListener(this);
		ll_gb.setOnClickListener(this);
		
		noticeLayout.setOnClickListener(this);
		noticeCloseView.setOnClickListener(this);
		zmAddControlLayout.setOnClickListener(this);
		zmAddLayout.setOnClickListener(this);
		
		//游戏页
		webview = new WebView(this);
		webviewLayout.addView(webview);
        
        games_fanhui.setOnClickListener(this);
        
        // The title share button stays hidden; sharing is reached from the side panel button
        // iv_games_fx, which handler message 1 reveals.
        games_share.setVisibility(View.GONE);
		
		games_share.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				showShare(shareUrl, shareTitle, shareDesc, shareIcon);
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init_webview() {
		
		// JavaScript and DOM storage are needed for the page to call the bridge registered below.
		// All cookies are wiped before stored ones are restored in getCookie.
		webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);// 允许访问文件
        webSettings.setBuiltInZoomControls(true);// 设置显示缩放按钮
        webSettings.setSupportZoom(true); //设置支持缩放
        webSettings.setDomStorageEnabled(true); //开启DOM
        CookieManager.getInstance().removeAllCookie();
    	CookieManager.getInstance().removeSessionCookie();	
		
		// A marker is appended to the default user agent so the server can tell this in-app
		// browser apart from others.
		webSettings.setUserAgentString(webSettings.getUserAgentString()+" Play68");
		
		webview.addJavascriptInterface(new DemoJavaScriptInterface(), "Play68app");

		Intent intent = getIntent();
		
		// 获取游戏地址，游戏名称，游戏内置浏览器横竖屏状态
		game_url = intent.getStringExtra("games_url");
		game_name = intent.getStringExtra("game_name");
		horizontal = intent.getStringExtra("horizontal");
		String code = intent.getStringExtra("code");
		String banner = intent.getStringExtra("banner");
		String type = intent.getStringExtra("type");
		icon_url = intent.getStringExtra("icon_url");
		isShortcut = intent.getBooleanExtra("isShortcut", false);
        
		
		// 从推送通知打开时读取推送中的游戏参数
		XGPushClickedResult click=XGPushManager.onActivityStarted(this);
		if(click!=null){
			String jsonStr=click.getCustomContent();
			if(jsonStr!=null && jsonStr.length()!=0){
				try {
					JSONObject jsonObj=new JSONObject(jsonStr);
					flag = 1;
					if(jsonObj.isNull("URL")){
						game_url = jsonObj.getString("games_url");
						game_name = jsonObj.getString("game_name");
						horizontal = jsonObj.getString("horizontal");
					}else{
						game_url = jsonObj.getString("URL");
						game_name = jsonObj.getString("NAME");
						horizontal = jsonObj.getString("HORIZONTAL");
					}
					type = "url";
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		System.out.println("拿到的游戏地址"+game_url);
		System.out.println("拿到的横竖屏状态"+ horizontal);
		System.out.println("拿到的游戏名字"+game_name);
		System.out.println("拿到游戏的code"+code);

		// The app version code is passed as a parameter map to Util.getGetRequestUrl to build the
		// address actually loaded.
		HashMap<String, String> params = new HashMap<String, String>();
        params.put("version", String.valueOf(Util.getVersionCode(this)));
        String newUrl = Util.getGetRequestUrl(game_url, params);
        
		// Only the string "1" switches to landscape; toggleScreen acts only while the requested
		// orientation is portrait.
		if(horizontal != null && horizontal.equals("1"))
			toggleScreen();
		
		// Shortcut launches keep the add-to-desktop controls hidden, since the shortcut already
		// exists.
		if(game_name != null && !isShortcut) {
			games_name.setText(game_name); 
			zmAllLayout.setVisibility(View.VISIBLE);
		}
		
		if(!Util.empty(game_url)){
			
			// 调用游戏Cookies
			getCookie();
			
			// A named game whose type is empty or other than the two direct types, and that did
			// not come from a banner, is loaded from the server's play path plus its code.
			// Example: game_name "X", type null, banner null gives base + "play/" + code +
			// version. A push or GotoGames launch has type "url" and loads game_url directly.
			if(!Util.empty(game_name) && 
				( Util.empty(type) || ( !type.equals("活动游戏") && !"url".equals(type) ) )
				&& (Util.empty(banner) || !banner.equals("banner")) ){
				newUrl = PalyUrl.getUrl()+"play/"+code;
				// game_url keeps the play address without the version parameter; addShortcut
				// stores this value and init_webview appends the version again on the next launch.
				game_url = newUrl;
				params = new HashMap<String, String>();
		        params.put("version", String.valueOf(Util.getVersionCode(this)));
		        newUrl = Util.getGetRequestUrl(newUrl, params);
				webview.loadUrl(newUrl);// 显示游戏web地址
				System.out.println("游戏地址："+newUrl);
			}else{
				webview.loadUrl(newUrl);// 显示游戏web地址
			}
		}else{
			// With no game address, the same intent is redirected to MainActivity.
			intent.setClass(GamesActivity.this, MainActivity.class);
			startActivity(intent); // 加载MainActivity
			GamesActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);
		}

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView arg0, String arg1, Bitmap arg2) {
				super.onPageStarted(arg0, arg1, arg2);
			}
			@Override
			public void onPageFinished(WebView arg0, String arg1) {
				super.onPageFinished(arg0, arg1);
			}
		});
		
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is hidden at 100 and shown again for any later load that reports lower
				// progress.
				if (newProgress == 100) {
					bar.setVisibility(View.GONE);
				} else {
					if (View.VISIBLE != bar.getVisibility()) {
						bar.setVisibility(View.VISIBLE);
					}
					bar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		
	}
	
	// 从本地数据库读取Cookies并写入WebView
	public void getCookie(){
		System.out.println("【getCookie begin】");
		MySQLiteHelper myHelper = new MySQLiteHelper(GamesActivity.this, "gameid.db", null, 1);
		SQLiteDatabase db = myHelper.getReadableDatabase();
		HashMap<String, HashMap<String,String>> gameData=myHelper.getList(db, "cookies", null, null, null, null, null, null, null);
		com.tencent.smtt.sdk.CookieSyncManager.createInstance(this);
		CookieManager cookieManager = com.tencent.smtt.sdk.CookieManager.getInstance();
		for (int i = 0; i < gameData.size(); i++) {
			HashMap<String, String> gameData_a = gameData.get(i+"");
			String name = gameData_a.get("name");
			String value = gameData_a.get("value");
			String domain = gameData_a.get("domain");
			String expires = gameData_a.get("expires");
			cookieManager.setCookie(PalyUrl.getUrl(), name+"="+value+";");
			cookieManager.setCookie(PalyUrl.getUrl(), "domain="+domain+";path:/;");
			cookieManager.setCookie(PalyUrl.getUrl(), "expires="+expires+";");
		}
		System.out.println("【getCookie end】");
	}
	
	// Called from onDestroy so cookies from this session are not left in the shared cookie store.
	public void clearWebViewCookies(){
		com.tencent.smtt.sdk.CookieSyncManager.createInstance(this);
		com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookie();
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		if(requestCode==1){
			if(resultCode==1){
				CookieManager.getInstance().removeAllCookie();
				CookieManager.getInstance().removeSessionCookie();
				getCookie();
				if(webview != null)
					webview.reload();
			}else{
				finish();
			}
		} else if(requestCode == 2) { //付款完成后刷新页面
			if(resultCode == 1 && webview != null) {
				webview.reload();
			}
		}
	}
	

	// Icon inside the shortcut control. It swaps images as the add panel opens and closes, and
	// init_view starts a fade animation on it.
	private ImageView zmAddIconView;
    // 执行游戏按钮监听事件
    @Override
    public void onClick(View arg0) {
        switch(arg0.getId()){
        case R.id.games_fanhui:
        	GamesActivity.this.finish();
        	overridePendingTransition(R.anim.stop_x, R.anim.out_to_right);
        	break;
        // Tapping the notice body only logs the analytics event; the notice stays visible.
        case R.id.notice_layout:
        	MobclickAgent.onEvent(GamesActivity.this, "game_notice_close");
        	break;
        case R.id.notice_close:
        	noticeLayout.setVisibility(View.GONE);
        	// Once set, every later showNotice call hides the notice layout, so no more notices
        	// appear in this activity.
        	isNoticeClose = true;
        	MobclickAgent.onEvent(GamesActivity.this, "game_notice_close");
        	break;
        case R.id.ll_gb:
    		// The panel is hidden after starting the slide-out animation; the animation still
    		// plays on the view even though it is set to GONE at once.
    		Animation shake2 = AnimationUtils.loadAnimation(this,R.anim.out_to_left);
    		ll_games.startAnimation(shake2);
    		ll_games.setVisibility(View.GONE);
        	break;
        case R.id.iv_games_gb:
        	Animation shake = AnimationUtils.loadAnimation(this,R.anim.out_to_left);
    		ll_games.startAnimation(shake);
    		ll_games.setVisibility(View.GONE);
        	break;
        case R.id.iv_games_fx:
        	showShare(shareUrl, shareTitle, shareDesc, shareIcon);
        	break;
        case R.id.iv_games_zm:
        	addShortcut();
        	break;
        case R.id.iv_games_sx:
        	if(webview != null)
        		webview.reload();
        	break;
        case R.id.zm_control:
	        // Toggles the add-to-desktop panel and swaps the control icon to match the new state.
	        if(isZmOpen){
	        	zmAddIconView.setImageResource(R.drawable.zhd_icon);
	        	zmAddLayout.setVisibility(View.GONE);
	        }else{
	        	zmAddIconView.setImageResource(R.drawable.yhd_icon);
	        	zmAddLayout.setVisibility(View.VISIBLE);
	        }
	        isZmOpen = !isZmOpen;
	        break;
        case R.id.zm_add:
        	addShortcut();
	        break;
        }
        
    }
	
	// Called from the title button, the side panel and the bridge's WXShare with whatever share
	// values the page last supplied. These may still be null if the page never called initShare or
	// WXShare.
	private void showShare(String url, String title, String desc, String icon) {
		
		System.out.println("tupiandizhi:" + icon);
		
		// An icon whose suffix is found but matches none of the listed image types is replaced
		// with a fixed default image. A null suffix keeps the icon as given. Example:
		// "a/b.php?id=1" has suffix "php" and gets the default, while "a/b.png?v=2" keeps its
		// address.
		String suffix = parseSuffix(icon); // 图片后缀
		 
		// 不是常见图片格式时使用默认图标
		if(suffix != null && !suffix.contains("jpg") && !suffix.contains("jpeg") && !suffix.contains("png")  
				&& !suffix.contains("gif") && !suffix.contains("bmp"))
				icon = "http://www.gamesite.example/resources/images/icon.png";
		
		// SSO is disabled, so each platform authorises through its own page rather than an
		// installed client.
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize(); 
	
		// 标题
		oks.setTitle(title);
		// 标题链接
		oks.setTitleUrl(url);
		// 分享文本
		oks.setText(desc);
		// 图片的网络地址
		oks.setImageUrl(icon);
		// 分享链接
		oks.setUrl(url);
		// 评论
		oks.setComment("");
		
		// 分享此内容的网站名称
		oks.setSite("68微游戏");
		// 分享此内容的网站地址
		oks.setSiteUrl(url);

		// 启动分享GUI
		oks.show(this);
	}
	
	// Takes the last path segment, drops everything after '?' when the URL contains one, and
	// returns the part after the first dot. Example: "x/y/icon.png?v=3" gives "icon.png?v=3", then
	// "icon.png", then "png". "x/y/icon" has no dot and returns null.
	private static String parseSuffix(String url) {
		if (url == null) return null; // 页面未给图标
		// With \S* allowed to be empty, find() succeeds exactly when the URL contains a '?'
		// character.
		Pattern pattern = Pattern.compile("\\S*[?]\\S*");
		Matcher matcher = pattern.matcher(url);
		String[] spUrl = url.split("/");
		String endUrl = spUrl[spUrl.length-1];
		String[] suffix;
		if (matcher.find()) {
			// 获取问号以前的的内容
			String[] suffixUrl = endUrl.split("\\?");
			// 获取后缀
			suffix = suffixUrl[0].split("\\.");
		} else {
			suffix = endUrl.split("\\.");
		}
		return suffix.length > 1 ? suffix[1] : null;
	}
	
	// One-way switch: it only moves from portrait to landscape and shrinks the title bar to 32 dp
	// high with smaller text so the game gets more room.
	public void toggleScreen(){
		if(this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, Util.dip2px(GamesActivity.this, 32));
			titlebarView.setLayoutParams(lp);
			games_name.setTextSize(14);
			games_share.setTextSize(12);
		}
    }
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		
		// The WebView is detached from its parent before destroy, and cookies are cleared before
		// it goes. The receiver from initRece is unregistered, and cancelling the timer stops the
		// five-minute notice poll from firing after the activity is gone.
		super.onDestroy();  
		webviewLayout.removeView(webview);  
		webview.removeAllViews();  
		clearWebViewCookies();
		webview.destroy();
		unregisterReceiver(chatReceiver);
		timer.cancel(); // 停止公告的定时刷新
		
	}
	
	// 手机返回按钮控制
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the side panel when it is showing; otherwise it goes through the
		// double-press exit in exitByClick.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(ll_games.isShown()){
				Animation shake = AnimationUtils.loadAnimation(this,R.anim.out_to_left);
				ll_games.startAnimation(shake);
				ll_games.setVisibility(View.GONE);
			}else{
				exitByClick();
			}
		}
		return false; // 屏蔽返回键
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Resumes and pauses the web view's JavaScript timers with the activity, so the game stops
		// ticking in the background.
		webview.resumeTimers();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		webview.pauseTimers();
		MobclickAgent.onPause(this);
	}

	// Every fragment added so far is kept in fragmentList and hidden first. The chosen one is then
	// shown if already added, or added to R.id.fl_games and recorded, so each fragment is created
	// in the container at most once.
	private void setTab(int i) {
		tabIndex = i;
		// 开启一个Fragment事务
		FragmentTransaction beginTransaction = fragmentManage.beginTransaction();
		for (int j = 0; j < fragmentList.size(); j++) {
			beginTransaction.hide(fragmentList.get(j));
		}
		// Values outside 1 to 3 only hide all fragments.
		switch (i) {
		case 1:
			if (mFragment_games_shequ.isAdded()) {
				beginTransaction.show(mFragment_games_shequ);
			} else {
				beginTransaction.add(R.id.fl_games, mFragment_games_shequ);
				fragmentList.add(mFragment_games_shequ);
			}
			break;
		case 2:
			if (mFragment_xinxi.isAdded()) {
				beginTransaction.show(mFragment_xinxi);
			} else {
				beginTransaction.add(R.id.fl_games, mFragment_xinxi);
				fragmentList.add(mFragment_xinxi);
			}
			break;
		case 3:
			if (mFragment_games_paiwei.isAdded()) {
				beginTransaction.show(mFragment_games_paiwei);
			} else {
				beginTransaction.add(R.id.fl_games, mFragment_games_paiwei);
				fragmentList.add(mFragment_games_paiwei);
			}
			break;
		}
		beginTransaction.commit();
	}

	// 初始化点击事件
	private void initEvent() {
		rg_games.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				switch (checkedId) {
				// This button leaves for the home screen only after confirmation, and starts
				// MainActivity without finishing this activity.
				case R.id.rb_games_youxi:
				    // 弹出提示框.
				    new AlertDialog.Builder(GamesActivity.this)
				     .setMessage("确定离开游戏返回首页？")
				     .setNegativeButton("取消", null)
				     .setPositiveButton("确定",new DialogInterface.OnClickListener() {
				     
				        public void onClick(DialogInterface dialog, int which) {
				           Intent intent = new Intent();
				           intent.setClass(getApplicationContext(), MainActivity.class);
				           startActivity(intent);
				        }}).create().show();
					break;
				case R.id.rb_games_shequ:
					setTab(1);
					break;
				case R.id.rb_games_xinxi:
					// Opening the message tab clears the unread dot that the chat receiver sets.
					iv_games_point.setVisibility(View.GONE);
					setTab(2);
					break;
				case R.id.rb_games_paiwei:
					setTab(3);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void showTab(int tab_index) {
		RadioButton rb = (RadioButton) rg_games.getChildAt(tab_index);
		rb.setChecked(true);
	}
	
	//广播接收器
	private ChatReceiver chatReceiver;// 自定义广播接收器   

	   // Listens for the app's chat broadcast and shows the unread dot on the message tab unless
	   // that tab (index 2) is already open. The view change is posted to the UI thread.
	   public void initRece(){
	       chatReceiver = new ChatReceiver(new ChatCallback() {  
	            @Override  
	            public void onGetMsg(String msg) {
	            	if(tabIndex != 2) {
	            		GamesActivity.this.runOnUiThread(new Runnable() {						
							@Override
							public void run() {
								iv_games_point.setVisibility(View.VISIBLE);
								
							}
						});
	            	}
	            }  
	        });
	
	        IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction("com.garralio.chat");
	
	        registerReceiver(chatReceiver, intentFilter);
	    }

	// The first back press arms a 2000 ms window and shows a hint. A second press inside it
	// broadcasts the current tab index, and when the game was opened from a push or a shortcut it
	// starts LaunchActivity, then finishes. A Timer thread clears the flag when the window ends.
	private void exitByClick() {
		if(!isExit) {
			isExit = true;
			ll_games.setVisibility(View.GONE);
			Toast.makeText(GamesActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			Intent intent = new Intent("com.garralio.gamse_xinxi");
			intent.putExtra("msg", String.valueOf(tabIndex));
			sendBroadcast(intent);

			if(flag == 1 || isShortcut){
				Intent launchActivity = new Intent(GamesActivity.this,LaunchActivity.class);
				startActivity(launchActivity);
			}
			GamesActivity.this.finish();
		}
	}

	/**
	 * 添加快捷方式
	 */
	private void addShortcut() {
		// The inner intent carries the same extras init_webview reads, with type "url" and
		// isShortcut true. A launch from the icon therefore loads the stored address directly and
		// keeps the shortcut controls hidden.
		Intent it = new Intent("com.garralio.intent.action.SHORTCUT");
		Bundle md = new Bundle();
		md.putString("needgoto", "*activity");
		it.putExtras(md);
		it.putExtra("games_url", game_url);
		it.putExtra("game_name", game_name);
		it.putExtra("horizontal", horizontal);
		it.putExtra("type", "url");
		it.putExtra("isShortcut", true);
		
		final Intent shortcutIntent = new Intent(ACTION_INSTALL_SHORTCUT);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, game_name);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, it);
		// The "duplicate" extra set to false asks the launcher not to add a second icon with the
		// same name.
		shortcutIntent.putExtra("duplicate", false);
		// Without a usable http icon address the app drawable is used at once. Otherwise the icon
		// is downloaded and the broadcast waits for the image loader. A failed download falls back
		// to the same drawable, so the shortcut is still created.
		if(Util.empty(icon_url) || !icon_url.contains("http")){
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(GamesActivity.this, R.drawable.play68));
			sendBroadcast(shortcutIntent);
			
			Toast.makeText(GamesActivity.this, "桌面快捷方式创建成功", Toast.LENGTH_LONG).show();
			zmAddControlLayout.setVisibility(View.GONE);
	        zmAddLayout.setVisibility(View.GONE);
		}else{
			imageLoader.loadImage(icon_url, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, loadedImage);
					sendBroadcast(shortcutIntent);
					
					Toast.makeText(GamesActivity.this, "桌面快捷方式创建成功", Toast.LENGTH_LONG).show();
					zmAddControlLayout.setVisibility(View.GONE);
			        zmAddLayout.setVisibility(View.GONE);
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);
					shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(GamesActivity.this, R.drawable.play68));
					sendBroadcast(shortcutIntent);
					
					Toast.makeText(GamesActivity.this, "桌面快捷方式创建成功", Toast.LENGTH_LONG).show();
					zmAddControlLayout.setVisibility(View.GONE);
			        zmAddLayout.setVisibility(View.GONE);
				}
			});
		}
	}
	
	// Methods the page calls through the name registered in init_webview. The bridge runs them
	// outside the normal UI path, so UI work goes through runOnUiThread or the handler; the
	// exception is GotoGames, which starts an activity directly.
	final class DemoJavaScriptInterface{
		@JavascriptInterface
		public void getGameId(String gameId) {
			gameid = gameId;
			getNotice();
			if (Util.empty(game_name) || Util.empty(horizontal)) {
				getGameInfo(gameId);
			}
		}
		
		@JavascriptInterface
		public void show(String flag) {
			GamesActivity.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Animation shake = AnimationUtils.loadAnimation(GamesActivity.this,R.anim.in_from_left);
					ll_games.startAnimation(shake);
					ll_games.setVisibility(View.VISIBLE);
				}
			});
		}
		// 微信分享
		@JavascriptInterface
		public void WXShare(String url,String title,String desc,String icon){
			shareUrl = url;
			shareTitle = title;
			shareDesc = desc;
			shareIcon = icon;
			
			showShare(shareUrl, shareTitle, shareDesc, shareIcon);
		}
		// 赋值分享参数
		@JavascriptInterface
		public void initShare(String url,String title,String desc,String icon){
			shareUrl = url;
			shareTitle = title;
			shareDesc = desc;
			shareIcon = icon;
			
			GamesActivity.this.handler.sendEmptyMessage(1);
		}
		
		// 返回首页
		@JavascriptInterface
		public void GotoShouye(){
			GamesActivity.this.handler.sendEmptyMessage(2);
		}
		
		// 加载游戏
		@JavascriptInterface
		public void GotoGames(String name, String url){
			Intent intent = new Intent();
			intent.setClass(GamesActivity.this, GamesActivity.class);
			intent.putExtra("games_url", url);
			intent.putExtra("game_name", name);
			intent.putExtra("type", "url");
			GamesActivity.this.startActivity(intent); // 加载GamesActivity
			GamesActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);
		}
		
		// 跳转到登录页面
		@JavascriptInterface
		public void GotoLogin(){
			Intent intent = new Intent();
			intent.setClass(GamesActivity.this.getApplicationContext(), Login_Activity.class);
			intent.putExtra("youxi", "youxi");
			// Request code 1 is matched in onActivityResult, which reloads cookies after a
			// successful login or closes the game otherwise.
			GamesActivity.this.startActivityForResult(intent, 1); // 传递一个值到登录界面
			GamesActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);
		}
		
		// 支付调用
		@JavascriptInterface
		public void pay(String gameid, int serverid, String itemid, String itemname, float price, int count) { 

			if(Util.empty(gameid) || "null".equals(gameid)) {
				errmsg = "支付错误：1001";
				GamesActivity.this.handler.sendEmptyMessage(3);
				return;
			}

			if(Util.empty(serverid) || "null".equals(serverid)) {
				errmsg = "支付错误：1002";
				GamesActivity.this.handler.sendEmptyMessage(3);
				return;
			}

			if(Util.empty(itemid) || "null".equals(itemid)) {
				errmsg = "支付错误：1003";
				GamesActivity.this.handler.sendEmptyMessage(3);
				return;
			}

			if(Util.empty(itemname) || "null".equals(itemname)) {
				errmsg = "支付错误：1004";
				GamesActivity.this.handler.sendEmptyMessage(3);
				return;
			}

			if(Util.empty(price) || "null".equals(price)) {
				errmsg = "支付错误：1005";
				GamesActivity.this.handler.sendEmptyMessage(3);
				return;
			}

			if(Util.empty(count) || "null".equals(count)) {
				errmsg = "支付错误：1006";
				GamesActivity.this.handler.sendEmptyMessage(3);
				return;
			}

			Intent intent = new Intent(GamesActivity.this, PayActivity.class);
			intent.putExtra("gameid", gameid);
			intent.putExtra("serverid", String.valueOf(serverid));
			intent.putExtra("itemid", itemid);
			intent.putExtra("name", itemname);
			intent.putExtra("desc", itemname);
			intent.putExtra("price", price);
			intent.putExtra("count", count);
			GamesActivity.this.startActivityForResult(intent, 2);
		}
  
	} 

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		
	    @Override
	    public void handleMessage(Message msg) {
	      switch (msg.what) {
	      
	      case 1:
	    	  if(!Util.empty(shareUrl) || !Util.empty(shareTitle) || !Util.empty(shareDesc) || !Util.empty(shareIcon)) {
	    		  iv_games_fx.setVisibility(View.VISIBLE);
	    	  }
	    	  break;
	      case 2:
	    	  new AlertDialog.Builder(GamesActivity.this)
		     .setMessage("确定离开游戏返回首页？")
		     .setNegativeButton("取消", null)
		     .setPositiveButton("确定",new DialogInterface.OnClickListener() {
		     
		        public void onClick(DialogInterface dialog, int which) {
		           Intent intent = new Intent();
		           intent.setClass(getApplicationContext(), MainActivity.class);
		           startActivity(intent);
		        }}).create().show();
	    	  break;
	      case 3:
	    	  // errmsg keeps its last value after being shown; each failed payment check
	    	  // overwrites it before posting message 3.
	    	  if(!Util.empty(errmsg)) {
	    		  Toast.makeText(GamesActivity.this, errmsg, Toast.LENGTH_LONG).show();
	    	  }
	    	  break;
	      }
	    }
	};

	//游戏排行公告部分
	private Animation in,out;
	// Needs both the user id and the game id, and returns quietly until the page has reported the
	// game. A failed request is ignored, so the timer is not rescheduled until a poll succeeds.
	private void getNotice(){
		if(Util.empty(userid) || Util.empty(gameid))
			return;
		
		Map<String,String> map = new HashMap<String,String>();
		map.put("userid", userid);
		map.put("gameid", gameid);
		
		Util.sendRequest(this,Request.Method.POST, PalyUrl.getUrl()+"index.php?r=APPApi/gamenotice",
				map, new Util.AsyncListener() {
			
			@Override
			public void onException(Object exceptionInfo) {
			}
			
			@Override
			public void onComplete(JSONObject jsonObject) {
				try {
					if("0".equals(jsonObject.getString("errcode"))) {
						// Each successful poll clears the queue and restarts playback at the first
						// notice, so notices left over from the previous poll are dropped.
						friendMapTemp = new HashMap<String, JSONObject>();
						gamesMapTemp = new HashMap<String, JSONObject>(); // 用于刷新
						
						noticeList.clear();
						currentIndex = 0;
						
						if(!jsonObject.isNull("friend_current") && !Util.empty(jsonObject.getString("friend_current"))) {
							JSONArray jsonArr1 = jsonObject.getJSONArray("friend_current");
							for(int i = 0; i < jsonArr1.length(); i++) {
								JSONObject json = jsonArr1.getJSONObject(i);
								String friendUserid = json.getString("userid");
								if(!friendUseridList.contains(friendUserid)) {
									friendUseridList.add(friendUserid);
								}
								friendMapTemp.put(friendUserid, json);
							}
						}
						
						// game_data may come back as the string "false" when there is no
						// leaderboard; that case is skipped like an empty value.
						if(!jsonObject.isNull("game_data") && !Util.empty(jsonObject.getString("game_data")) && !"false".equals(jsonObject.getString("game_data"))) {
							JSONArray jsonArr2 = jsonObject.getJSONArray("game_data");
							for(int i = 0; i < jsonArr2.length(); i++) {
								JSONObject json = jsonArr2.getJSONObject(i);
								String gameUserid = json.getString("userid");
								if(!gameUseridList.contains(gameUserid)) {
									gameUseridList.add(gameUserid);
								}
								gamesMapTemp.put(gameUserid, json);
							}
						}
						
						// 第一次获取数据
						if (friendMap == null) {
							friendMap = friendMapTemp;
							for (int i = 0; i < friendUseridList.size();i++) {
								String id = friendUseridList.get(i);
								JSONObject json = friendMap.get("id");
								Map<String, String> notice = new HashMap<String, String>();
								notice.put("userid", id);
								notice.put("nickname", json.getString("nickname"));
								notice.put("rank", json.getString("rank"));
								notice.put("type", "friendRank");
								noticeList.add(notice); // 加入到消息队列里
							}
						} else {
						//计算好友排名变化
							for (int i = 0; i < friendUseridList.size(); i++) {
								String id = friendUseridList.get(i);
								JSONObject json1 = friendMap.get(id);
								JSONObject json2 = friendMapTemp.get(id);
								
								if (json1 == null && json2 == null) {
									System.out.println("【NULL!!!!!!!!!!!!!!!!!!!】");
								} else if (json1 == null && json2 != null){
									friendMap.put(id, json2);
									Map<String,String> notice = new HashMap<String, String>();
									notice.put("userid", id);
									notice.put("nickname", json2.getString("nickname"));
									notice.put("rank", json2.getString("rank"));
									notice.put("type", "friendRank");
									noticeList.add(notice); //加入到消息队列里
								} else if (json1 != null && json2 != null) {
			                        String rank1 = json1.getString("rank");
			                        String rank2 = json2.getString("rank");
			                        if (Integer.parseInt(rank2) < Integer.parseInt(rank1)) {
				                    	Map<String,String> notice = new HashMap<String, String>();
										notice.put("userid", id);
										notice.put("nickname", json2.getString("nickname"));
										notice.put("rank", json2.getString("rank"));
										notice.put("type", "friendRank");
										noticeList.add(notice); //加入到消息队列里
			                        }
			                        friendMap.put(id, json2);
								}
							}
						}
						
						// 排行榜数据
						if (gamesMap == null) {
							gamesMap = gamesMapTemp;
						} else {
							// Same comparison for the whole leaderboard, tagged gameRank, with
							// notices about the current user left out. Because gamesMap starts
							// empty, the first poll treats every other player in game_data as new,
							// so three other players give three notices.
							for (int i = 0; i < gameUseridList.size(); i++) {
								String id = gameUseridList.get(i);
								JSONObject json1 = gamesMap.get(id); // 当前的值
								JSONObject json2 = gamesMapTemp.get(id); // 刷新获取过来的值
								
								if (json1 == null && json2 == null) { // 两个值都为空时输出
									System.out.println("【NULL!!!!!!!!!!!!!!!!!!!】");
								} else if (json1 == null && json2 != null) {
				                    gamesMap.put(id, json2);
				                    if(!id.equals(userid)) {
				                    	Map<String,String> notice = new HashMap<String, String>();
										notice.put("userid", id);
										notice.put("nickname", json2.getString("nickname"));
										notice.put("rank", json2.getString("rank"));
										notice.put("type", "gameRank");
										noticeList.add(notice); //加入到消息队列里
									}
								} else if (json1 != null && json2 != null) {
                                    String rank1 = json1.getString("rank");
                                    String rank2 = json2.getString("rank");
                                    if (Integer.parseInt(rank2) < Integer.parseInt(rank1)) {
									    if(id.equals(userid)) {
									    	continue;
									    }
						                Map<String,String> notice = new HashMap<String, String>();
										notice.put("userid", id);
										notice.put("nickname", json2.getString("nickname"));
										notice.put("rank", json2.getString("rank"));
										notice.put("type", "gameRank");
										noticeList.add(notice); //加入到消息队列里
                                    }
                                    gamesMap.put(id, json2);
                                }
							}
						}
						
						// The rank fragment gets only the players returned by this poll, not the
						// accumulated map.
						mFragment_games_paiwei.setRankList(gamesMapTemp.values());
						// 每5分钟刷新一次，先停止上一次的定时器
						timer.cancel();
						timer = new Timer();
						timerTask = new TimerTask() {
							
							@Override
							public void run() {
								getNotice();
							}
						};
						// The first refresh comes 300000 ms (5 × 60 × 1000) after this response,
						// then every 300000 ms, each calling getNotice again from the timer
						// thread.
						timer.schedule(timerTask, 5*60*1000, 5*60*1000);
						
						showNotice();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void showNotice(){
		// The analytics show event is sent only on the first call in this activity.
		if(showCount++ == 0 ) {
			MobclickAgent.onEvent(GamesActivity.this, "game_notice_show");
		}
		count = noticeList.size(); // 消息队列数量
		if(currentIndex < count && !isNoticeClose) {
			Map<String,String> item = noticeList.get(currentIndex);
			// Each random index is clamped into its array's bounds before use.
			int index_desc1_top10 = (int)(Math.random() * (DESC1_TOP10.length - 1));
			if(index_desc1_top10 < 0)
				index_desc1_top10 = 0;
			else if(index_desc1_top10 >= DESC1_TOP10.length)
				index_desc1_top10 = DESC1_TOP10.length - 1;
			
			int index_dongci = (int)(Math.random() * (DONGCI.length - 1));
			if(index_dongci < 0)
				index_dongci = 0;
			else if(index_dongci >= DONGCI.length)
				index_dongci = DONGCI.length - 1;
			
			int index_desc2_top10 = (int)(Math.random() * (DESC2_TOP10.length - 1));
			if(index_desc2_top10 < 0)
				index_desc2_top10 = 0;
			else if(index_desc2_top10 >= DESC2_TOP10.length)
				index_desc2_top10 = DESC2_TOP10.length - 1;
			
			int index_desc1_others = (int)(Math.random() * (DESC1_OTHERS.length - 1));
			if(index_desc1_others < 0)
				index_desc1_others = 0;
			else if(index_desc1_others >= DESC1_OTHERS.length)
				index_desc1_others = DESC1_OTHERS.length - 1;
			
			int index_desc2_others = (int)(Math.random() * (DESC2_OTHERS.length - 1));
			if(index_desc2_others < 0)
				index_desc2_others = 0;
			else if(index_desc2_others >= DESC2_OTHERS.length)
				index_desc2_others = DESC2_OTHERS.length - 1;
			
			String content = "";
			// An unparsable rank falls back to 100, which takes the longer wording.
			int rank = 100;
			try {
				rank = Integer.parseInt(item.get("rank"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// Ranks 1 to 10 read "nickname, verb, rank". Higher ranks add an extra phrase before
			// the verb. The nickname is wrapped in a font tag so Html.fromHtml colours it.
			if(rank <= 10) {
				content = "<font color='#da4453'>"+item.get("nickname")+"</font>"+DONGCI[index_dongci]+"第"+item.get("rank")+"名";
			} else {
				content = "<font color='#da4453'>"+item.get("nickname")+"</font>冲榜成功"+DONGCI[index_dongci]+"第"+item.get("rank")+"名";
			}
			noticeContentView.setText(Html.fromHtml(content));
			noticeLayout.setVisibility(View.VISIBLE);
			
			// The in-animation's end starts the out-animation, and the out-animation's end
			// advances currentIndex and calls showNotice again. Notices therefore play one after
			// another until the index reaches count, then the layout hides. Example: two notices
			// play indexes 0 and 1, and at index 2 the layout goes away.
			in.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					out.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation arg0) {
						}
						
						@Override
						public void onAnimationRepeat(Animation arg0) {
						}
						
						@Override
						public void onAnimationEnd(Animation arg0) {
							currentIndex++;
							showNotice();
						}
					});
					noticeContentView.startAnimation(out);
				}
			});
			noticeContentView.startAnimation(in);
		}else {
			noticeLayout.setVisibility(View.GONE);
		}
	}
	
	// Asks the server for the game's name and small logo when the launch lacked them. The name
	// goes to the title bar, and the logo becomes icon_url for addShortcut. Errors and non-zero
	// codes leave both unchanged.
	private void getGameInfo(String gameid){
		
		Map<String,String> map = new HashMap<String,String>();
		map.put("gameid", gameid);
		
		Util.sendRequest(this,Request.Method.POST, PalyUrl.getUrl()+"index.php?r=APPApi/getGameInfo",
				map, new Util.AsyncListener() {
					
					@Override
					public void onException(Object exceptionInfo) {
					}
					
					@Override
					public void onComplete(JSONObject jsonObject) {
						try {
							if("0".equals(jsonObject.getString("errcode"))) {
								game_name = jsonObject.getString("name");
								icon_url = jsonObject.getString("small_logo");
								if (game_name != null && !isShortcut){
									games_name.setText(game_name); 
									zmAllLayout.setVisibility(View.VISIBLE);
								}
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	private LinearLayout zmAddControlLayout;
	private LinearLayout zmAddLayout;
	// Tracks whether the add-to-desktop panel is open; the zm_control click flips it after
	// updating the icon.
	private boolean isZmOpen = false;
	private LinearLayout zmAllLayout;
	// Read from the launch intent in init_webview. When true it hides the shortcut controls and
	// makes exitByClick start LaunchActivity.
	private boolean isShortcut = false;
}
