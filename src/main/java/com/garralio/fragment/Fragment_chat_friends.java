/*
 * Shows the signed-in user's friends as a list sorted by first letter, with a search row and an
 * invite row above it and a status footer below it. onCreateView builds the views around the
 * shared sortList, then shows a loading dialog and calls getMyFriendsData. That method posts the
 * user id to the server and, on success, refills sortList in place, sorts it and notifies the
 * adapter. A receiver registered in onCreateView and removed in onDestroyView reruns the same
 * request on each chat broadcast. The invite row calls showShare(false), which opens a share panel
 * carrying a download link tagged with the user id.
 */
package com.garralio.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.PlatformListFakeActivity;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.Request;
import com.garralio.R;
import com.garralio.activity.ChatSearch_Activity;
import com.garralio.activity.Chat_Activity;
import com.garralio.adapter.SortAdapter;
import com.garralio.dialog.LoadingDialog;
import com.garralio.entity.SortModel;
import com.garralio.receiver.ChatCallback;
import com.garralio.receiver.ChatReceiver;
import com.garralio.tools.CharacterParser;
import com.garralio.tools.PinyinComparator;
import com.garralio.tools.Util;
import com.garralio.until.PalyUrl;
import com.garralio.until.ShareUserinfo;
import com.garralio.view.SideBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_chat_friends extends Fragment {

	/**
	 * Filled only by getMyFriendsData, which clears it and adds to it rather than replacing it;
	 * the item-click bounds check reads its size.
	 */
	private List<SortModel> sortList = new ArrayList<SortModel>();
	/**
	 * Set from Util.getScreenType before the first request; only while true does a response show
	 * or hide the sidebar, otherwise the sidebar keeps its layout visibility.
	 */
	private boolean screenType = true;
	private ListView listview;
	private SideBar sidebar;
	/**
	 * footerView starts as the no-friends text and is overwritten with the server's msg on every
	 * successful response, even when friends are returned.
	 */
	private TextView dialogView,footerView;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private SortAdapter adapter;
	private ChatReceiver chatReceiver;
	private LoadingDialog loadingDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chat_friends,container, false);
        listview = (ListView)view.findViewById(R.id.list);
        sidebar = (SideBar)view.findViewById(R.id.sidebar);
        dialogView = (TextView) view.findViewById(R.id.dialog);
        // The sidebar shows the letter being touched in this view.
        sidebar.setTextView(dialogView);
        loadingDialog = new LoadingDialog(getActivity());
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
       //添加头部视图
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.sidebar_item_header,null);
        // The header takes list position 0, so every row is one past its adapter index; header and
        // footer are added before setAdapter, which older platform versions require.
        listview.addHeaderView(headerView);
        LinearLayout searchView = (LinearLayout)headerView.findViewById(R.id.search);
        LinearLayout addNewView = (LinearLayout)headerView.findViewById(R.id.addNew);
        searchView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),ChatSearch_Activity.class));
				MobclickAgent.onEvent(getActivity(), "chat_search");//友盟点击
			}
		});
        addNewView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showShare(false);
			}
		});

		footerView = new TextView(getActivity());
		footerView.setText("您暂无好友~");
		footerView.setTextColor(Color.GRAY);
		footerView.setPadding(10,10,10,10);
		footerView.setGravity(Gravity.CENTER);
		listview.addFooterView(footerView);

        //数据默认排序
   		Collections.sort(sortList, pinyinComparator);
        //初始化数据
   		adapter = new SortAdapter(getActivity(),sortList);
   		listview.setAdapter(adapter);

   		sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// -1 means no entry starts with the touched letter and nothing scrolls; otherwise
				// the header count is added, so a first 'B' at adapter index 3 selects list row 4.
				int position = adapter.getPositionForSection(s.charAt(0));//该字母首次出现的位置
				if(position != -1){
					listview.setSelection(position + listview.getHeaderViewsCount());
				}
			}
		});

   		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header and size()+1 is the footer; with 3 friends, a tap on
				// position 3 opens adapter item 2, while position 4 is ignored.
				if(position > 0 && position <= sortList.size()){
					SortModel sm = (SortModel) adapter.getItem(position-1);//减去头部视图占的位置
					Intent intent = new Intent(getActivity(),Chat_Activity.class);
					intent.putExtra("type", 1);//单聊
					intent.putExtra("to_userid", sm.getId());
					intent.putExtra("nickname", sm.getName());
					startActivity(intent);
					MobclickAgent.onEvent(getActivity(), "chat_avatar_click");//友盟点击
				}
			}
		});
   		//注册接收广播
	   	initRece();
   		//发送请求
	   	loadingDialog.show("处理中...",true,null);
		screenType = Util.getScreenType(getActivity());
		getMyFriendsData();

		return view;
	}

	/**
	 * Takes the first character of the spelling from getSelling and upper-cases it: a spelling
	 * starting "zhang" gives "Z", one starting with a digit gives "#". substring(0, 1) needs a
	 * spelling of at least one character.
	 */
	private SortModel getSortModel(String id,String name){
		SortModel sortModel = new SortModel();
		sortModel.setId(id);
		sortModel.setName(name);
		String sortString = characterParser.getSelling(name).substring(0, 1).toUpperCase();
		if (sortString.matches("[A-Z]")) {
			sortModel.setSortLetters(sortString.toUpperCase());
		}else {
			sortModel.setSortLetters("#");
		}
		return sortModel;
	}

	private void getMyFriendsData(){
		String userid = ShareUserinfo.getUserid(getActivity());
		// Without a stored user id only a toast is shown and no request is sent.
		if(Util.empty(userid)){
			Util.showToast(getActivity(),"请先登录",Toast.LENGTH_LONG);
		}else{
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid",userid);
			Util.sendRequest(getActivity(),Request.Method.POST,PalyUrl.getUrl()+"index.php?r=APPApi/talkFriendList",map,new Util.AsyncListener() {
				@Override
				public void onException(Object obj) {
					loadingDialog.hide();
					Util.showToast(getActivity(),"数据请求错误",Toast.LENGTH_LONG);
				}
				@Override
				public void onComplete(JSONObject rs) {
					try{
						String errcode = rs.getString("errcode");
						// errcode is read as a string, so only the text "0" counts as success;
						// anything else shows the server's errmsg.
						if("0".equals(errcode)){
							String msg = rs.getString("msg");
							footerView.setText(msg);
							JSONArray jsonArr = rs.getJSONArray("friendList");
							// Clearing before the refill stops repeated refreshes from duplicating
							// friends.
							sortList.clear();
							if(screenType){
								// An empty friend list hides the sidebar, since there would be no
								// letters to jump to.
								if(jsonArr.length()!=0){
									sidebar.setVisibility(View.VISIBLE);
								}else{
									sidebar.setVisibility(View.GONE);
								}
							}
							for(int i=0;i<jsonArr.length();i++){
								JSONObject json = jsonArr.getJSONObject(i);
								String name = json.getString("nickname");
								// The name falls back from nickname to username to a fixed player
								// name, so the spelling used for sorting is taken from a non-empty
								// name.
								if(Util.empty(name)){
									name = json.getString("username");
								}
								if(Util.empty(name)){
									name = "乐游小站玩家";
								}
								SortModel sm = new SortModel();
								sm.setId(json.getString("id"));
								sm.setName(name);
								sm.setSex(json.getString("sex"));
								sm.setAvatar(json.getString("headimg"));
								// The same letter rule as getSortModel, applied inline to a model
								// that also carries sex and avatar.
								String sortString = characterParser.getSelling(name).substring(0, 1).toUpperCase();
								if (sortString.matches("[A-Z]")) {
									sm.setSortLetters(sortString.toUpperCase());
								}else {
									sm.setSortLetters("#");
								}
								sortList.add(sm);
							}
							// Sorting comes before notifyDataSetChanged so the adapter and the
							// sidebar lookup see the final order.
							Collections.sort(sortList, pinyinComparator);
							adapter.notifyDataSetChanged();
						}else{
							Util.showToast(getActivity(),rs.getString("errmsg"),Toast.LENGTH_LONG);
						}
						loadingDialog.hide();
					}catch(JSONException e){
						e.printStackTrace();
						loadingDialog.hide();
						Util.showToast(getActivity(),"数据解析错误",Toast.LENGTH_LONG);
					}
				}
			});
		}
	}


	//方法：分享 type true微信分享
	private void showShare(boolean type) {
		// Sharing requires a login because the link carries the user id, which ties each download
		// back to the user who sent the invite.
		String userid = ShareUserinfo.getUserid(getActivity());
		if(Util.empty(userid)){
			Util.showToast(getActivity(),"请先登录",Toast.LENGTH_LONG);
		}else {

			String title = "数千小游戏只需7M！手机秒变游戏王！腾讯手机管家强烈推荐！";
			String url = PalyUrl.getUrl()+"index.php?r=APPApi/download&friend=1&userid="+userid;
			String text = "无限欢乐，就在乐游小站！";
			String imagepath = "http://www.leyou.example/resources/images/icon.png";

			// true posts straight to WeChat with share type 4 and no result listener; false opens
			// the share panel with a choice of platforms.
			if(type){
				Wechat.ShareParams sp = new Wechat.ShareParams();
				sp.setTitle(title);
				sp.setTitleUrl(url); // 标题的超链接
				sp.setText(text);
				sp.setImageUrl(imagepath);
				sp.setSite("乐游小站");
				sp.setSiteUrl(url);
				sp.setUrl(url);

				sp.setShareType(4); // 网页分享
				Platform wechat = ShareSDK.getPlatform (Wechat.NAME);
				wechat.setPlatformActionListener(null); // 设置分享事件回调
				// 执行图文分享
				wechat.share(sp);
			}else{
				OnekeyShare oks = new OnekeyShare();
				// 关闭sso授权
				oks.disableSSOWhenAuthorize();
				// title标题
				oks.setTitle(title);
				// titleUrl是标题的网络链接
				oks.setTitleUrl(url);
				// text是分享文本
				oks.setText(text);
				oks.setImageUrl(imagepath);
				// url是分享链接
				oks.setUrl(url);
				// comment是我对这条分享的评论
				oks.setComment("");
				// site是分享此内容的网站名称
				oks.setSite("乐游小站");
				// siteUrl是分享此内容的网站地址
				oks.setSiteUrl(url);
				// The share-button click logs the share event only for QQ or QZONE, while
				// onComplete below logs it for any platform that finishes, so a finished QQ or
				// QZONE share can be counted twice.
				oks.setOnShareButtonClickListener(new PlatformListFakeActivity.OnShareButtonClickListener() {
					@Override
					public void onClick(View view, List<Object> checkedPlatforms) {
						Platform plat = (Platform)view.getTag();
						String platform = plat.getName();
						if("QQ".equals(platform)||"QZONE".equals(platform)){
							MobclickAgent.onEvent(getActivity(), "chat_share");//友盟点击
						}
					}
				});
				oks.setCallback(new PlatformActionListener() {
					@Override
					public void onError(Platform platform, int i, Throwable throwable) {}
					@Override
					public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
						MobclickAgent.onEvent(getActivity(), "chat_share");//友盟点击
					}
					@Override
					public void onCancel(Platform platform, int i) {}
				});
				// 启动分享GUI
				oks.show(getActivity());
			}
		}
	}

	/**
	 * Public entry that reruns the friend request without showing the loading dialog.
	 */
	public void refreshData(){
		getMyFriendsData();
	}

	//广播显示
	public void initRece() {
		// Any "com.garralio.chat" broadcast triggers a full refetch, whatever its type.
		chatReceiver = new ChatReceiver(new ChatCallback() {
			@Override
			public void onGetMsg(String type) {
				refreshData();
			}
		});
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.garralio.chat");
		// Registered on the activity, so it must be unregistered in onDestroyView; otherwise each
		// recreated view would add another receiver and another refetch per broadcast.
		getActivity().registerReceiver(chatReceiver, intentFilter);
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Balances the registration made in initRece during onCreateView.
		getActivity().unregisterReceiver(chatReceiver);
	}

}
