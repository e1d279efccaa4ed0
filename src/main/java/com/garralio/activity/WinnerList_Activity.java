/*
 * Shows the winner list for one activity, whose id arrives as the "activ_id" intent extra.
 * onCreate binds the views, installs the row and back handlers, tints the status bar and then
 * calls getData, which requests the awarded list over HTTP. The success callback fills the shared
 * winner_data list, writes the description text and hands the list to showListView, which creates
 * the adapter once and afterwards only passes new data to it. Tapping a row opens that winner's
 * player detail, but only for a logged-in user, and Back by button or key closes the screen with a
 * slide-out animation.
 */
package com.garralio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.garralio.R;
import com.garralio.data.Winner_Data;
import com.garralio.tools.Util;
import com.garralio.tools.Winner_Adapter;
import com.garralio.until.AsyncHttpClientProxy;
import com.garralio.until.ErrorCode;
import com.garralio.until.PalyUrl;
import com.garralio.until.ShareUserinfo;
import com.garralio.until.tibarHerght;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抽奖详情
 *
 */
public class WinnerList_Activity extends Activity implements View.OnClickListener {
	private ImageView winner_fanhui;
	private TextView  winner_derc;
	private ListView list;
	private Winner_Adapter win_adapter;
	private LinearLayout winner_title;
	/**
	 * Backing list for both the adapter and the row click handler; a row position indexes straight
	 * into it, so rows and entries must stay in the same order.
	 */
	private ArrayList<Winner_Data> winner_data = new ArrayList<Winner_Data>();
	private String activ_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.winnerlist);

		winner_title = (LinearLayout) findViewById(R.id.winner_list_title);
		winner_fanhui = (ImageView) findViewById(R.id.winner_list_fanhui);
		winner_derc = (TextView) findViewById(R.id.winner_list_derc);

		list = (ListView)findViewById(R.id.winner_list);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				if (Util.empty(ShareUserinfo.getUserid(WinnerList_Activity.this))) {
					Util.showToast(WinnerList_Activity.this, "请先登录",
							Toast.LENGTH_LONG);
				} else {
					// The position maps onto winner_data because showListView handed this same
					// list to the adapter.
					String id = winner_data.get(position).getId();
					Intent intent = new Intent(WinnerList_Activity.this,PlayerDetailActivity.class);
					intent.putExtra("id", id);
					startActivity(intent);
				}
			}
		});
		// 初始化系统状态栏
		initSystemBar();
		winner_fanhui.setOnClickListener(this);
		// Read before getData, which builds its request from this id.
		activ_id = this.getIntent().getStringExtra("activ_id");
		// getData only appends to winner_data, so the list is emptied before the first request.
		winner_data.clear();
		getData();
	}

	/**
	 * Called after the views are found because it pads winner_title.
	 */
	private void initSystemBar() {
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			tibarHerght.setTranslucentStatus(WinnerList_Activity.this, true);
			// From API 19 the status bar is translucent and the content is drawn under it, so the
			// title bar is pushed down by the status bar's height.
			winner_title.setPadding(0, tibarHerght.getStatusBarHeight(WinnerList_Activity.this), 0, 0);
		}
		// The tint is applied on every API level; below 19 only the translucent flag and the title
		// padding are skipped.
		SystemBarTintManager tintManager = new SystemBarTintManager(
				WinnerList_Activity.this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.popcolor);
	}

	/**
	 * 刷新获奖名单列表
	 */
	private void showListView(ArrayList<Winner_Data> activityList) {
		// The first call creates and attaches the adapter; later calls pass the new list to the
		// existing adapter instead of replacing it.
		if (win_adapter == null) {
			win_adapter = new Winner_Adapter(WinnerList_Activity.this, activityList);
			list.setAdapter(win_adapter);
		} else {
			win_adapter.onDateChange(activityList);
		}
	}
	
	
	/**
	 * 获取获奖数据
	 */
	public void getData() {
		String url = PalyUrl.getUrl() + "index.php?r=APPApi/awardedList" + "&activity_id=" + activ_id;
		// A request is sent only when activ_id is non-null and non-empty; otherwise no request is
		// made and the list stays empty.
		if (activ_id != null && !activ_id.equals("")) {
			AsyncHttpClientProxy.getJson(this, url,	new AsyncHttpClientProxy.iAsyncHttpClientProxyListener() {
				@Override
				public void successHandler(JSONObject resultJsonObject) {
					try {
						//取出是否出错 获取errcode的值，按错误码显示错误信息
						String code = (String) resultJsonObject.get("errcode");

						// errcode is compared as the string "0"; any other code goes to
						// ErrorCode.ErrorShow and the list is left unchanged.
						if (code.equals("0")) {
							//获取获奖名单列表数据
							String resultActivityList = resultJsonObject.getString("activityAwardedList");
							// The list is read as a string and parsed again; org.json's getString
							// returns the array's JSON text, so this works whether the server
							// sends an array or a JSON string.
							JSONArray jsonActivityList =  new JSONArray(resultActivityList);
							String desc = (String) resultJsonObject.get("desc");
							System.out.println("取道的获奖名单数据："+resultJsonObject.toString());
							System.out.println("获奖名单内容："+desc);
							winner_derc.setText(desc);
							for (int i = 0; i < jsonActivityList.length(); i++) {
								// Each element must be an object with userid, headimg, nickname,
								// number and awarded; a missing key throws JSONException, so
								// entries added before it stay in winner_data but showListView is
								// not reached.
								JSONObject jsonyList = (JSONObject) jsonActivityList.get(i);
								Winner_Data data = new Winner_Data();
								data.setId(jsonyList.getString("userid"));
								data.setHeadimg(jsonyList.get("headimg").toString());
								data.setNickname(jsonyList.get("nickname").toString());
								data.setNumber(jsonyList.get("number").toString());
								data.setAwarded(jsonyList.get("awarded").toString());
								winner_data.add(data);
							}
							showListView(winner_data);

						} else {
							ErrorCode.ErrorShow(code, WinnerList_Activity.this);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void failureHandleer(VolleyError error) {
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.winner_list_fanhui:
			finish();
			overridePendingTransition(R.anim.stop_x, R.anim.out_to_right);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case android.view.KeyEvent.KEYCODE_BACK:
			// Back finishes with the same animation as the back button; other keys go only to the
			// default handling.
			finish();
			this.overridePendingTransition(R.anim.stop_x,R.anim.out_to_right);
			break;
		}
		return super.onKeyDown(keyCode, event);

	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Umeng session tracking, paired with MobclickAgent.onPause below.
	    MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	
}
