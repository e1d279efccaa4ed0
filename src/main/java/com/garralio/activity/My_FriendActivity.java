/*
 * Shows the current user's friends in a pull-to-refresh, load-more XListView. getFri_data always
 * requests page 1 of the myFriendList endpoint, while onLoadMore requests the page held in page.
 * Both append the parsed Friend_Message rows to the shared friendList and pass it to showListView.
 * Each successful response sets page to the returned page plus one, takes pageSize and countPage
 * from the server and turns off load-more once the last page arrives. onRefresh empties the list
 * and reloads page 1, and tapping a row opens PlayerDetailActivity for that friend.
 */
package com.garralio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.garralio.R;
import com.garralio.data.Friend_Message;
import com.garralio.tools.Friends_Adapter;
import com.garralio.until.AsyncHttpClientProxy;
import com.garralio.until.AsyncHttpClientProxy.iAsyncHttpClientProxyListener;
import com.garralio.until.ErrorCode;
import com.garralio.until.PalyUrl;
import com.garralio.until.ShareUserinfo;
import com.garralio.until.tibarHerght;
import com.garralio.view.XListView;
import com.garralio.view.XListView.IXListViewListener;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class My_FriendActivity extends Activity implements OnClickListener,IXListViewListener{
	private ImageView fanhui;
	private XListView listview;
	private String Userid;
	private Friends_Adapter adapter;
	/**
	 * Backs the adapter. Each response appends to it, so a reload has to clear it first.
	 */
	private ArrayList<Friend_Message> friendList = new ArrayList<Friend_Message>();

	/**
	 * The next page to request, valid once a response has arrived. countPage stays 0 until then,
	 * so an early onLoadMore takes its else branch.
	 */
	private int page = 1;//页数
	/**
	 * Replaced by the server's value after each response, so later requests use that size.
	 */
	private int pageSize = 15;//页面容量
	private int countPage;//总页数
	
	private LinearLayout friend_tile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_friend);
		friend_tile = (LinearLayout) findViewById(R.id.my_friend_title);
		fanhui = (ImageView) findViewById(R.id.friend_fanhui);
		Userid = ShareUserinfo.getUserid(My_FriendActivity.this);
		initSystemBar();
		//填充内容
		friendList.clear();
		getFri_data();
		fanhui.setOnClickListener(this);
		
		listview= (XListView) findViewById(R.id.friend_list);
		// Load-more stays on until a response reports that the last page has arrived.
		listview.setPullLoadEnable(true);
		listview.setRefreshTimeEnable(false);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position is one ahead of the friendList index: position 1 reads element
				// 0.
				String friendId = friendList.get(position-1).getId();
				Intent intent = new Intent(My_FriendActivity.this, PlayerDetailActivity.class);
				intent.putExtra("id", friendId);
				intent.putExtra("type", "myFriends");
				startActivity(intent);
				MobclickAgent.onEvent(My_FriendActivity.this,"personal_myfriends_avatar_click");
			}});
	}
	

	private void initSystemBar() {
		if (Build.VERSION.SDK_INT >= 19) {
			tibarHerght.setTranslucentStatus(this, true);
			// A top padding of the status bar's height keeps the title clear of the translucent
			// status bar on API 19 and up.
			friend_tile.setPadding(0, tibarHerght.getStatusBarHeight(this), 0, 0);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.popcolor);
	}
	// 更新列表数据内容
	private void showListView(ArrayList<Friend_Message> activityList){
		 // The refresh and load-more listener is registered only when the first adapter is made,
		 // so those callbacks start after the first successful load.
		 if (adapter == null) {
			adapter = new Friends_Adapter(My_FriendActivity.this, activityList);
			listview.setAdapter(adapter);
			listview.setXListViewListener(this);
		} else {
			// Passes the same growing list, so the adapter shows every page loaded so far.
			adapter.onDateChange(activityList);
		}
	}
	//刷新Xlistview
		private void onLoad() {
			// Called right after a request starts, so the indicators stop before the data arrives.
			listview.stopRefresh();
			listview.stopLoadMore();
			listview.setRefreshTime("刚刚");
		}
	
	private void getFri_data() {
			System.out.println("【userid】"+Userid);
			String url = PalyUrl.getUrl() + "index.php?r=APPApi/myFriendList"
					+"&userid="+Userid
					+"&page="+1
					+"&pageSize="+pageSize;
			AsyncHttpClientProxy.getJson(My_FriendActivity.this,
					url, new iAsyncHttpClientProxyListener() {

						@Override
						public void successHandler(JSONObject resultJsonObject) {
							try {
								System.out.println(resultJsonObject.toString());

								String code = (String) resultJsonObject.get("errcode");
								Log.i("page=", page+"");
								if(code.equals("0")){
									// Example: a response with page 1 and countPage 3 keeps
									// load-more on and leaves page at 2. The response for page 3
									// turns it off and leaves page at 4.
									page = resultJsonObject.getInt("page");
									pageSize = resultJsonObject.getInt("pageSize");
									countPage = resultJsonObject.getInt("countPage");
									if(page>=countPage){
										listview.setPullLoadEnable(false);
									}
									page = page+1;
									
									String resultActivityList = resultJsonObject.getString("friendList");
									JSONArray jsonActivityList = new JSONArray(resultActivityList);
									for (int i = 0; i < jsonActivityList.length(); i++) {
										JSONObject temp = (JSONObject) jsonActivityList.get(i);
												 Friend_Message entity = new Friend_Message();
												 entity.setId(temp.getString("id"));
												 entity.setFeiend_sex(temp.get("sex").toString());
												 entity.setFriend_iocnPath(temp.get("headimg").toString());
												 entity.setFriend_name(temp.get("nickname").toString());
												 friendList.add(entity);
									}
									showListView(friendList);
								}else{
									// A non-zero errcode goes to ErrorCode and leaves the list as
									// it is.
									ErrorCode.ErrorShow(code,My_FriendActivity.this);
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						// A network failure leaves the list unchanged; onLoad has already stopped
						// the indicators.
						@Override
						public void failureHandleer(VolleyError error) {
						}
					});
		}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title's back button is the only view registered with this listener.
		case R.id.friend_fanhui:
			finish();
			overridePendingTransition(R.anim.stop_x, R.anim.out_to_right);
			break;
		
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The exit animation matches the back button in the title.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.stop_x,R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRefresh() {
		// The list is emptied and a new adapter wraps it right away. Rows return when the response
		// calls showListView; load-more is on again until that response says page 1 is the last.
		friendList.clear();
		listview.setPullLoadEnable(true);
		getFri_data();
		adapter=new Friends_Adapter(My_FriendActivity.this, friendList);
		listview.setAdapter(adapter);
		onLoad();
	}
	@Override
	public void onLoadMore() {
		// Example: after page 3 of 3, page is 4, so this test fails and the else branch runs.
		if(page<=countPage){
			String url = PalyUrl.getUrl() + "index.php?r=APPApi/myFriendList"
					+"&userid="+Userid
					+"&page="+page
					+"&pageSize="+pageSize;
			AsyncHttpClientProxy.getJson(My_FriendActivity.this,
					url, new iAsyncHttpClientProxyListener() {

						@Override
						public void successHandler(JSONObject resultJsonObject) {
							try {
								String code = (String) resultJsonObject.get("errcode");
								if(code.equals("0")){
									page = resultJsonObject.getInt("page");
									pageSize = resultJsonObject.getInt("pageSize");
									countPage = resultJsonObject.getInt("countPage");
									if(page>=countPage){
										listview.setPullLoadEnable(false);
									}
									page = page+1;
									Log.i("loadpage=", page+"");
									String resultActivityList = resultJsonObject.getString("friendList");
									JSONArray jsonActivityList = new JSONArray(resultActivityList);
									System.out.println("数组长度："+jsonActivityList.length());
									for (int i = 0; i < jsonActivityList.length(); i++) {
										JSONObject temp = (JSONObject) jsonActivityList.get(i);
												 Friend_Message entity = new Friend_Message();
												 entity.setId(temp.getString("id"));
												 entity.setFeiend_sex(temp.get("sex").toString());
												 entity.setFriend_iocnPath(temp.get("headimg").toString());
												 entity.setFriend_name(temp.get("nickname").toString());
												 friendList.add(entity);
									}
									showListView(friendList);
								}else{
									ErrorCode.ErrorShow(code,My_FriendActivity.this);
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void failureHandleer(VolleyError error) {
						}
					});
		}else{
			listview.setPullLoadEnable(false);
			// Code "40010" is passed to ErrorCode to report that nothing is left to load.
			ErrorCode.ErrorShow("40010",My_FriendActivity.this);
		}
		onLoad();
	}
    /**
     * umeng
     */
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
