/*
 * Shows the user's chat conversations in a swipe list, each row opening a delete button. initData
 * posts the user id, maps the reply with Gson, and either shows the no-message text or binds a new
 * Message_Adapter, then wires the delete handler to that same list. Deleting posts the other
 * party's id and, once the server confirms, removes the row from that list. Two receivers, one for
 * chat broadcasts and one for the "chat_faihui" action, both rerun initData. They are registered
 * in onCreateView and unregistered in onDestroyView, in matching pairs.
 */
package com.garralio.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.garralio.R;
import com.garralio.activity.ChatSearch_Activity;
import com.garralio.adapter.Message_Adapter;
import com.garralio.bean.Message_Bean;
import com.garralio.receiver.ChatCallback;
import com.garralio.receiver.ChatReceiver;
import com.garralio.tools.Util;
import com.garralio.until.PalyUrl;
import com.garralio.until.ShareUserinfo;
import com.garralio.view.deletelistview.SwipeMenu;
import com.garralio.view.deletelistview.SwipeMenuCreator;
import com.garralio.view.deletelistview.SwipeMenuItem;
import com.garralio.view.deletelistview.SwipeMenuListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Fragment_chat_message extends Fragment {

	private SwipeMenuListView lv_swipemenu_listview;
	private TextView tv_no_message;
	private LinearLayout ll_seek;
	private Message_Adapter message_Adapter;
	/**
	 * Read once in onCreateView; a login after that is not seen until the view is created again.
	 */
	private String userid;
	/**
	 * Set on each delete tap to the other party of the tapped conversation.
	 */
	private String friendid;
	private ChatReceiver chatReceiver;
	/**
	 * Second receiver, listening on the "chat_faihui" action.
	 */
	private ChatReceiver chat_fanhui;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.delete_listview, null);
		lv_swipemenu_listview = (SwipeMenuListView) view.findViewById(R.id.lv_swipemenu_listview);
		ll_seek= (LinearLayout) view.findViewById(R.id.ll_seek);
		tv_no_message= (TextView) view.findViewById(R.id.tv_no_message);
		
		// Must be set before initRece and initData, since the request and the delete check both
		// read it.
		userid = ShareUserinfo.getUserid(getActivity());
		
		initRece();//广播接收
		// Registers a second receiver on "com.garralio.chat_faihui". Both receivers rerun initData.
		ReceChatBroadcast();
		
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(218, 70, 83)));
				// set item width
				deleteItem.setWidth(dp2px(64));
				// set a icon
				deleteItem.setIcon(R.drawable.xx_sc_icon);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		lv_swipemenu_listview.setMenuCreator(creator);
		
		// Runs after the menu creator is set, so rows bound by the first load get the swipe menu.
		initData();
		
		initEvent();

		return view;
	}

	


	private void initData() {
			
			// With no user id nothing is requested, and both views keep their layout visibility.
			if(!Util.empty(userid)){
				HashMap<String,String> map=new HashMap<String, String>();
				map.put("userid", userid);
				Util.sendRequest(getActivity(), Request.Method.POST, PalyUrl.getUrl()+"/index.php?r=APPApi/talkMessageList", map, new Util.AsyncListener() {
					
					@Override
					public void onException(Object obj) {
						Util.showToast(getActivity(), "请求数据失败", Toast.LENGTH_SHORT);
					}
					
					@Override
					public void onComplete(JSONObject jsonObject) {
						try {

							System.out.println(jsonObject.toString());



							Gson gson = new Gson();
							// Gson maps the whole reply; if messageList is missing, the size()
							// call below throws and the catch shows the parse error toast.
							Message_Bean message_Bean = gson.fromJson(jsonObject.toString(), Message_Bean.class);

							String errcode = message_Bean.errcode;
							final ArrayList<Message_Bean.MessageData> messageList = message_Bean.messageList;

							if("0".equals(errcode)){
								if(messageList.size() == 0){
									tv_no_message.setVisibility(View.VISIBLE);
									lv_swipemenu_listview.setVisibility(View.GONE);
								} else {
									tv_no_message.setVisibility(View.GONE);
									lv_swipemenu_listview.setVisibility(View.VISIBLE);
									// Each load builds a new adapter; deleteData compares against
									// this reference to tell whether a reload happened while its
									// request was out.
									message_Adapter = new Message_Adapter(getActivity(),messageList);
									lv_swipemenu_listview.setAdapter(message_Adapter);
									message_Adapter.notifyDataSetChanged();
									
									// Rebinds the delete listener to this load's list, so a swipe
									// position indexes the same list the adapter shows.
									deleteMessage(messageList);// 删除消息
								}

							}else{
								Util.showToast(getActivity(), jsonObject.getString("errmsg"), Toast.LENGTH_SHORT);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Util.showToast(getActivity(), "解析数据失败", Toast.LENGTH_SHORT);
						}
					}
				});
			}
	}


	private void initEvent() {
		ll_seek.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), 
						ChatSearch_Activity.class);
				startActivity(intent);
				MobclickAgent.onEvent(getActivity(), "chat_search");//友盟点击
			}
		});
	}
	
	private void deleteMessage(final ArrayList<Message_Bean.MessageData> messageList) {
		lv_swipemenu_listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:// delete
					// When the user is the recipient, the friend is the sender; otherwise the
					// friend is the recipient.
					if(userid.equals(messageList.get(position).to_userid)){
						friendid  = messageList.get(position).from_id;
					} else {
						friendid = messageList.get(position).to_userid;
					}
					// The first row cannot be deleted and shows a toast instead, unless the user
					// id equals the fixed id checked here.
					if(position == 0 && !"109229".equals(userid)){
						Toast.makeText(getActivity(),"客服信息不能删除哦~",Toast.LENGTH_SHORT).show();
					} else {
						deleteData(friendid,messageList,position);
					}
					break;
				}
				return false;
			}
		});
	}
	
	private void deleteData(final String friendid, final ArrayList<Message_Bean.MessageData> messageList, final int position) {
		if(!Util.empty(userid))
		{
			// The adapter showing messageList now; a reload while the request is out replaces it.
			final Message_Adapter adapter = message_Adapter;
			HashMap<String, String> map = new HashMap<String,String>();
			map.put("userid", userid);
			map.put("friendid",friendid);
			Util.sendRequest(getActivity(), Request.Method.POST, PalyUrl.getUrl()+"/index.php?r=APPApi/deleteTalkMessage", map, new Util.AsyncListener() {
				
				@Override
				public void onException(Object obj) {
					Util.showToast(getActivity(), "请求数据失败", Toast.LENGTH_SHORT);
				}
				
				@Override
				public void onComplete(JSONObject jsonObject) {
					try {
						String errcode = jsonObject.getString("errcode");
						if("0".equals(errcode)){
							Util.showToast(getActivity(), "消息已删除", Toast.LENGTH_SHORT);
							// Removes by the position captured at swipe time, after the server
							// confirms the delete. A list reloaded meanwhile may still hold the
							// conversation, so it is asked for again.
							messageList.remove(position);//从本地列表移除
							if (adapter == message_Adapter) {
								message_Adapter.notifyDataSetChanged();//刷新列表
							} else {
								initData();
							}
							
						} else {
							Util.showToast(getActivity(), jsonObject.getString("errmsg"), Toast.LENGTH_SHORT);
						}						
					} catch (Exception e) {
						e.printStackTrace();
						Util.showToast(getActivity(), "解析数据失败", Toast.LENGTH_SHORT);
					}
				}
			});
		}		
	}
	/**
	 * Converts dp to pixels with the current display density, truncating any fraction.
	 */
	private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,getResources().getDisplayMetrics());
    }
	
	//更新消息列表广播
	public void initRece() {
		// Every chat broadcast reloads the whole conversation list, whatever its type.
		chatReceiver = new ChatReceiver(new ChatCallback() {
			@Override
			public void onGetMsg(String type) {
				initData();
			}
		});
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.garralio.chat");
		getActivity().registerReceiver(chatReceiver, intentFilter);
	}
	
	private void ReceChatBroadcast(){
		chat_fanhui = new ChatReceiver(new ChatCallback() {
			@Override
			public void onGetMsg(String strContent) {
				initData();
			}
		});
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.garralio.chat_faihui");
		getActivity().registerReceiver(chat_fanhui, intentFilter);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Both receivers are unregistered here, matching the two registrations made in
		// onCreateView.
		getActivity().unregisterReceiver(chatReceiver);//销毁广播接收者
		getActivity().unregisterReceiver(chat_fanhui);//销毁广播接收者
	}

}
