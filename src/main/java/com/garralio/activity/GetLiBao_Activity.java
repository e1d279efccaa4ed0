/*
 * Shows the details of one gift pack. onCreate takes the pack id and received flag from the Intent
 * and the user id from ShareUserinfo, then initData posts them to the server, and Gson maps the
 * answer into GetLiBao_Bean. On errcode "0" the callback builds the two tab fragments: details
 * from goods_desc and gift_desc, and related packs from correlation. It then attaches the tab and
 * redeem listeners, fills the header and up to four recommended packs through setData, and shows
 * the details tab. Tapping a recommendation reopens this activity for that pack and finishes the
 * current one. The redeem text opens GamesActivity with the game's fields.
 */
package com.garralio.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.garralio.R;
import com.garralio.bean.GetLiBao_Bean;
import com.garralio.bean.GetLiBao_Bean.CorrelationData;
import com.garralio.bean.GetLiBao_Bean.Game_data;
import com.garralio.bean.GetLiBao_Bean.RecommendData;
import com.garralio.fragment.Fragment_GiftCorrelation;
import com.garralio.fragment.Fragment_GiftDetails;
import com.garralio.tools.Util;
import com.garralio.until.PalyUrl;
import com.garralio.until.ShareUserinfo;
import com.garralio.until.tibarHerght;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLiBao_Activity extends FragmentActivity implements OnClickListener {
	private ImageView iv_getlibao_icon, l1_img, l2_img, l3_img, l4_img;
	private ImageButton ib_libao_fanhui;
	private TextView tv_getlibao_name, tv_getlibao_duihuanma, tv_libao_xianqin, tv_getlibao_quanfu, tv_xianguan,
			tv_getlibao_duihuan, l1_name, l2_name, l3_name, l4_name;
	/**
	 * is_get and mLiBaoID come from the Intent and are sent back to the server unchanged.
	 */
	private String userid, is_get, mLiBaoID;
	private LinearLayout l1Layout, l2Layout, l3Layout, l4Layout;
	private GetLiBao_Bean mGetLiBao_Bean;
	private Game_data game_data;
	/**
	 * Recommended packs from the response. Only the first four get a slot, and onClick reads them
	 * by slot index.
	 */
	private ArrayList<RecommendData> recommendList;
	private FragmentManager fragmentManage;
	/**
	 * Every fragment placed in fl_getlibao, so setTab can hide all of them before it shows one.
	 */
	private List<Fragment> fragmentList;
	private Fragment_GiftDetails mFragment_GiftDetails;
	private Fragment_GiftCorrelation mGiftCorrelation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.getlibao_activity);
		Intent intent = getIntent();
		is_get = intent.getStringExtra("is_get");
		mLiBaoID = intent.getStringExtra("mLiBaoID");
		userid = ShareUserinfo.getUserid(this);
		fragmentList = new ArrayList<Fragment>();
		fragmentManage = getSupportFragmentManager();
		// Tabs that the system restored after a re-creation are listed too, so setTab hides them
		// under the ones the gift answer makes anew.
		if (fragmentManage.getFragments() != null) {
			fragmentList.addAll(fragmentManage.getFragments());
		}
		initSystemBar();
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		iv_getlibao_icon = (ImageView) findViewById(R.id.iv_getlibao_icon);
		ib_libao_fanhui = (ImageButton) findViewById(R.id.ib_libao_fanhui);
		l1_img = (ImageView) findViewById(R.id.l1_img);
		l2_img = (ImageView) findViewById(R.id.l2_img);
		l3_img = (ImageView) findViewById(R.id.l3_img);
		l4_img = (ImageView) findViewById(R.id.l4_img);
		tv_getlibao_name = (TextView) findViewById(R.id.tv_getlibao_name);
		tv_getlibao_duihuanma = (TextView) findViewById(R.id.tv_getlibao_duihuanma);
		tv_getlibao_duihuan = (TextView) findViewById(R.id.tv_getlibao_duihuan);
		tv_libao_xianqin = (TextView) findViewById(R.id.tv_libao_xianqin);
		tv_xianguan = (TextView) findViewById(R.id.tv_xianguan);
		tv_getlibao_quanfu = (TextView) findViewById(R.id.tv_getlibao_quanfu);
		l1_name = (TextView) findViewById(R.id.l1_name);
		l2_name = (TextView) findViewById(R.id.l2_name);
		l3_name = (TextView) findViewById(R.id.l3_name);
		l4_name = (TextView) findViewById(R.id.l4_name);
		l1Layout = (LinearLayout) findViewById(R.id.l1Layout);
		l2Layout = (LinearLayout) findViewById(R.id.l2Layout);
		l3Layout = (LinearLayout) findViewById(R.id.l3Layout);
		l4Layout = (LinearLayout) findViewById(R.id.l4Layout);
	}

	private void initData() {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("userid", userid);
		hashMap.put("giftid", mLiBaoID);
		hashMap.put("is_get", is_get);
		// The request carries the user id, gift id and received flag as POST parameters.
		Util.sendRequest(GetLiBao_Activity.this, Request.Method.POST, PalyUrl.getUrl() + "/index.php?r=APPApi/newgameGiftList",
				hashMap, new Util.AsyncListener() {
					@Override
					public void onComplete(JSONObject jsonObject) {
						Gson gson = new Gson();
						// Gson fills the bean from the whole response; fields absent from the JSON
						// stay null.
						mGetLiBao_Bean = gson.fromJson(jsonObject.toString(), GetLiBao_Bean.class);
						String errcode = mGetLiBao_Bean.errcode;
						// Because the literal is compared first, a null errcode falls to the error
						// branch rather than throwing.
						if ("0".equals(errcode)) {
							ArrayList<CorrelationData> correlation = mGetLiBao_Bean.correlation;
							mGiftCorrelation = new Fragment_GiftCorrelation(correlation);

							ArrayList<String> arrayList = new ArrayList<String>();
							arrayList.add(mGetLiBao_Bean.goods_desc);
							arrayList.add(mGetLiBao_Bean.gift_desc);
							mFragment_GiftDetails = new Fragment_GiftDetails(arrayList);
							recommendList = mGetLiBao_Bean.recommend;
							game_data = mGetLiBao_Bean.game_data;

							// The redeem and tab listeners are attached only here, after game_data and
							// both tab fragments are set, so a tap can never reach them before the data exists.
							tv_getlibao_duihuan.setOnClickListener(GetLiBao_Activity.this);
							tv_xianguan.setOnClickListener(GetLiBao_Activity.this);
							tv_libao_xianqin.setOnClickListener(GetLiBao_Activity.this);

							setData();
							setTab(0);
						} else {
							try {
								// On failure the server's errmsg is shown; if that key is missing,
								// the JSONException is only logged.
								Toast.makeText(GetLiBao_Activity.this, (String) jsonObject.get("errmsg"), Toast.LENGTH_LONG).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onException(Object exceptionInfo) {
						Toast.makeText(GetLiBao_Activity.this, "请求数据失败", Toast.LENGTH_LONG).show();
					}
				});
	}

	private void initEvent() {
		// Back and the four recommendation slots are wired at creation, before the server answers.
		ib_libao_fanhui.setOnClickListener(this);
		l1Layout.setOnClickListener(this);
		l2Layout.setOnClickListener(this);
		l3Layout.setOnClickListener(this);
		l4Layout.setOnClickListener(this);
	}

	private void setData() {
		iv_getlibao_icon.setImageURI(Util.getUri(mGetLiBao_Bean.logo));
		tv_getlibao_name.setText(mGetLiBao_Bean.name);
		tv_getlibao_quanfu.setText(mGetLiBao_Bean.game_server);
		// An empty gify_no shows a fixed placeholder. Otherwise the code is appended to the
		// label's current text, so a layout label followed by "ABC123" shows both parts.
		if ("".equals(mGetLiBao_Bean.gify_no)) {
			tv_getlibao_duihuanma.setText("暂无兑换码");
		} else {
			tv_getlibao_duihuanma.setText(tv_getlibao_duihuanma.getText().toString() + mGetLiBao_Bean.gify_no);
		}
		// The index picks a fixed slot: entry 0 fills l1 and entry 3 fills l4. Entries from index
		// 4 on match no case and are skipped. With two recommendations, only l1 and l2 are made
		// visible.
		for (int i = 0; i < recommendList.size(); i++) {
			RecommendData recommendData = recommendList.get(i);
			switch (i) {
			case 0:
				l1Layout.setVisibility(View.VISIBLE);
				l1_img.setImageURI(Util.getUri(recommendData.logo));
				l1_name.setText(recommendData.name);
				break;
			case 1:
				l2Layout.setVisibility(View.VISIBLE);
				l2_img.setImageURI(Util.getUri(recommendData.logo));
				l2_name.setText(recommendData.name);
				break;
			case 2:
				l3Layout.setVisibility(View.VISIBLE);
				l3_img.setImageURI(Util.getUri(recommendData.logo));
				l3_name.setText(recommendData.name);
				break;
			case 3:
				l4Layout.setVisibility(View.VISIBLE);
				l4_img.setImageURI(Util.getUri(recommendData.logo));
				l4_name.setText(recommendData.name);
				break;
			}
		}
	}

	@SuppressLint("NewApi")
	private void initSystemBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			tibarHerght.setTranslucentStatus(this, true);
			// Like the other screens, this pads the top by the status bar's height, to clear the
			// translucent status bar.
			findViewById(R.id.ll_libao_tibar).setPadding(0, tibarHerght.getStatusBarHeight(this), 0, 0);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.popcolor);
	}

	/**
	 * Hides every listed fragment, then shows the chosen one, adding it to fl_getlibao and to
	 * fragmentList on first use. Index 0 is details and 1 is related packs; any other value only
	 * hides. All changes go into one commit.
	 */
	private void setTab(int index) {
		FragmentTransaction ft = fragmentManage.beginTransaction();
		for (int i = 0; i < fragmentList.size(); i++) {
			ft.hide(fragmentList.get(i));
		}
		switch (index) {
		case 0:
			// isAdded tells whether an earlier setTab call already attached this instance, so it
			// is shown instead of being added twice.
			if (mFragment_GiftDetails.isAdded()) {
				ft.show(mFragment_GiftDetails);
			} else {
				ft.add(R.id.fl_getlibao, mFragment_GiftDetails);
				fragmentList.add(mFragment_GiftDetails);
			}
			break;
		case 1:
			if (mGiftCorrelation.isAdded()) {
				ft.show(mGiftCorrelation);
			} else {
				ft.add(R.id.fl_getlibao, mGiftCorrelation);
				fragmentList.add(mGiftCorrelation);
			}
			break;
		}
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		// Built on every click but used only by the recommendation cases.
		Intent mGetLiBao_Activity = new Intent(this, GetLiBao_Activity.class);
		switch (v.getId()) {
		case R.id.ib_libao_fanhui:
			finish();
			break;
		case R.id.tv_libao_xianqin:
			// The tapped tab turns #da4453 and the other turns black, then setTab switches the
			// content.
			tv_libao_xianqin.setTextColor(Color.parseColor("#da4453"));
			tv_xianguan.setTextColor(Color.parseColor("#000000"));
			setTab(0);
			break;
		case R.id.tv_xianguan:
			tv_libao_xianqin.setTextColor(Color.parseColor("#000000"));
			tv_xianguan.setTextColor(Color.parseColor("#da4453"));
			setTab(1);
			break;
		case R.id.l1Layout:
			// This activity reopens with the recommended pack's id and flag, and finishing the
			// current one swaps packs without stacking screens.
			mGetLiBao_Activity.putExtra("is_get", recommendList.get(0).is_get);
			mGetLiBao_Activity.putExtra("mLiBaoID", recommendList.get(0).id);
			startActivity(mGetLiBao_Activity);
			finish();
			break;
		case R.id.l2Layout:
			mGetLiBao_Activity.putExtra("is_get", recommendList.get(1).is_get);
			mGetLiBao_Activity.putExtra("mLiBaoID", recommendList.get(1).id);
			startActivity(mGetLiBao_Activity);
			finish();
			break;
		case R.id.l3Layout:
			mGetLiBao_Activity.putExtra("is_get", recommendList.get(2).is_get);
			mGetLiBao_Activity.putExtra("mLiBaoID", recommendList.get(2).id);
			startActivity(mGetLiBao_Activity);
			finish();
			break;
		case R.id.l4Layout:
			mGetLiBao_Activity.putExtra("is_get", recommendList.get(3).is_get);
			mGetLiBao_Activity.putExtra("mLiBaoID", recommendList.get(3).id);
			startActivity(mGetLiBao_Activity);
			finish();
			break;
		case R.id.tv_getlibao_duihuan:
			// The game's url, name, horizontal value and code from the response start the game
			// screen, and this screen closes.
			Intent mGamesActivity = new Intent(this, GamesActivity.class);
			mGamesActivity.putExtra("games_url", game_data.url);
			mGamesActivity.putExtra("game_name", game_data.name);
			mGamesActivity.putExtra("horizontal", game_data.horizontal);
			mGamesActivity.putExtra("code", game_data.code);
			startActivity(mGamesActivity);
			finish();
			break;
		}
	}
}
