/*
 * Splash screen that decides where the app starts. It reads the UMENG_CHANNEL manifest value, and
 * for the "play68" channel with a stored user id it reports each new version name to the server
 * once. On the first launch it scans its own APK for a META-INF entry starting "68game_", which
 * carries a game id and may carry an account and password. It then logs in when both are given,
 * fetches that game's info and opens GamesActivity, falling back to openApp on failure. Otherwise
 * a one-second timer calls openApp, which loads server settings into PalyUrl and then opens
 * registration or the main screen.
 */
package com.garralio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.garralio.R;
import com.garralio.tools.Util;
import com.garralio.until.HttpCookie;
import com.garralio.until.MyApplication;
import com.garralio.until.PalyUrl;
import com.garralio.until.ShareUserinfo;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends Activity {
	private SharedPreferences spConfig;
	/**
	 * Set once a game entry is found in the APK. That path ends in getGameMsg, so the timer must
	 * not call openApp as well.
	 */
	private boolean isGame = false;
	/**
	 * Only channel starts as ""; userid starts null. channel stays "" if the manifest lookup
	 * throws, and "" matches neither "play68" nor "A001".
	 */
	private String userid,channel = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.launch_activity);
		spConfig = getSharedPreferences("config", Context.MODE_PRIVATE);
		// Holds the last version name the server accepted, or "" before any success.
		String downloadApkCount = spConfig.getString("downloadApkCount", "");
		ApplicationInfo info;
		try {
			info = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			channel = info.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		if ("play68".equals(channel)) {
			final String verName = Util.getVersionName(this);
			userid = ShareUserinfo.getUserid(LaunchActivity.this);
			if (!Util.empty(userid)) {
				// Example: stored "" does not contain "2.0", so the report is sent; after errcode
				// "0" the value "2.0" is stored and later launches of 2.0 skip it. A failed report
				// stores nothing, so it is retried on the next launch.
				if (!downloadApkCount.contains(verName)) {// 没有激活过的
					Map<String, String> map = new HashMap<>();
					map.put("userid", userid);
					map.put("version", verName);
					Util.sendRequest(this, Request.Method.POST, PalyUrl.getUrl()
							+ "index.php?r=APPApi/downloadApkCount", map,
							new Util.AsyncListener() {
								@Override
								public void onException(Object data) {
								}

								@Override
								public void onComplete(JSONObject jsonObject) {
									try {
										if ("0".equals(jsonObject
												.getString("errcode"))) {
											Editor et = spConfig.edit();
											et.putString("downloadApkCount",
													verName);
											et.commit();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
				}
			}
		}
		boolean isFirstEnter = spConfig.getBoolean("isFirstEnter", true);
		if (isFirstEnter) {
			ApplicationInfo appinfo = this.getApplicationInfo();
			String sourceDir = appinfo.sourceDir;
			ZipFile zipfile = null;
			try {
				// The flag is saved before the APK is opened, so the scan runs on the first launch
				// only, even when reading the APK fails.
				Editor et = spConfig.edit();
				et.putBoolean("isFirstEnter", false);
				et.commit();
				zipfile = new ZipFile(sourceDir);
				Enumeration<?> entries = zipfile.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = ((ZipEntry) entries.nextElement());
					String entryName = entry.getName();
					if (entryName.contains("META-INF/68game_")) {
						isGame = true;
						// Example: "META-INF/68game_12_0_0" splits into four parts, giving game id
						// "12" with account "0" and password "0". A name with only a game id
						// splits into two parts and goes straight to getGameMsg.
						String[] tmp = entryName.split("_");
						final String gameid=tmp[1];
						if(tmp.length>3){
							final String account = tmp[2];
							final String password = tmp[3];
							// A "0" in either slot means no credentials, so the login is skipped.
							if (!"0".equals(account) && !"0".equals(password)) {
								Map<String, String> map = new HashMap<>();
								map.put("username", account);
								map.put("password", password);
								Util.sendRequest(this, Request.Method.POST, PalyUrl.getUrl()+"/index.php?r=APPApi/login", map, new Util.AsyncListener() {
									
									@Override
									public void onException(Object data) {
										getGameMsg(gameid);
									}
									
									@Override
									public void onComplete(JSONObject jsonObject) {
										try {
											// On success the profile goes into the "userinfo"
											// preferences, with the username also stored as the
											// nickname, and cookies are fetched before the game
											// info is requested. Both cookie outcomes continue to
											// getGameMsg.
											if ("0".equals(jsonObject.getString("errcode"))) {
												String nickname = jsonObject.getString("username");
												String username = jsonObject.getString("username");
												String userid = jsonObject.getString("userid");
												String bd_phone = jsonObject.getString("isBind");
												SharedPreferences share = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
												Editor editor = share.edit();
												editor.putString("username", username);
												editor.putString("nickname", nickname);
												editor.putString("userid", userid);
												editor.putString("bd_phone", bd_phone);
												editor.commit();
												HttpCookie.getCookie(account, password, LaunchActivity.this,new HttpCookie.Callback() {	
													@Override
													public void onFinish() {
														getGameMsg(gameid);
													}
													
													@Override
													public void onException() {
														getGameMsg(gameid);
													}
												});
											}else{
												getGameMsg(gameid);
											}
										} catch (JSONException e) {
											e.printStackTrace();
											getGameMsg(gameid);
										}
									}
								});
							}else{
								getGameMsg(gameid);
							}
						}else{
							getGameMsg(gameid);
						}
						// Only the first matching entry is used.
						break;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				openApp();
				// The app is opened here, so the timer below must not open it again.
				return;
			} finally {
				// Runs on every exit from the try, including the early return, so the APK file is
				// always closed.
				if (zipfile != null) {
					try {
						zipfile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		if(!isGame){
			// Here onFinish fires about one second after start. The tick interval is longer than
			// the whole countdown and onTick is empty, so the timer only serves as a delay.
			new CountDownTimer(1000, 2000) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					openApp();
				}
			}.start();
		}
	}
	/**
	 * Looks up the game by id and opens GamesActivity with its name, URL, orientation flag and
	 * code as extras. A request failure, a non-zero errcode or a missing field falls back to
	 * openApp.
	 */
	private void getGameMsg(final String id){
		Map<String, String> map = new HashMap<>();
		map.put("gameid", id);
		Util.sendRequest(this, Request.Method.POST,
				PalyUrl.getUrl() +"index.php?r=APPApi/getGameInfo", map, new Util.AsyncListener() {
			@Override
			public void onException(Object data) {
				openApp();
			}

			@Override
			public void onComplete(JSONObject jsonObject) {
				try {
					if ("0".equals(jsonObject.getString("errcode"))) {
						String name = jsonObject.getString("name");
						String url = jsonObject.getString("url");
						String horizontal = jsonObject.getString("horizontal");
						String code = jsonObject.getString("code");
						Intent intent = new Intent(LaunchActivity.this,GamesActivity.class);
						intent.putExtra("game_name",name);
						intent.putExtra("games_url", url);
						intent.putExtra("horizontal", horizontal);
						intent.putExtra("code", code);
						LaunchActivity.this.startActivity(intent);
						// Finishing the splash keeps it out of the back stack behind the game.
						LaunchActivity.this.finish();
					} else {
						openApp();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					openApp();
				}
			}
		});
	}

	private void openApp() {
		// Sends a POST to PalyUrl.baseHostApi with no parameters. A response is handed to
		// PalyUrl.init before openApp2, so the server settings are in place before the next screen
		// starts. A failure only shows a toast and leaves the splash screen open.
		Util.sendRequest(this, Request.Method.POST, PalyUrl.baseHostApi, null, new Util.AsyncListener() {
			@Override
			public void onException(Object data) {
				Util.showToast(LaunchActivity.this, "获取服务器失败", Toast.LENGTH_LONG);
			}

			@Override
			public void onComplete(JSONObject jsonObject) {
				MyApplication app = (MyApplication) getApplication();
				PalyUrl.init(app, jsonObject);
				openApp2();
			}
		});
	}

	private void openApp2() {
		// Re-reads the user id instead of trusting the field, which is set only on the "play68"
		// path.
		userid = ShareUserinfo.getUserid(LaunchActivity.this);
		if (Util.empty(userid)) {
			Intent intent = new Intent(LaunchActivity.this, PhoneRegister_Activity.class);
			// The "A001" channel goes to MainActivity even without a user id.
			if ("A001".equals(channel)) {
				intent.setClass(LaunchActivity.this, MainActivity.class);
			}
			LaunchActivity.this.startActivity(intent);
			LaunchActivity.this.finish();
		} else {
			Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
			LaunchActivity.this.startActivity(intent);
			LaunchActivity.this.finish();
		}
		// Applied after finish so the splash leaves with the chosen animation.
		LaunchActivity.this.overridePendingTransition(R.anim.in_from_right,
				R.anim.stop_x);
	}

	

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking is paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
