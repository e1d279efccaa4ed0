/*
 * Shows the logged-in user's announcements as a list of images and routes a tap on each one.
 * initData posts the userid and app version code to getAllAnnouncement, parses the reply with Gson
 * into BulletinDetail_Bean, collects each entry's image into imageData for
 * HistoryBulletin_Adapter, and then installs a click listener over the same entry list, so list
 * positions match entries. Depending on flags in the entry, a tap opens the invitation dialog, the
 * sign-in dialog or BulletinDetailActivity. loadingDialog is shared by the announcement and
 * invitation requests.
 */
package com.garralio.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.garralio.R;
import com.garralio.adapter.HistoryBulletin_Adapter;
import com.garralio.bean.BulletinDetail_Bean;
import com.garralio.dialog.InvitationDialog;
import com.garralio.dialog.LoadingDialog;
import com.garralio.dialog.SignInDialog;
import com.garralio.tools.Util;
import com.garralio.until.PalyUrl;
import com.garralio.until.ShareUserinfo;
import com.garralio.until.tibarHerght;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HistoryBulletin_Activity extends FragmentActivity implements View.OnClickListener {

	private LinearLayout history_bulletin_tibar;

	private ImageButton ib_history_bulletin_fanhui;

	private ListView lv_history_bulletin;
	
	/**
	 * Runs parallel to the entry list: index i here is the image of entry i, which the click
	 * listener relies on.
	 */
	private ArrayList<String> imageData = new ArrayList<String>();

	private LoadingDialog loadingDialog;

	/**
	 * 系统状态栏
	 */
	@SuppressLint("NewApi")
	private void initSystemBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			tibarHerght.setTranslucentStatus(this, true);
			history_bulletin_tibar.setPadding(0, tibarHerght.getStatusBarHeight(this), 0, 0);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.popcolor);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_history_bulletin);
		history_bulletin_tibar = (LinearLayout) findViewById(R.id.history_bulletin_tibar);
		ib_history_bulletin_fanhui = (ImageButton) findViewById(R.id.ib_history_bulletin_fanhui);

		lv_history_bulletin = (ListView) findViewById(R.id.lv_history_bulletin);
		// Created before initData, which shows it straight away.
		loadingDialog = new LoadingDialog(HistoryBulletin_Activity.this);
		initData();
		ib_history_bulletin_fanhui.setOnClickListener(this);
		// Needs history_bulletin_tibar, so it runs after the views are found.
		initSystemBar();
	}

	/**
	 * 接收后台公告数据
	 */
	private void initData() {
		String userid = ShareUserinfo.getUserid(HistoryBulletin_Activity.this);
		// With no stored userid nothing is requested, and the list stays empty with no message.
		if (!Util.empty(userid)) {
			HashMap<String, String> map = new HashMap<>();
			map.put("userid", userid);
			map.put("versionCode", String.valueOf(Util.getVersionCode(this)));
			loadingDialog.show("加载中...", true, null);
			Util.sendRequest(HistoryBulletin_Activity.this, Request.Method.POST,PalyUrl.getUrl()+"/index.php?r=APPApi/getAllAnnouncement", map,
					new Util.AsyncListener() {

						@Override
						public void onException(Object exceptionInfo) {
							loadingDialog.dismiss();
							Util.showToast(HistoryBulletin_Activity.this, "请求数据失败", Toast.LENGTH_LONG);
						}

						@Override
						public void onComplete(JSONObject jsonObject) {
							try {
								Gson gson = new Gson();
								final BulletinDetail_Bean bulletinDetail_Bean = gson.fromJson(jsonObject.toString(),
										BulletinDetail_Bean.class);
								String errcode = bulletinDetail_Bean.errcode;
								ArrayList<BulletinDetail_Bean.BulletinDetailData> bulletinDataAll = bulletinDetail_Bean.errmsg;
								// Only errcode "0" fills the list; any other code just dismisses
								// the dialog and shows nothing.
								if ("0".equals(errcode)) {
									for (int i = 0; i < bulletinDataAll.size(); i++) {
										imageData.add(bulletinDataAll.get(i).image);
									}
									lv_history_bulletin.setAdapter(new HistoryBulletin_Adapter(HistoryBulletin_Activity.this,imageData));
									setBulletinData(bulletinDataAll);
								}
								loadingDialog.dismiss();
							} catch (Exception e) {
								// Any exception while parsing or setting up the list dismisses the
								// dialog and shows a parse-failure toast.
								e.printStackTrace();
								loadingDialog.dismiss();
								Util.showToast(HistoryBulletin_Activity.this, "解析数据失败", Toast.LENGTH_LONG);
							}
						}
					});

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_history_bulletin_fanhui:
			finish();
			overridePendingTransition(R.anim.stop_x, R.anim.out_to_right);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes the activity; the extra finish and the override
		// apply the slide-out animation.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.stop_x, R.anim.out_to_right);
	}
	
	
	/**
	 * 设置列表点击事件
	 * @param bulletinDataAll
	 */
	private void setBulletinData(final ArrayList<BulletinDetail_Bean.BulletinDetailData> bulletinDataAll) {
		
		lv_history_bulletin.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Flags are checked in order: is_banner "-1" wins over is_qiandao "1", so an entry
				// carrying both opens the invitation dialog.
				if ("-1".equals(bulletinDataAll.get(position).is_banner)) {
					loadingDialog.show("加载中...", true, null);
					getInvitationData();
				} else if ("1".equals(bulletinDataAll.get(position).is_qiandao)) {
					SignInDialog signInDialog = new SignInDialog(HistoryBulletin_Activity.this);
					signInDialog.show(getSupportFragmentManager(), null);
				} else {
					// Fields of the tapped entry travel as extras, plus a fixed type label.
					Intent intent = new Intent(HistoryBulletin_Activity.this, BulletinDetailActivity.class);
					intent.putExtra("appnotice", bulletinDataAll.get(position).appnotice);
					intent.putExtra("game_name", bulletinDataAll.get(position).game_name);
					intent.putExtra("jump_address", bulletinDataAll.get(position).jump_address);
					intent.putExtra("horizontal", bulletinDataAll.get(position).horizontal);
					intent.putExtra("is_valid", bulletinDataAll.get(position).is_valid);
					intent.putExtra("is_jump", bulletinDataAll.get(position).is_jump);
					intent.putExtra("wang_desc", bulletinDataAll.get(position).wang_desc);
					intent.putExtra("type", "活动游戏");
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};
	
	
	/**
	 * 邀请好友数据
	 */
	private void getInvitationData() {
		String userid = ShareUserinfo.getUserid(this);
		if (Util.empty(userid)) {// 如果用户没有登录，隐藏loadingDialog,并提示用户请登录
			loadingDialog.hide();
			Util.showToast(this, "请先登录", Toast.LENGTH_LONG);
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", userid);
			// The invitation request carries only the userid, unlike the announcement request,
			// which also sends the version code.
			Util.sendRequest(this, Request.Method.POST, PalyUrl.getUrl() + "/index.php?r=APPApi/invitation_list", map, new Util.AsyncListener() {

				@Override
				public void onException(Object exceptionInfo) {
					loadingDialog.hide();
					Util.showToast(HistoryBulletin_Activity.this, "数据请求失败", Toast.LENGTH_LONG);
				}

				@Override
				public void onComplete(JSONObject jsonObject) {
					// The reply is handed to InvitationDialog unparsed, with no errcode check
					// here.
					loadingDialog.hide();
					InvitationDialog invitationDialog = new InvitationDialog(HistoryBulletin_Activity.this, jsonObject, new InvitationDialog.CallBack() {

						// Clicks inside the invitation dialog are ignored whatever their click
						// type.
						@Override
						public void onClick(int clickType) {
						}
					});
					invitationDialog.show();
				}
			});
		}
	}
}
