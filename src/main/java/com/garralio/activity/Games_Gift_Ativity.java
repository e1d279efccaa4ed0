/*
 * Shows the gift packs for one game. onCreate reads the user id, game id and game name from the
 * launching Intent, sets the title and status bar, then getData fetches the gift list over HTTP.
 * The success callback parses the JSON answer into GamesGift_Data rows, appends them to datalist
 * and hands that list to showlist. A non-zero errcode goes to ErrorCode.ErrorShow, and a network
 * failure shows a toast. The back button and the back key both finish the screen with the same
 * slide-out animation.
 */
package com.garralio.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.garralio.R;
import com.garralio.data.GamesGift_Data;
import com.garralio.tools.GamesGift_Adapter;
import com.garralio.tools.Util;
import com.garralio.until.AsyncHttpClientProxy;
import com.garralio.until.AsyncHttpClientProxy.iAsyncHttpClientProxyListener;
import com.garralio.until.ErrorCode;
import com.garralio.until.PalyUrl;
import com.garralio.until.tibarHerght;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Games_Gift_Ativity extends Activity implements OnClickListener {
	private LinearLayout games_gift_title;
	private ImageView game_gift_fanhui;
	private ListView games_gift_list;
	private TextView giftDesc, titleView;
	private GamesGift_Adapter adapter;
	/**
	 * Holds the rows appended by a successful response; showlist passes this list to the adapter.
	 */
	private ArrayList<GamesGift_Data> datalist = new ArrayList<GamesGift_Data>();
	private String userid, gameid, gamename;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.games_gift);
		games_gift_title = (LinearLayout) this
				.findViewById(R.id.games_gift_title);
		game_gift_fanhui = (ImageView) this.findViewById(R.id.game_gift_fanhui);
		giftDesc = (TextView) this.findViewById(R.id.giftDesc);
		titleView = (TextView) this.findViewById(R.id.title);
		game_gift_fanhui.setOnClickListener(this);
		initSystemBar();
		Intent intent = getIntent();
		userid = intent.getStringExtra("userid");
		gameid = intent.getStringExtra("gameid");
		gamename = intent.getStringExtra("gamename");
		// Without a game name the title keeps its layout text; otherwise a fixed suffix is
		// appended to the name.
		if (!Util.empty(gamename)) {
			titleView.setText(gamename + "游戏礼包");
		}
		// Emptied before the single load in onCreate, so the list holds only this response's rows.
		datalist.clear();
		getData();
	}

	/**
	 * The parameter shadows the field, and the ListView is looked up on each call. The first call
	 * creates GamesGift_Adapter and attaches it; later calls pass the list to onDateChange instead
	 * of building a new adapter.
	 */
	private void showlist(ArrayList<GamesGift_Data> datalist) {
		games_gift_list = (ListView) this.findViewById(R.id.games_gift_list);

		if (adapter == null) {
			adapter = new GamesGift_Adapter(this, datalist);
			games_gift_list.setAdapter(adapter);
		}
		else {
			adapter.onDateChange(datalist);
		}
	}

	@TargetApi(19)
	private void initSystemBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			tibarHerght.setTranslucentStatus(this, true);
			// On KitKat and later the status bar is translucent and overlays the layout. A top
			// padding of the status bar's height keeps the title row below it.
			games_gift_title.setPadding(0, tibarHerght.getStatusBarHeight(this), 0, 0);

		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.popcolor);
	}

	private void getData() {
		String url = PalyUrl.getUrl() + "index.php?r=APPApi/gameGiftList"
				+ "&userid=" + userid + "&gameid=" + gameid;
		System.out.println("ssssssssssssssssssssss:" + url);
		// With an empty userid no request is sent, so the list stays empty and no message is
		// shown.
		if (!Util.empty(userid)) {
			AsyncHttpClientProxy.getJson(this, url,
					new iAsyncHttpClientProxyListener() {

						@Override
						public void successHandler(
								JSONObject resultJsonObject) {
							try {
								System.out.println("【礼包】"
										+ resultJsonObject.toString());
								// errcode is read as a JSON string. "0" means success; any other
								// value is passed to ErrorCode.ErrorShow.
								String code = (String) resultJsonObject
										.get("errcode");
								if (code.equals("0")) {

									// giftList and gamesInfo are read as strings and parsed again
									// into a JSON array and a JSON object.
									String resultActivityList = resultJsonObject
											.getString("giftList");
									JSONArray jsonActivityList = new JSONArray(
											resultActivityList);
									String giftDesc_a = (String) resultJsonObject
											.get("giftDesc");
									String gamesInfo = resultJsonObject
											.getString("gamesInfo");
									JSONObject gamesInfo_a = new JSONObject(
											gamesInfo);

									giftDesc.setText(giftDesc_a);
									// Each row gets the game's name, url, horizontal value and
									// code from gamesInfo, plus its own server, name, description,
									// received flag and id. For example, a giftList of three
									// entries adds three rows that share one game's fields.
									for (int i = 0; i < jsonActivityList
											.length(); i++) {
										JSONObject jsonyList = (JSONObject) jsonActivityList
												.get(i);
										GamesGift_Data data = new GamesGift_Data();
										data.setGamegift_gamename(gamesInfo_a
												.get("name").toString());
										data.setGamegift_gameurl(gamesInfo_a
												.get("url").toString());
										data.setHorizontal(gamesInfo_a.get(
												"horizontal").toString());
										data.setCode(gamesInfo_a.get("code")
												.toString());
										data.setClient(jsonyList
												.get("game_server").toString());
										data.setGamegift_name(jsonyList
												.get("goods_cates_name")
												.toString());
										data.setGamegift_msg(jsonyList
												.get("goods_desc").toString());
										data.setIs_get(jsonyList.get(
												"is_receive").toString());
										data.setGift_id(jsonyList.get("id")
												.toString());
										datalist.add(data);

									}
									showlist(datalist);

								}
								else {
									ErrorCode.ErrorShow(code,
											Games_Gift_Ativity.this);
								}
							} catch (JSONException e) {

								// A missing key or a wrong type stops parsing here. Rows added
								// before the failure stay in datalist, but showlist is not called.
								e.printStackTrace();
							}

						}

						@Override
						public void failureHandleer(VolleyError error) {
							Util.showToast(Games_Gift_Ativity.this, "请求数据失败", Toast.LENGTH_LONG);
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.game_gift_fanhui:
			// The button exit uses the same animation pair as the back key.
			Games_Gift_Ativity.this.finish();
			overridePendingTransition(R.anim.stop_x, R.anim.out_to_right);
			break;
		default:
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key finishes here with the slide-out animation before the default key
			// handling runs.
			Games_Gift_Ativity.this.finish();
			overridePendingTransition(R.anim.stop_x, R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
