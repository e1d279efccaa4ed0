/*
 * Shows a paged list of gift entries fetched as JSON from the giftList endpoint, in an XListView
 * with pull-to-refresh and pull-to-load-more. getdata always asks for page 1, and onLoadMore asks
 * for the page held in page. Both success handlers parse gamesList into Gift_Data, append the
 * entries to the shared gift_list, store the server's page plus one along with pageSize and
 * countPage, and pass gift_list to showList. onRefresh clears the list, starts a first-page
 * request and attaches a fresh adapter over that same list.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.garralio.R;
import com.garralio.data.Gift_Data;
import com.garralio.tools.Gift_Adapter;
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

public class GiftCenter_Activity extends Activity implements View.OnClickListener, XListView.IXListViewListener {

	private LinearLayout gift_tile;

	private ImageView gift_fanhui;

	private XListView list;

	/**
	 * The one list every adapter is built over; both success handlers append to it, so it must be
	 * cleared before a first-page load or entries repeat.
	 */
	ArrayList<Gift_Data> gift_list = new ArrayList<Gift_Data>();

	/**
	 * Holds the next page to request; being static, it is shared by every instance of this
	 * activity in the process.
	 */
	private static int page = 1;

	/**
	 * Last page number reported by the server; onLoadMore stops requesting once page is greater
	 * than this.
	 */
	private int countPage = 1;

	/**
	 * Sent with each load-more request and replaced by the server's pageSize on every successful
	 * reply.
	 */
	private int pageSize = 10;

	private TextView gift_cen_decs;

	private void initSystemBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    tibarHerght.setTranslucentStatus(this, true);
		    // With a translucent status bar the title bar would draw under it, so it is padded
		    // down by the status bar's height.
		    this.gift_tile.setPadding(0, tibarHerght.getStatusBarHeight(this), 0, 0);
		}
		// Tinting runs at every SDK level, not only inside the KitKat branch.
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.popcolor);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.center_gift);
		gift_tile = ((LinearLayout) findViewById(R.id.my_gift_title));
		gift_fanhui = ((ImageView) findViewById(R.id.gift_fanhui));
		gift_cen_decs = (TextView) findViewById(R.id.gift_cen_decs);
		initSystemBar();
		// Starts from an empty list so the first reply is the only content.
		gift_list.clear();
		getdata();
		gift_fanhui.setOnClickListener(this);
	}

	private Gift_Adapter mGiftAdapter;

	/**
	 * Looks the view up and re-enables both pull modes on each call; the first call creates the
	 * adapter and registers this activity as the pull listener, and later calls only hand the list
	 * to onDateChange.
	 */
	private void showList(ArrayList<Gift_Data> gift_list) {
		list = (XListView) findViewById(R.id.gift_list);
		list.setPullRefreshEnable(true);
		list.setRefreshTimeEnable(false);
		list.setPullLoadEnable(true);
		if (mGiftAdapter == null) {
			mGiftAdapter = new Gift_Adapter(GiftCenter_Activity.this, gift_list);
			list.setAdapter(mGiftAdapter);
			list.setXListViewListener(this);
		}else{
			mGiftAdapter.onDateChange(gift_list);
		}
	}

	/**
	 * Ends both the refresh and load-more indicators, whichever one is running.
	 */
	private void onLoad() {
		list.stopRefresh();
		list.stopLoadMore();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gift_fanhui:
			finish();
			overridePendingTransition(R.anim.stop_x, R.anim.out_to_right);
			break;
		}

	}

	// 获取礼包列表第一页
	public void getdata() {
		String url = null;
			// The page number is fixed at 1 here, whatever the page field holds.
			url = PalyUrl.getUrl() + "index.php?r=APPApi/giftList&page=" + 1
					+ "&pageSize=" + pageSize;

			System.out.println("【请求url】" + url);
			AsyncHttpClientProxy.getJson(GiftCenter_Activity.this, url, new AsyncHttpClientProxy.iAsyncHttpClientProxyListener() {

				@Override
				public void successHandler(JSONObject resultJsonObject) {
					String result;
					try {
						result = (String) resultJsonObject.get("errcode");
						Log.i("page=", "" + page);
						// Only errcode "0" counts as success; any other code goes to
						// ErrorCode.ErrorShow and the list is left as it was.
						if (result.equals("0")) {
							page = resultJsonObject.getInt("page");
							// The server's page number plus one becomes the next request: a reply
							// with page 1 sets page to 2, so the next onLoadMore asks for page 2.
							page = page + 1;
							Log.i("page=", "" + page);
							pageSize = resultJsonObject.getInt("pageSize");
							countPage = resultJsonObject.getInt("countPage");
							String decs = (String) resultJsonObject.get("giftDesc");
							gift_cen_decs.setText(decs);
							// gamesList is read as a string and parsed again into a JSONArray.
							String resultActivityList = resultJsonObject
									.getString("gamesList");
							JSONArray jsonActivityList = new org.json.JSONArray(
									resultActivityList);
							System.out.println("数组长度：" + jsonActivityList.length());
							for (int i = 0; i < jsonActivityList.length(); i++) {
								JSONObject temp = (JSONObject) jsonActivityList
										.get(i);
								Gift_Data data = new Gift_Data();

								// 礼包数量
								data.setGift_cen_count(temp.get("count")
										.toString());

								// 游戏图片
								data.setGift_cen_icon(temp.get("small_logo")
										.toString());
								// 游戏名称
								data.setGift_cen_name(temp.get("name")
										.toString());
								// 游戏id
								data.setGift_game_id(temp.get("id")
										.toString());

								gift_list.add(data);
							}

							// 显示列表
							showList(gift_list);
						} else {
							ErrorCode.ErrorShow(result, GiftCenter_Activity.this);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}

				@Override
				public void failureHandleer(VolleyError arg0) {
					// The empty list still gets its pull listener, so a pull down can try again.
					showList(gift_list);
					Util.showToast(GiftCenter_Activity.this, "请求数据失败", Toast.LENGTH_LONG);
				}
			});

	}

	/**
	 * Back finishes with the slide-out animation, and the key is still passed on to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.stop_x, R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onRefresh() {

		gift_list.clear();
		getdata();
		
		// getdata is asynchronous, so this adapter is attached before the reply arrives; the reply
		// then reaches showList's else branch and goes to this new adapter through onDateChange.
		mGiftAdapter = new Gift_Adapter(GiftCenter_Activity.this, gift_list);
		list.setAdapter(mGiftAdapter);
		// Both indicators stop at once, not when the refresh reply comes back.
		onLoad();
	}

	public void onLoadMore() {
		// With countPage 3, a reply for page 3 sets page to 4, so the next pull takes the else
		// branch and turns load-more off.
		if (page <= countPage) {
			String requestUrl;
			requestUrl = PalyUrl.getUrl()
					+ "index.php?r=APPApi/giftList"
					+ "&pageSize=" + pageSize + "&page=" + page;
			
			System.out.println("【请求url】" + requestUrl);
			AsyncHttpClientProxy.getJson(GiftCenter_Activity.this, requestUrl, new AsyncHttpClientProxy.iAsyncHttpClientProxyListener() {
				
				@Override
				public void successHandler(JSONObject resultJsonObject) {
					String result;
					try {
						result = (String) resultJsonObject.get("errcode");
						if (result.equals("0")) {
							page = resultJsonObject.getInt("page");
							page = page + 1;
							Log.i("page=", "" + page);
							pageSize = resultJsonObject.getInt("pageSize");
							countPage = resultJsonObject.getInt("countPage");
							String decs = (String) resultJsonObject.get("giftDesc");
							gift_cen_decs.setText(decs);
							String resultActivityList = resultJsonObject
									.getString("gamesList");
							JSONArray jsonActivityList = new org.json.JSONArray(
									resultActivityList);
							System.out.println("数组长度：" + jsonActivityList.length());
							for (int i = 0; i < jsonActivityList.length(); i++) {
								JSONObject temp = (JSONObject) jsonActivityList
										.get(i);
								Gift_Data data = new Gift_Data();
	
								// 礼包数量
								data.setGift_cen_count(temp.get("count")
										.toString());
	
								// 游戏图片
								 data.setGift_cen_icon(temp.get("small_logo")
										.toString());
								// 游戏名称
								 if (!temp.isNull("name") && temp.get("name")!= JSONObject.NULL) {
									 data.setGift_cen_name(temp.get("name") .toString());
								 }
								// 游戏id
								 if (!temp.isNull("id") && temp.get("id")!= JSONObject.NULL) {
									data.setGift_game_id(temp.get("id").toString());
								 }
	
								gift_list.add(data);
							}
	
							// 显示列表
							showList(gift_list);
						} else {
							// A non-zero errcode on load-more turns pull-to-load off until
							// showList enables it again on a later successful reply.
							list.setPullLoadEnable(false);
		                    onLoad();
		                    ErrorCode.ErrorShow(result, GiftCenter_Activity.this);
		                } 
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
				@Override
				public void failureHandleer(VolleyError arg0) {
					// Pull-to-load stays enabled after a network failure, so the user can pull
					// again to retry.
					onLoad();
					Util.showToast(GiftCenter_Activity.this, "请求数据失败", Toast.LENGTH_LONG);
				}
			});
		} else {
			list.setPullLoadEnable(false);
            onLoad();
            // A fixed error code is passed to ErrorCode.ErrorShow when no pages remain.
            ErrorCode.ErrorShow("40010",GiftCenter_Activity.this);
        }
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
}
