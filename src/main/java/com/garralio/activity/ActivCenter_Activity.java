/*
 * Paged list of activities. getData fetches the first page, parses each item into an
 * ActivityEntity and shows the list in an XListView through Activ_Adapter. The static page field
 * holds the next page to request: each successful reply sets it to the server's page plus 1, and
 * onLoadMore keeps appending while page is at most countPage. Pull-to-refresh clears the list and
 * calls getData again, and the back key resets page to 1. Every request goes through
 * AsyncHttpClientProxy and reports back in callbacks, where errcode "0" means success.
 */
package com.garralio.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.garralio.R;
import com.garralio.data.ActivityEntity;
import com.garralio.tools.Activ_Adapter;
import com.garralio.tools.Tool;
import com.garralio.tools.Util;
import com.garralio.until.AsyncHttpClientProxy;
import com.garralio.until.ErrorCode;
import com.garralio.until.PalyUrl;
import com.garralio.until.tibarHerght;
import com.garralio.view.XListView;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的活动页面
 *
 */
public class ActivCenter_Activity extends Activity implements
		XListView.IXListViewListener, View.OnClickListener {
	/**
	 * One list is shared by the adapter and both loaders: the adapter is given this same object,
	 * and each load appends to it.
	 */
	ArrayList<ActivityEntity> activityList = new ArrayList<ActivityEntity>();
	/**
	 * Static, so the value outlives this activity and is shared by every instance; only the back
	 * key resets it.
	 */
	private static int page = 1;
	/**
	 * Replaced by the server's pageSize after each successful reply.
	 */
	private int pageSize = 5;
	/**
	 * Stays 0 until a reply arrives, so a load-more before then falls to the end-of-list branch.
	 */
	private int countPage;
	private XListView list;
	private Activ_Adapter adapter;
	private LinearLayout activ_tile;
	private ImageView activ_fanhui;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 	
		setContentView(R.layout.center_activ);
		activ_tile = (LinearLayout) findViewById(R.id.my_activ_title);
		activ_fanhui = (ImageView) findViewById(R.id.activ_fanhui);
		initSystemBar();
		activityList.clear();
		getData();
		activ_fanhui.setOnClickListener(this);
	}

	/******************
	 * 设置沉沉式状态栏需要的信息
	 */
	private void initSystemBar() {
		if (Build.VERSION.SDK_INT >= 19) {// android 4.4以上可以使用
			tibarHerght.setTranslucentStatus(this, true);
			activ_tile.setPadding(0, tibarHerght.getStatusBarHeight(this), 0, 0);
		}
		 /**********
        * 设置沉沉式状态栏需要的信息
        */
       SystemBarTintManager tintManager = new SystemBarTintManager(this);
       tintManager.setStatusBarTintEnabled(true);
       tintManager.setStatusBarTintResource(R.color.popcolor);// 通知栏所需颜色
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activ_fanhui:
			finish();
			overridePendingTransition(R.anim.stop_x, R.anim.out_to_right);
			break;

		default:
			break;
		}
	}

	/*
	 * 返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// Resetting the static page keeps the next opening of this screen from starting at an
			// old page.
			if (page != 1) {
				page = 1;
			}
			overridePendingTransition(R.anim.stop_x, R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 设置ListView列表
	 */
	private void showListView(ArrayList<ActivityEntity> activityList) {
		// list is first found here, when the first reply comes, so it is null until then.
		list = (XListView) this.findViewById(R.id.acitv_list);
		// Load-more is turned on again each time the list is shown, even after the end-of-list
		// branch turned it off.
		list.setPullLoadEnable(true);
		list.setRefreshTimeEnable(false);
		if (adapter == null) {// 如果adpter == null，代表第一次加载，创建一个.否则更新list
			adapter = new Activ_Adapter(this, activityList);
			list.setAdapter(adapter);
			list.setXListViewListener(this);
		} else {
			adapter.onDateChange(activityList);
		}

	}

	/**
	 * 页面加载停止刷新图标消失
	 */
	private void onLoad() {
		list.stopRefresh();
		list.stopLoadMore();
	}

	/*
	 * 描述：获取活动列表的数据
	 */
	private void getData() {
		// Always asks for page 1 with size 5, whatever page and pageSize hold.
		String requestUrl = PalyUrl.getUrl() + "/index.php?r=APPApi/activityList"
				+ "&pageSize=" + 5 + "&page=" + 1;
		AsyncHttpClientProxy.getJson(this,requestUrl, new AsyncHttpClientProxy.iAsyncHttpClientProxyListener() {


			@Override
			public void failureHandleer(VolleyError obj) {
				// The empty list still gets its adapter and pull listener, so a pull down can try again.
				showListView(activityList);
				Util.showToast(ActivCenter_Activity.this, "请求数据失败", Toast.LENGTH_LONG);
			}

			@Override
			public void successHandler(JSONObject resultJsonObject) {
				try{
					
					String code = (String) resultJsonObject.get("errcode");
					Log.i("page=", "" + page);
					if (code.equals("0")) {
						// Example: a reply with page 1 leaves page = 2, which is the page
						// onLoadMore requests next.
						page = resultJsonObject.getInt("page");
						page =page+1;
						Log.i("page=", "" + page);
						pageSize = resultJsonObject.getInt("pageSize");
						countPage = resultJsonObject.getInt("countPage");
						String resultActivityList = resultJsonObject.getString("activityList");
						// The list arrives as a string field and is parsed here as a JSON array.
						JSONArray jsonActivityList = new JSONArray(resultActivityList);
						System.out.println("数组长度："+jsonActivityList.length());
						// Every item must carry each key read below. A missing key throws
						// JSONException, which ends the loop. Items added so far are dropped in
						// the catch.
						for (int i = 0; i < jsonActivityList.length(); i++) {
							JSONObject temp = (JSONObject) jsonActivityList.get(i);
							ActivityEntity entity = new ActivityEntity();
							entity.setId(temp.get("id").toString());
							entity.setName(temp.get("name").toString());
							entity.setDescs(temp.get("descs").toString());
							System.out.println("活动内容："+temp.get("descs").toString());
							entity.setImageState(temp.get("status").toString());
							entity.setPic(temp.get("pic").toString());
							entity.setStatusImg(temp.get("statusImg").toString());
							String format = "yyyy-MM-dd";
							entity.setLink(temp.get("link").toString());
							System.out.println("活动内容youxidizhi:"+temp.get("link").toString());
							// start_time and end_time are read as longs and formatted as
							// yyyy-MM-dd dates.
							entity.setStart_time(Tool.getDateToString(
									temp.getLong("start_time"), format));
							entity.setEnd_time(Tool
									.getDateToString(
											temp.getLong("end_time"), format));
							entity.setHorizontal(temp.get("horizontal")
									.toString());
							activityList.add(entity);
						}
						// The list is shown only after every item has parsed.
						showListView(activityList);

					} else {
						ErrorCode.ErrorShow(code, ActivCenter_Activity.this);

					}

				}catch (JSONException e) {
					e.printStackTrace();
					// Clears the list and shows it empty, then raises a toast.
					activityList.clear();
					showListView(activityList);
					Util.showToast(ActivCenter_Activity.this, "解析数据失败", Toast.LENGTH_LONG);
				}
				
			}
			
		});
		
	}

	/*
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Clears the shared list before the new request starts.
		activityList.clear();
		getData();
		// The new adapter is set at once over the emptied list. When the reply comes, showListView
		// updates this adapter because it is no longer null.
		adapter = new Activ_Adapter(this, activityList);
		list.setAdapter(adapter);
		// Stops the spinners right away, without waiting for the reply.
		onLoad();
	}

	/*
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// Example: countPage 3 and page 3 still fetch; the reply sets page to 4, so the next call
		// goes to the else branch.
		if (page <= countPage) {
			String requestUrl = PalyUrl.getUrl() + "/index.php?r=APPApi/activityList"
					+ "&pageSize=" + pageSize + "&page=" + page;
			
			AsyncHttpClientProxy.getJson(this,requestUrl, new AsyncHttpClientProxy.iAsyncHttpClientProxyListener() {

				@Override
				public void successHandler(JSONObject resultJsonObject) {
					try {
						
						String code = (String) resultJsonObject.get("errcode");
						if (code.equals("0")) {
							page = resultJsonObject.getInt("page");
							pageSize = resultJsonObject.getInt("pageSize");
							countPage = resultJsonObject.getInt("countPage");
							page = page + 1;
							Log.i("loadpage=", "" + page);

							String resultActivityList = resultJsonObject.getString("activityList");
							JSONArray jsonActivityList = new JSONArray(resultActivityList);
							System.out.println("数组长度："+jsonActivityList.length());
							// Unlike getData, a JSONException here keeps the items already
							// appended in activityList.
							for (int i = 0; i < jsonActivityList.length(); i++) {
								JSONObject temp = (JSONObject) jsonActivityList.get(i);
								ActivityEntity entity = new ActivityEntity();

								entity.setId(temp.get("id").toString());
								entity.setName(temp.get("name").toString());
								entity.setDescs(temp.get("descs").toString());
								String format = "yyyy-MM-dd";
								entity.setPic(temp.get("pic").toString());
								entity.setImageState(temp.get("status").toString());
								entity.setStatusImg(temp.get("statusImg").toString());
								entity.setLink(temp.get("link").toString());

								entity.setStart_time(Tool.getDateToString(
										temp.getLong("start_time"), format));
								entity.setEnd_time(Tool.getDateToString(
										temp.getLong("end_time"), format));
								entity.setHorizontal(temp.get("horizontal").toString());
								activityList.add(entity);
							}
							// Appends to the same list, so the adapter shows the earlier pages
							// plus this one.
							showListView(activityList);

						} else {
							ErrorCode.ErrorShow(code, ActivCenter_Activity.this);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Util.showToast(ActivCenter_Activity.this, "解析数据失败", Toast.LENGTH_LONG);
					}
					
				}

				@Override
				public void failureHandleer(VolleyError obj) {
					// Stops the loading indicators before the failure toast.
					onLoad();
					Util.showToast(ActivCenter_Activity.this, "请求数据失败", Toast.LENGTH_LONG);
				}
				
			});
			
			
		}

		else {
			// Past the last page, load-more is switched off and code 40010 is shown through
			// ErrorCode.
			list.setPullLoadEnable(false);
			ErrorCode.ErrorShow("40010", ActivCenter_Activity.this);
			onLoad();
		}

	}
	
	/***********
	 * 统计分析  开始页面
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so MobclickAgent can time the visit.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
