/*
 * Shows one conversation with a single peer and lets the user send text to it. onCreate works out
 * the peer id (sendID) from the launch intent, then loads the history over HTTP into a
 * Chat_Adapter. getResultChatData turns the server list into display rows, adding a time row
 * wherever two messages are far apart. Outgoing text is checked, turned into JSON bytes by
 * Util.getJson and written to the shared MainActivity.ws socket. Each "com.garralio.chat"
 * broadcast with errcode "0" reloads the whole history, and the receiver is registered in onCreate
 * and unregistered in onDestroy.
 */
package com.garralio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.garralio.R;
import com.garralio.adapter.Chat_Adapter;
import com.garralio.bean.ChatData_Bean;
import com.garralio.bean.ResultChatData;
import com.garralio.receiver.ChatCallback;
import com.garralio.receiver.ChatReceiver;
import com.garralio.tools.Util;
import com.garralio.until.ErrorCode;
import com.garralio.until.PalyUrl;
import com.garralio.until.ShareUserinfo;
import com.garralio.until.tibarHerght;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat screen with one peer. History is loaded over HTTP, outgoing text goes out over
 * MainActivity.ws, and a "com.garralio.chat" broadcast triggers a full reload.
 */
public class Chat_Activity extends Activity implements View.OnClickListener{
	/**
	 * Own user id, read once in onCreate; sent as "userid" in the history request and compared
	 * with "88" to choose the send rules.
	 */
	private String mUserid;
	private Chat_Adapter mChat_Adapter;
	private String from_id;
	private String to_userid;
	/**
	 * Id of the other party, fixed in onCreate; used both as the history request's "friendid" and
	 * as the target of every outgoing message.
	 */
	private String sendID;
	private String nickname;
	/**
	 * Holds only the row most recently built by getResultChatData; each call replaces it.
	 */
	private ResultChatData resultChatData;
	private ChatReceiver chatReceiver;


	private RelativeLayout ll_chat_titlebar;
	private TextView tv_chat_name;
	private ListView lv_chat_listview;
	private Button bt_chat_send;
	private EditText et_chat;
	private ImageButton it_chat_fanhui;
	private RelativeLayout rl_edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_activity);

		mUserid = ShareUserinfo.getUserid(this);
		Intent intent = getIntent();
		// A missing "type" extra becomes 8, so any launch that doesn't pass 1 takes the else
		// branch below.
		int type =intent.getIntExtra("type", 8);
		if(type ==1){
			nickname =intent.getStringExtra("nickname");
			to_userid = intent.getStringExtra("to_userid");

			//type为1则是聊天列表里面传过来,sendID就为to_userid
			sendID=to_userid;
		}else{
			nickname =intent.getStringExtra("nickname");
			from_id = intent.getStringExtra("from_id"); 
			to_userid = intent.getStringExtra("to_userid");

			//从通知过来的，先判断接收到to_userid是不是自己的id，是自己的id，则sendID为发件人id
			//如果不是自己的id，则会客ID是收件人id
			if(mUserid.equals(to_userid)){
				sendID=from_id;
			}else{
				sendID=to_userid;
			}
		}

		// The views must exist before the receiver is registered and before data loads, because
		// both paths write to the list view.
		initView();
		initRece();
		tv_chat_name.setText(nickname);
		initData();
		initEvent();
		initSystemBar();
	}

	/**
	 * Asks the server for the history between mUserid and sendID and rebuilds the list from it.
	 * Each call makes a new adapter rather than adding to the old one. An empty message list
	 * leaves whatever the list showed before, and a non-"0" errcode is passed to
	 * ErrorCode.ErrorShow.
	 */
	private void initData() {

		String userid = ShareUserinfo.getUserid(this);
		if(!Util.empty(userid)){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", mUserid);
			map.put("friendid", sendID);
			String uil =PalyUrl.getUrl()+"/index.php?r=APPApi/talk";
			Util.sendRequest(this,Request.Method.POST, uil, map, new Util.AsyncListener() {
				@Override
				public void onComplete(JSONObject jsonObject) {
					try {
						Gson gson =new Gson();
						ChatData_Bean chatData_Bean = gson.fromJson(jsonObject.toString(), ChatData_Bean.class);
						String errcode = chatData_Bean.errcode;
						ArrayList<ChatData_Bean.ChatData> messageList = chatData_Bean.messageList;

						if("0".equals(errcode)){
							// getResultChatData reads element 0 without a check, so this size test
							// is its precondition.
							if(messageList.size()>0){//多于0条，说明有数据
								//对数据进行修改
								ArrayList<ResultChatData> resultChatDataAll = getResultChatData(messageList);
								//如果全部数据>0条则说明有记录
								mChat_Adapter = new Chat_Adapter(Chat_Activity.this, resultChatDataAll);
								lv_chat_listview.setAdapter(mChat_Adapter);
								// Selecting the position equal to the row count scrolls the list
								// to its last row.
								lv_chat_listview.setSelection(mChat_Adapter.getCount());
								mChat_Adapter.notifyDataSetChanged();
							}

						}else{
							ErrorCode.ErrorShow(errcode,Chat_Activity.this);

						}

					} catch (Exception e) {
						e.printStackTrace();
						Util.showToast(Chat_Activity.this,"解析数据失败", Toast.LENGTH_LONG);
					}
				}

				@Override
				public void onException(Object exceptionInfo) {
					Util.showToast(Chat_Activity.this,"请求数据失败",Toast.LENGTH_LONG);
				}
			});
		}
	}

	//实例化控件
	private void initView() {
		ll_chat_titlebar =(RelativeLayout) findViewById(R.id.ll_chat_titlebar);
		tv_chat_name =(TextView) findViewById(R.id.tv_chat_name);
		lv_chat_listview =(ListView) findViewById(R.id.lv_chat_listview);
		bt_chat_send =(Button) findViewById(R.id.bt_chat_send);
		et_chat =(EditText) findViewById(R.id.et_chat);
		it_chat_fanhui =(ImageButton) findViewById(R.id.it_chat_fanhui);
		rl_edit =(RelativeLayout) findViewById(R.id.rl_edit);

	}

	//各种点击事件和监听器
	//键盘弹出时，滚到最底部；让listView不能输入
	@SuppressLint("NewApi")
	private void initEvent() {
		it_chat_fanhui.setOnClickListener(this);
		bt_chat_send.setOnClickListener(this);
		et_chat.setOnClickListener(this);

		//listView触碰到，让软件盘消失
		lv_chat_listview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Moving focus to the list takes it away from the input box before the keyboard is
				// hidden. Returning false lets the list still scroll with the same touch.
				lv_chat_listview.setFocusable(true);
				lv_chat_listview.setFocusableInTouchMode(true);
				lv_chat_listview.requestFocus();
				Util.hideSoftKeyboard(Chat_Activity.this);
				return false;
			}
		});

		//点击键盘弹框的时候，滚到底部
		et_chat.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasfocus) {
				if( hasfocus == true ) {
					// The 300 ms delay gives the keyboard time to open before the list scrolls to
					// its last row.
					new Handler().postDelayed(new Runnable(){
						public void run() {
							Chat_Activity.this.runOnUiThread(new Runnable(){
								public void run() {
									// The adapter is null until the first non-empty history
									// arrives, so there is nothing to scroll before that.
									if(mChat_Adapter!=null){
										lv_chat_listview.setSelection(mChat_Adapter.getCount());
									}
								}
							});
						}
					}, 300);
				}
			}
		});
		//点击输入框时，输入栏位置变化（键盘弹出）则滚到底部
		et_chat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Records the input bar's Y position at the moment of the tap.
				final float  h = rl_edit.getY();

				new Handler().postDelayed(new Runnable(){
					public void run() {
						// If the bar hasn't moved after 200 ms, the keyboard didn't change the
						// layout, so no scroll is done.
						if( h == rl_edit.getY() ){
							return ;
						}
						Chat_Activity.this.runOnUiThread(new Runnable(){
							public void run() {
								if(mChat_Adapter!=null){
									lv_chat_listview.setSelection(mChat_Adapter.getCount());
								}
							}
						});
					}
				}, 200);
			}
		});

	}
	private void initSystemBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			tibarHerght.setTranslucentStatus(this, true);
			// A top padding of the status bar's height keeps the title below the translucent
			// status bar.
			ll_chat_titlebar.setPadding(0, tibarHerght.getStatusBarHeight(this), 0, 0);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.popcolor);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.it_chat_fanhui:
			// Broadcasts "com.garralio.chat_faihui" before finishing, so any listener registered
			// for it hears that this screen is closing.
			Intent intent_chat = new Intent("com.garralio.chat_faihui");
			sendBroadcast(intent_chat);
			finish();
			break;
		case R.id.bt_chat_send:
			String msg =et_chat.getText().toString();

			//首先判断是不是表情
			for (int i = 0; i < msg.length(); i++) {
				if (Util.isEmojiCharacter(msg.charAt(i))){
					Toast.makeText(this, "暂不支持表情哦", Toast.LENGTH_SHORT).show();
					return;
				}
			}


			// For user id "88" the URL check is skipped. Otherwise this branch is the same as the
			// one below, except for the analytics event name.
			if("88".equals(mUserid)){
				if(!Util.empty(msg)){
					byte[] jsonByte = Util.getJson(msg,sendID);
					// Sending needs the shared socket to be open. The input is cleared only after
					// ws.send returns, so a failed send keeps the text for another try.
					if(MainActivity.ws != null && MainActivity.ws.isOpen()){
						MainActivity.ws.send(jsonByte);
						et_chat.setText(null);
					}else{
						Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this, "不能发空消息", Toast.LENGTH_SHORT).show();
				}

				// The event is logged on every tap that gets past the emoji check, even when the
				// message was empty or the socket was closed.
				MobclickAgent.onEvent(this, "chat_service_send");
			}else{
				//判断不能发送网址
				if(isUrl(msg)){
					Toast.makeText(this, "非客服无法发送网址", Toast.LENGTH_SHORT).show();
				}else{
					//是普通用户，先判断不能发空消息
					if(!Util.empty(msg)){
						byte[] jsonByte = Util.getJson(msg,sendID);
						if(MainActivity.ws != null && MainActivity.ws.isOpen()){
							MainActivity.ws.send(jsonByte);
							et_chat.setText(null);
						}else{
							Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(this, "不能发空消息", Toast.LENGTH_SHORT).show();
					}
				}

				MobclickAgent.onEvent(this, "chat_send");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Makes one display row per message, in server order. Between two neighbouring messages whose
	 * addtime values differ by more than 300, it first adds a time row whose from_id is the fixed
	 * time label. Example: addtimes 1000, 1100 and 1500 give rows msg0, msg1, then a time row for
	 * 1500, then msg2. The first message never gets a time row before it.
	 */
	private ArrayList<ResultChatData> getResultChatData(ArrayList<ChatData_Bean.ChatData> messageList) {
		ArrayList<ResultChatData> resultChatDataAll =new ArrayList<>();
		//加第一条数据
		resultChatData =new ResultChatData();
		resultChatData.setIcon(messageList.get(0).fromUserInfo.headimg);
		resultChatData.setMsg(messageList.get(0).msg);
		resultChatData.setFrom_id(messageList.get(0).from_id);
		resultChatDataAll.add(resultChatData);
		//然后循环
		for (int i = 0; i < messageList.size()-1; i++) {
			resultChatData =new ResultChatData();
			long time_1 = 0;
			long time_2 =0;
			// A failed parse leaves that value at 0, so the gap is then measured against 0 and is
			// likely to add a time row.
			try {
				time_1 = Long.parseLong(messageList.get(i).addtime);
				time_2= Long.parseLong(messageList.get(i+1).addtime);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (Math.abs(time_2-time_1)>300) {
				ResultChatData resultChatData_temp =new ResultChatData();
				resultChatData_temp.setFrom_id("时间");
				resultChatData_temp.setTime(Util.getFormatDate(time_2));
				resultChatDataAll.add(resultChatData_temp);
			}
			resultChatData.setIcon(messageList.get(i+1).fromUserInfo.headimg);
			resultChatData.setMsg(messageList.get(i+1).msg);
			resultChatData.setFrom_id(messageList.get(i+1).from_id);

			resultChatDataAll.add(resultChatData);
		}
		return resultChatDataAll;
	}
	/**
	 * 得到服务器的数据
	 */
	public void getMsgString(String result){
		try {
			JSONObject jsonObject = new JSONObject(result);
			String errcode = jsonObject.getString("errcode");

			if("0".equals(errcode)){
				initData();
			}

		} catch (JSONException e) {
			Toast.makeText(this, "json数据解析异常", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * 注册广播接收者
	 */
	public void initRece(){
		chatReceiver = new ChatReceiver(new ChatCallback() {

			@Override
			public void onGetMsg(String msg) {
				getMsgString(msg);
			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garralio.chat");
		// Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
		// long as this activity.
		registerReceiver(chatReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(chatReceiver);
	}
	/**
	 * Returns true only when the text contains a dot and also contains one of the listed suffixes
	 * as a plain substring. The first test reduces to "contains a dot", because each www form
	 * contains one. Example: "see a.com" is true, "3.5 kg" is false, and "a.meeting" is true
	 * because it contains ".me".
	 */
	private boolean isUrl(String msg){
		boolean isurl=true;
		//判断是否包含网址特征和常见域名后缀

		if(		msg.contains("www.")||
				msg.contains("http://www.")||
				msg.contains("https://www.")||
				msg.indexOf(".")!=-1){
			if(
					msg.contains(".com")||
					msg.contains(".cn")||
							msg.contains(".xyz")||
							msg.contains(".club")||
							msg.contains(".site")||
							msg.contains(".top")||
							msg.contains(".ren")||
							msg.contains(".loan")||
							msg.contains(".bid")||
							msg.contains(".online")||
							msg.contains(".website")||
							msg.contains(".space")||
							msg.contains(".tech")||
							msg.contains(".wang")||
							msg.contains(".news")||
							msg.contains(".link")||
							msg.contains(".date")||
							msg.contains(".pub")||
							msg.contains(".red")||
							msg.contains(".win")||
							msg.contains(".mpbi")||
							msg.contains(".press")||
							msg.contains(".video")||
							msg.contains(".cc")||
							msg.contains(".market")||
							msg.contains(".live")||
							msg.contains(".studio")||
							msg.contains(".help")||
					
					msg.contains(".net")||
					msg.contains(".info")||
							msg.contains(".biz")||
							msg.contains(".click")||
							msg.contains(".pics")||
							msg.contains(".photo")||
							msg.contains(".trade")||
							msg.contains(".science")||
							msg.contains(".party")||
							msg.contains(".rocks")||
							msg.contains(".band")||
							msg.contains(".gift")||
							msg.contains(".wiki")||
							msg.contains(".design")||
							msg.contains(".software")||
							msg.contains(".com.cn")||
					msg.contains(".org")||
					msg.contains(".net.cn")||

					msg.contains(".tv")||
					msg.contains(".me")||
					msg.contains(".co")||
					msg.contains(".org.cn")||
					msg.contains("gov.cn")||
					msg.contains(".name")||
					msg.contains(".xin")
					){
				isurl=true;
			}else{
				isurl=false;
			}
		}else{
			isurl=false;
		}

		return isurl;
	}
}
