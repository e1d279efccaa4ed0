/*
 * Hosts the app's main screen: a bottom RadioGroup switches five fragments in one container by
 * hiding and showing them, a right drawer opens only from a menu button, and a search button opens
 * a full-screen input dialog that launches Search_Activity. It also keeps a per-user chat
 * WebSocket alive with a 3-second heartbeat timer, rebroadcasting each binary message inside the
 * app and showing a badge when the message tab is not current. A login-success broadcast reruns
 * the invitation report, reconnects chat and binds the device to a push client for the user. The
 * invitation id is read once from a marker entry in the installed APK and cached in the "config"
 * preferences. The socket, client and timer are static fields so the static resetChat can work on
 * them without an instance.
 */
package com.garralio.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.nineoldandroids.view.ViewHelper;
import com.garralio.R;
import com.garralio.fragment.Fragment_geren;
import com.garralio.fragment.Fragment_libao;
import com.garralio.fragment.Fragment_littlegame;
import com.garralio.fragment.Fragment_shouye;
import com.garralio.fragment.Fragment_xingxi;
import com.garralio.receiver.ChatCallback;
import com.garralio.receiver.ChatReceiver;
import com.garralio.tools.Util;
import com.garralio.until.PalyUrl;
import com.garralio.until.ShareUserinfo;
import com.garralio.until.tibarHerght;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the search, menu and dialog views itself, and implements showTab(int) for
 * Fragment_shouye's listener interface.
 */
public class MainActivity extends FragmentActivity  implements View.OnClickListener, Fragment_shouye.onFragmentListener {

	private RadioGroup daohang;
	private RadioButton geren,shequ;
	private RelativeLayout titleBar;
	private TextView headtitle;
	/**
	 * Connection taken from wsc in onOpen; a null or closed ws makes the heartbeat reset and
	 * reconnect.
	 */
	public static  WebSocket ws ;
	private static WebSocketClient wsc;
	private ImageView search,porson_menu;
	private Fragment_geren mFragment_geren;
	private Fragment_shouye mFragment_shouye;
	private Fragment_littlegame mFragment_allgame;
	private Fragment_libao mFragment_libao;
	private Fragment_xingxi mFragment_xinxi;
	private FragmentManager fragmentManage;
	/**
	 * Fragments added to main_content so far; setTab hides every one before showing the chosen
	 * tab, and each fragment is appended only on its first add, so there are no duplicates.
	 */
	private List<Fragment> fragmentList;
	/**
	 * Set by the first back press and cleared by a Timer 2000 ms later; a second press while it is
	 * true exits the app.
	 */
	private static Boolean isExit = false;
	private ImageView iv_logo,iv_xinxi_point;
	//侧滑菜单
	private DrawerLayout mDrawerLayout;
	private Dialog searchDialog;
	/**
	 * True while the search field has text; decides whether the dialog's right button searches or
	 * dismisses.
	 */
	private boolean isSearch = false;
	/**
	 * Index last passed to setTab; the socket thread reads it to skip the unread badge while tab 3
	 * is current.
	 */
	private int   tabIndex = 0;
	/**
	 * Heartbeat timer; onOpen replaces it on each connect and resetChat cancels it.
	 */
	private static Timer timer;
	/**
	 * Heartbeat body, built once in initChat and never scheduled itself; each connect schedules a
	 * wrapper that calls its run.
	 */
	private TimerTask timerTask;
	/**
	 * Heartbeat delay and period in milliseconds.
	 */
	private final int CHAT_REFRESH_TIME = 3000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// spConfig must exist before getMetaInf below reads the cached invitation id.
		spConfig = getSharedPreferences("config", Context.MODE_PRIVATE);
		fragmentManage=getSupportFragmentManager();
		fragmentList=new ArrayList<Fragment>();
		mFragment_shouye=new Fragment_shouye();
		mFragment_geren=new Fragment_geren(MainActivity.this);
		mFragment_libao=new Fragment_libao();
		mFragment_xinxi=new Fragment_xingxi();
		mFragment_allgame=new Fragment_littlegame();
		// Found before receiverXinxiBroadcast registers a callback that hides this badge.
		iv_xinxi_point = (ImageView) findViewById(R.id.iv_xinxi_point);
		
		receiverXinxiBroadcast();
		// initView2 finds titleBar and the drawer, so it must run before initSystemBar pads the
		// bar and initEvents attaches the drawer listener.
		initView2();
	    initSystemBar();
	    initEvents();
		initView();//页面初始化
		// Adds and shows the first fragment directly rather than through the radio listener.
		setTab(0); //设置首页的tab
		UmengUpdateAgent.silentUpdate(this);
        //存invitationId
		getMetaInf();
		
		//登陆完成处理
		loginReceiver = new BroadcastReceiver() {
			// Runs on each login-success broadcast: reports the invitation for the new user, opens
			// a chat connection for it and sends an errcode 0 message on the chat action to this
			// package's receivers, then binds push.
			public void onReceive(Context ctx, Intent intnet) {
				getMetaInf();
				conn();
				Intent intent = new Intent("com.garralio.chat");
				intent.setPackage(getPackageName());
				intent.putExtra("msg", "{\"errcode\":\"0\"}");
				sendBroadcast(intent);
				if(Util.isMIUI()){
					bindXm();
				}else{
					bindXg();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garralio.login_suc");
		registerReceiver(loginReceiver, filter);
		// Creates timer before the first conn, because onOpen cancels the current timer; the login
		// receiver's conn relies on it too.
		initChat();
	}
	
	private void bindXg(){
		// Registers the push client under the stored user id, starts its service and tags the
		// device with the stored sex value; nothing happens when no user is stored.
		String userid = ShareUserinfo.getUserid(this);
		if(!Util.empty(userid)){
			Context context = getApplicationContext();
			XGPushManager.registerPush(context, userid);
			Intent service = new Intent(context, XGPushService.class);
			context.startService(service);
			String sex = ShareUserinfo.getSex(this);
			XGPushManager.setTag(context, sex);
		}
	}
	
	private void bindXm(){
		// The same binding through MiPushClient: the user id becomes the account and the sex value
		// a subscribed topic; nothing happens with no stored user.
		String userid = ShareUserinfo.getUserid(this);
		if(!Util.empty(userid)){
			Context context = getApplicationContext();
			MiPushClient.setUserAccount(context,userid,null);
			String sex = ShareUserinfo.getSex(this);
			MiPushClient.subscribe(context,sex,null);
		}
	}
	/**
	 * 
	 * 页面的初始化
	 */
	private void initView2() {
		geren=(RadioButton) findViewById(R.id.geren);
		shequ=(RadioButton) findViewById(R.id.shequ);
		titleBar=(RelativeLayout) findViewById(R.id.lv_titlebar);
		headtitle=(TextView) findViewById(R.id.head_title);
		iv_logo=(ImageView) findViewById(R.id.iv_logo);
		porson_menu=(ImageView) findViewById(R.id.bt_person_menu);
		search=(ImageView) findViewById(R.id.bt_search);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.mDrawerLayout);
		
		// 设置右边也是不可滑出的
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
		porson_menu.setOnClickListener(this);
		search.setOnClickListener(this);
	}

	private void initSystemBar() {
        // On KitKat and above the status bar is made translucent, so the title bar is padded down
        // by the bar's height to keep its content below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            tibarHerght.setTranslucentStatus(this, true);
            titleBar.setPadding(0, tibarHerght.getStatusBarHeight(this), 0, 0);
        }
        // create our manager instance after the content view is set
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        // enable status bar tint
        tintManager.setStatusBarTintEnabled(true);
        // set a custom status bar drawable
        tintManager.setStatusBarTintResource(R.color.popcolor);
    }
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume below to bracket the analytics session.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	
	public void initView() {
		 daohang=(RadioGroup) findViewById(R.id.daohang);
		 daohang.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each tab change switches the fragment and sets the title bar parts; the shouye
				// tab also asks its fragment to refresh.
				switch (checkedId) {
				case R.id.shouye:
					setTab(0);
					titleBar.setVisibility(View.VISIBLE);
					iv_logo.setVisibility(View.VISIBLE);
					headtitle.setVisibility(View.GONE);
					mFragment_shouye.upDate();
					break;
				case R.id.all_game:
					setTab(1);
					iv_logo.setVisibility(View.GONE);
					headtitle.setVisibility(View.VISIBLE);
					titleBar.setVisibility(View.VISIBLE);
					break;
				case R.id.shequ:
					setTab(2);
					titleBar.setVisibility(View.GONE);
					break;
				case R.id.xinxi:
					// Stores the id in the userid field. Without a login it only shows a toast:
					// setTab is skipped, so the previous fragment stays visible while the badge
					// and title bar are still hidden.
					userid = ShareUserinfo.getUserid(MainActivity.this);
					if (userid==null||userid.equals("")) {
						Toast.makeText(MainActivity.this, "请先登录！", Toast.LENGTH_LONG).show();
					}else {
						setTab(3);
					}
					iv_xinxi_point.setVisibility(View.GONE);
					titleBar.setVisibility(View.GONE);
					break;
				case R.id.geren:
					setTab(4);
					titleBar.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				
			}

			
		});

		
	}
	private SharedPreferences spConfig;
	/**
	 * 相当于 switch 将不同的fragment装入fragmentlist管理
	 */
	
	public void setTab(int i) {
		// Hides each fragment added so far, then adds the chosen one to main_content on first use
		// or shows it otherwise, all in one transaction. Indexes are 0 shouye, 1 allgame, 2 libao,
		// 3 xinxi, 4 geren; any other value leaves everything hidden. For example, setTab(3) after
		// tabs 0 and 1 hides both, adds xinxi and appends it, giving a list of three.
		tabIndex = i;
		FragmentTransaction ft = fragmentManage.beginTransaction();
		for (int k = 0; k<fragmentList.size(); k++) {
			ft.hide(fragmentList.get(k));
		}
		switch (i) {
		case 0:
			if (!mFragment_shouye.isAdded()) {
				ft.add(R.id.main_content, mFragment_shouye);
				fragmentList.add(mFragment_shouye);
			}else {
				ft.show(mFragment_shouye);
			}
			break;
		case 1:
			if (!mFragment_allgame.isAdded()) {
				ft.add(R.id.main_content, mFragment_allgame);
				fragmentList.add(mFragment_allgame);
			}else {
				ft.show(mFragment_allgame);
			}
			break;
		case 2:
			
			if(!mFragment_libao.isAdded()){
				ft.add(R.id.main_content, mFragment_libao);
				fragmentList.add(mFragment_libao);
			}else {
				ft.show(mFragment_libao);
			}
			break;
		case 3:
			if(!mFragment_xinxi.isAdded()){
				ft.add(R.id.main_content, mFragment_xinxi);
				fragmentList.add(mFragment_xinxi);
			}else {
				ft.show(mFragment_xinxi);
			}
			// Logs an analytics event on each visit to tab 3, whether the fragment was just added
			// or only shown.
			MobclickAgent.onEvent(this,"chat_tab");
			break;
		case 4:
			if (!mFragment_geren.isAdded()) {
				ft.add(R.id.main_content, mFragment_geren);
				fragmentList.add(mFragment_geren);
			}else {
				ft.show(mFragment_geren);
			}
			break;
		default:
			break;
		}
		ft.commit();
	}

	private void initEvents() {
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			public void onDrawerStateChanged(int newState) {

			}

			@SuppressLint("NewApi")
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// 如果是左边view和主屏幕的比例
				View mContent = mDrawerLayout.getChildAt(0);
				// slideOffset runs from 0 when closed to 1 when open, so scale runs from 1 to 0
				// and rightScale shrinks the content from 1.0 to 0.8; at slideOffset 0.5,
				// rightScale is 0.9.
				float scale = 1 - slideOffset;
				float rightScale = 0.8f + scale * 0.2f;
				drawerView.setAlpha(1);
				// The drawer's tag tells the sides apart. A view tagged LEFT grows from 0.7 to
				// full size and fades in from 0.6 to 1 alpha (0.85 and 0.8 at half open), while
				// the content slides right by the drawer width times slideOffset and scales around
				// its left edge.
				if (drawerView.getTag().equals("LEFT")) {
					float leftScale = 1 - 0.3f * scale;
					ViewHelper.setScaleX(drawerView, leftScale);
					ViewHelper.setScaleY(drawerView, leftScale);
					ViewHelper.setAlpha(drawerView, 0.6f + 0.4f * (1 - scale));
					ViewHelper.setTranslationX(mContent, drawerView.getMeasuredWidth() * (1 - scale));
					ViewHelper.setPivotX(mContent, 0);
					ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
					mContent.invalidate();
					ViewHelper.setScaleX(mContent, rightScale);
					ViewHelper.setScaleY(mContent, rightScale);
				} else {
					// Any other drawer pushes the content left by the drawer width times
					// slideOffset and scales it around its right edge.
					ViewHelper.setTranslationX(mContent, -drawerView.getMeasuredWidth() * slideOffset);
					ViewHelper.setPivotX(mContent, mContent.getMeasuredWidth());
					ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
					mContent.invalidate();
					ViewHelper.setScaleX(mContent, rightScale);
					ViewHelper.setScaleY(mContent, rightScale);
				}
			}

			public void onDrawerOpened(View drawerView) {

			}

			
			@Override
			public void onDrawerClosed(View drawerView) {
				// Relocks the right drawer so it can be opened again only through bt_person_menu,
				// which unlocks it.
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
			}
		});
	}
	
	/**
	 * 弹出输入框 搜索
	 * @throws Exception
	 */
	public void showDialog() throws Exception {
		// The dialog and its listeners are built on the first call only and then reused; et and
		// tvRightBtn are assigned here, so the watcher and the dialog clicks depend on this call.
		if (null == searchDialog) {
			searchDialog = new Dialog(this, R.style.search_dialog);
			Window win = searchDialog.getWindow();
			// Full-screen window at the origin, applied before the content view is set.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			params.x = 0;
			params.y = 0;
			win.setAttributes(params);
			searchDialog.setContentView(R.layout.search_dialog);
			searchDialog.findViewById(R.id.search_layout).setOnClickListener(this);
			tvRightBtn = (TextView) searchDialog.findViewById(R.id.search_cancel_btn);

			et = (EditText) searchDialog.findViewById(R.id.search_message);
			et.addTextChangedListener(searchTextWatcher);
			et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					boolean processed = false;
					// Any of these IME actions submits. Empty input shows a toast and returns
					// false; otherwise the keyboard is hidden and Search_Activity receives the
					// text as input_message.
					if (actionId == EditorInfo.IME_ACTION_SEND
							|| actionId == EditorInfo.IME_ACTION_DONE
							|| actionId == EditorInfo.IME_ACTION_SEARCH
							|| actionId == EditorInfo.IME_ACTION_GO
							|| actionId == EditorInfo.IME_ACTION_NEXT) {
						String input_ss = et.getText().toString();
						if(Util.empty(input_ss)){
							Toast.makeText(MainActivity.this, "请输入关键词",Toast.LENGTH_SHORT).show();
							return false;
						}
						InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
						}
						Intent intent = new Intent();
						intent.setClass(MainActivity.this,Search_Activity.class);
						intent.putExtra("input_message", input_ss);
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);
						processed = true;
					}
					return processed;
				}
			});
			tvRightBtn.setOnClickListener(this);
		}

		searchDialog.show();
		// 延时弹出输入法
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (et != null) {
					try {
						et.setFocusable(true);
						et.setFocusableInTouchMode(true);
						et.requestFocus();
						InputMethodManager inputManager = (InputMethodManager) et.getContext().getSystemService( Service.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, 200);
		// Set on every show, replacing the previous listener; hides et's keyboard whenever the
		// dialog closes.
		searchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				InputMethodManager inputManager = (InputMethodManager) et.getContext().getSystemService( Service.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(et.getWindowToken(), 0);
			}
		});
	}
	
	private EditText et;
	private TextView tvRightBtn;
	/**
	 * Keeps the right button's label and isSearch in step with whether the field is empty.
	 */
	private TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() > 0) {
				tvRightBtn.setText("搜索");
				isSearch = true;
			} else {
				tvRightBtn.setText("取消");
				isSearch = false;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_cancel_btn:
			// With text present, the right dialog button starts Search_Activity with it; with an
			// empty field it closes the dialog.
			if (isSearch) {
				String input_ss = et.getText().toString();
				Intent intent = new Intent();
				intent.setClass(this,Search_Activity.class);
				intent.putExtra("input_message", input_ss);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);
			}else {
				dismiss();
			}
			break;
		// A click on the dialog's outer layout closes it.
		case R.id.search_layout:
			dismiss();
			break;
		case R.id.bt_search:
			try {
				showDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case  R.id.bt_person_menu:
			mDrawerLayout.openDrawer(Gravity.RIGHT);
			// Unlocks the right drawer while it is open; onDrawerClosed locks it again.
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
			break;
		default:
			break;
		}
	}
	
	public void dismiss() {
		// Acts only when the dialog exists and is showing, so a call before showDialog does
		// nothing.
		if (null != searchDialog && searchDialog.isShowing()) {
			searchDialog.dismiss();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, back included, returns false without calling super; back only runs the
		// double-press check.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click(); // 调用双击退出函数
		}
		return false;
	}
	
	private void exitBy2Click() {
		Timer tExit = null;
		// The first press arms isExit and a 2000 ms Timer that disarms it; a second press before
		// then closes chat, finishes and ends the process with System.exit.
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
		} else {
			resetChat();
			finish();
			System.exit(0);
		}
	}

	@Override
	public void showTab(int i) {
		((RadioButton)daohang.getChildAt(i)).setChecked(true);
	}
	
	
	//======================渠道邀请代码=====================
	private void getMetaInf(){
		// With a cached invitation id and a stored user, sends addInvitation until it has once
		// succeeded, plus a login record at most once a day; with a cached id but no user it does
		// nothing.
		String invitationId = spConfig.getString("invitationId", null);
		String userid = ShareUserinfo.getUserid(this);
		if(!Util.empty(invitationId)){
			if(!Util.empty(userid)){
				boolean isInvitationSend = spConfig.getBoolean("isInvitationSend", false);
				if(!isInvitationSend){
					addInvitation(invitationId,userid);
				}
				addLoginRecord(invitationId,userid);
			}
		}else{
			// Without a cached id, scans the installed APK for the first entry name containing the
			// META-INF/68_ marker and caches the piece after the first underscore. For example,
			// META-INF/68_abc_1 splits into META-INF/68, abc and 1, giving id abc. If no entry
			// matches, nothing is cached and the scan repeats on the next call.
			ApplicationInfo appinfo = this.getApplicationInfo();
			String sourceDir = appinfo.sourceDir;
			String usermsg = null;
			ZipFile zipfile = null;
			try {
				zipfile = new ZipFile(sourceDir);
				Enumeration<?> entries = zipfile.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = ((ZipEntry) entries.nextElement());
					String entryName = entry.getName();
					if (entryName.contains("META-INF/68_") ){
						String []strArr = entryName.split("_");
						usermsg = strArr[1];
						SharedPreferences.Editor et = spConfig.edit();
						et.putString("invitationId", usermsg);
						et.commit();
						if(!Util.empty(userid)){
							addInvitation(usermsg, userid);
							addLoginRecord(usermsg, userid);
						}
						try{
							// An optional third piece equal to 1 logs an analytics event; a
							// non-number there is caught and ignored.
							if(strArr.length>=3){
								int isShare = Integer.parseInt(strArr[2]);
								if(1 == isShare){
									MobclickAgent.onEvent(this,"chat_invitation_suc");
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						// Only the first matching entry is used.
						break;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				// Closes the APK whether or not the scan threw.
				if(zipfile!=null){
					try {
						zipfile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	private void addInvitation(String inviterId,String inviteeId){
		// Posts the inviter and invitee to addInvitation; only errcode "0" sets isInvitationSend,
		// so a failed send is attempted again on the next getMetaInf.
		Map<String,String> map = new HashMap<String,String>();
		map.put("userid", inviterId);
		map.put("invitee", inviteeId);
		Util.sendRequest(this, Request.Method.POST, PalyUrl.getUrl()+"/index.php?r=APPApi/addInvitation", map, new Util.AsyncListener(){
			@Override
			public void onException(Object exceptionInfo) {
				System.out.println("邀请数据请求失败");
			}
			@Override
			public void onComplete(JSONObject jsonObject) {
				try {
					String errcode = jsonObject.getString("errcode");
					if("0".equals(errcode)){
						SharedPreferences.Editor et = spConfig.edit();
						et.putBoolean("isInvitationSend", true);
						et.commit();
						System.out.println("邀请成功");
					}else{
						String errmsg = jsonObject.getString("errmsg");
						System.out.println(errmsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					System.out.println("邀请数据解析失败");
				}
			}
			
		});
	}
	
	private void addLoginRecord(String inviterId,String inviteeId){
		// The default 0 means no record has succeeded yet.
		long datetime = spConfig.getLong("recordDatetime", 0);
		long nowDatetime = 0;
		Time time = new Time(); 
		time.setToNow();
		int year = time.year; 
		int month = time.month+1;
		int day = time.monthDay;
        // Today as a yyyyMMdd number: Time.month is 0-based, hence the +1, and zero padding keeps
        // later days numerically larger; for example, month 3 day 7 ends in 0307.
        String str = ""+year + (month<10?("0"+month):month) + (day<10?("0"+day):day);
        try{
        	nowDatetime = Long.parseLong(str);
        }catch(NumberFormatException e){
        	e.printStackTrace();
        }
		// Skips when a record already succeeded today; if parsing failed, nowDatetime stays 0 and
		// the call is always skipped.
		if(datetime >= nowDatetime){
			return;
		}
		Map<String,String> map = new HashMap<String,String>();
		map.put("userid", inviteeId);
		map.put("inviter", inviterId);
		// The current Unix time in seconds.
		map.put("time", System.currentTimeMillis()/1000L+"");
		// Copied to a final local so the callback can store it; recordDatetime advances only on
		// errcode "0", so a failed send can be retried later the same day.
		final long now = nowDatetime;
		Util.sendRequest(this, Request.Method.POST, PalyUrl.getUrl()+"/index.php?r=APPApi/addLoginRecord", map, new Util.AsyncListener(){
			@Override
			public void onException(Object exceptionInfo) {
				System.out.println("用户登录记录请求失败");
			}
			@Override
			public void onComplete(JSONObject jsonObject) {
				try {
					String errcode = jsonObject.getString("errcode");
					if("0".equals(errcode)){
						SharedPreferences.Editor et = spConfig.edit();
						et.putLong("recordDatetime", now);
						et.commit();
						System.out.println("用户登录记录成功");
					}else{
						String errmsg = jsonObject.getString("errmsg");
						System.out.println(errmsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					System.out.println("用户登录记录解析失败");
				}
			}
			
		});
	}
	
	/**
	 * Empty and without a super call, so no state, fragment state included, is written into the
	 * bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {}
	
	/**
	 * Set by the xinxi tab check; conn and getMetaInf read the user id into their own locals
	 * instead.
	 */
	private String userid;
	private void initChat(){
		timer = new Timer();
		// Heartbeat: with no open connection it resets and reconnects, otherwise it sends "1"; any
		// exception also triggers a reset and reconnect.
		timerTask = new TimerTask() {
			@Override
			public void run() {
				try{
					if(ws == null || !ws.isOpen()){
						resetChat();
						conn();
					}else{
						wsc.send("1");
					}
				}catch(Exception e){
					e.printStackTrace();
					resetChat();
					conn();
				}
			}
		};
		// Connects at once if a user is stored; the heartbeat starts only when onOpen runs.
		conn();
	}
	
	private void conn(){
		// Needs a stored user id; any existing connection is reset first so that only one client
		// stays live.
		String userid = ShareUserinfo.getUserid(this);
		if (!Util.empty(userid)) {
			resetChat();
			URI uri = null;
			try {
				// The user id goes into the query string; a syntax error leaves uri null.
				uri = new URI("ws://"+PalyUrl.getChatUrl()+"/websocket?client=androidapp&userid="+userid);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			wsc = new WebSocketClient(uri,new Draft_17()) {
				@Override
				public void onOpen(ServerHandshake handshake) {
					// Callbacks run on the client's own thread; ws is taken here so the heartbeat
					// can test isOpen.
					ws = wsc.getConnection();
					// A timer that resetChat cancelled, or a task already scheduled, can't be scheduled again.
					timer.cancel();
					timer = new Timer();
					// The first beat comes 3000 ms after open, then one every 3000 ms, each
					// delegating to timerTask.run.
					timer.schedule(new TimerTask() { public void run() { timerTask.run(); } },CHAT_REFRESH_TIME,CHAT_REFRESH_TIME);
				}

				@Override
				public void onMessage(String msg) {}

				@Override
				public void onMessage(ByteBuffer bytes) {
					// Decoded text goes to this package's receivers on the com.garralio.chat
					// action; the badge is shown on the UI thread unless tab 3 is current.
					String msg = Util.getString(bytes);
					Intent intent = new Intent("com.garralio.chat");
					intent.setPackage(getPackageName());
					intent.putExtra("msg", msg);
					sendBroadcast(intent);
					if(tabIndex!=3){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								
								iv_xinxi_point.setVisibility(View.VISIBLE);
							}
						});
					}
					System.out.println("【收到消息】" + msg);
				}

				@Override
				public void onError(Exception e) {
					e.printStackTrace();
				}

				@Override
				public void onClose(int code, String reason, boolean remote) {
				
				}
			};
			try {
				// Returns once the connect has started; onOpen, onMessage and onError follow on
				// the client thread.
				wsc.connect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void resetChat(){
		// With an open socket, closes both the connection and the client, clears the statics and
		// cancels the heartbeat so that conn starts clean; any exception is printed and swallowed.
		try{
			if(ws!=null&&ws.isOpen()){
				ws.close();
				wsc.close();
				ws = null;
				wsc = null;
				timer.cancel();
			}else if(wsc!=null){
				// A client that failed or is still connecting is closed too, so its socket and thread end.
				wsc.getConnection().closeConnection(CloseFrame.NORMAL, "");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private ChatReceiver chat_xinxi;
	private BroadcastReceiver loginReceiver;
	private void receiverXinxiBroadcast(){
		
		// A "2" message on com.garralio.gamse_xinxi hides the unread badge; other messages are
		// ignored.
		chat_xinxi = new ChatReceiver(new ChatCallback() {
			@Override
			public void onGetMsg(String msg) {
				if("2".equals(msg)){
					iv_xinxi_point.setVisibility(View.GONE);
				}
			}
		});
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.garralio.gamse_xinxi");
		registerReceiver(chat_xinxi, intentFilter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes both receivers that onCreate registered.
		unregisterReceiver(chat_xinxi);
		unregisterReceiver(loginReceiver);
	}

	public void showTab() {
		// Unchecking geren and checking shequ fires the group listener, which shows tab 2 with the
		// title bar hidden.
		geren.setChecked(false);
		shequ.setChecked(true);
	}
	
}
