/*
 * Searches friends by nickname as the user types and shows either a result list or a no-results
 * panel. Every non-empty change to the search text posts userid and nickname to searchFriend
 * through Util.sendRequest. Gson parses the reply into SearchFriend_Bean, and when errcode is "0"
 * the list gets a fresh FriendSearch_Adapter. A reply whose query no longer matches the field is
 * dropped, so the views always reflect the current text. The clear icon is visible only while
 * there is text, and the cancel label closes the screen.
 */
package com.garralio.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.garralio.R;
import com.garralio.adapter.FriendSearch_Adapter;
import com.garralio.bean.SearchFriend_Bean;
import com.garralio.tools.Util;
import com.garralio.until.ErrorCode;
import com.garralio.until.PalyUrl;
import com.garralio.until.ShareUserinfo;
import com.garralio.until.tibarHerght;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ChatSearch_Activity extends Activity implements View.OnClickListener{
    private ListView lv_chat;
    private EditText et_chat_search;
    private ImageView iv_chat_clean;
    private TextView tv_chat_cancel;
    private FriendSearch_Adapter friendSearch_Adapter;
    private LinearLayout ll_chat_nofriend;
    /**
     * Replaced by the parsed list on each reply rather than added to, so it holds only the latest
     * result.
     */
    private ArrayList<SearchFriend_Bean.FriendData> friendList = new ArrayList<SearchFriend_Bean.FriendData>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, which this order keeps.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chatsearch_activity);
        // initView must come before initEvent, which attaches listeners to the views it finds.
        initView();
        initData();
        initEvent();
        initSystemBar();
    }
    private void initView(){
        lv_chat = ((ListView) findViewById(R.id.lv_chat));
        et_chat_search = ((EditText) findViewById(R.id.et_chat_search));
        iv_chat_clean = ((ImageView) findViewById(R.id.iv_chat_clean));
        tv_chat_cancel = ((TextView) findViewById(R.id.tv_chat_cancel));
        ll_chat_nofriend = ((LinearLayout) findViewById(R.id.ll_chat_nofriend));
    }
    /**
     * Left empty, so nothing is requested until the user types.
     */
    private void initData(){

    }
    private void initEvent(){
        iv_chat_clean.setOnClickListener(this);
        tv_chat_cancel.setOnClickListener(this);
        et_chat_search.addTextChangedListener(watcher_message);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_chat_clean://清除
                // Clearing the text fires the watcher with empty text, which hides both result
                // views and the clear icon.
                et_chat_search.setText(null);
                break;
            case R.id.tv_chat_cancel:
                ChatSearch_Activity.this.finish();
                break;
        }
    }
    /**
     * Assigned when the activity object is constructed, so it already exists when initEvent
     * registers it.
     */
    private TextWatcher watcher_message = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // With empty text, both views are hidden and no request is sent.
            if("".equals(et_chat_search.getText().toString())){
                lv_chat.setVisibility(View.GONE);
                ll_chat_nofriend.setVisibility(View.GONE);
            }
            // Every other text change sends a request; nothing is sent when no userid is stored.
            String userid =  ShareUserinfo.getUserid(ChatSearch_Activity.this);
            // Captured as final so the reply handler can compare it with the text in the field at
            // the time the reply arrives.
            final String nickname = et_chat_search.getText().toString();

            // The text is not trimmed, so a single space still sends a search.
            if(!Util.empty(userid) && !"".equals(nickname)){
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("userid", userid);
                map.put("nickname", nickname);
                // POST parameters are userid and nickname, put in the map above.
                String searchUrl = PalyUrl.getUrl() + "/index.php?r=APPApi/searchFriend";

                Util.sendRequest(ChatSearch_Activity.this, Request.Method.POST, searchUrl, map, new Util.AsyncListener() {
                    @Override
                    public void onComplete(JSONObject jsonObject) {
                        // A reply to text typed over since is stale: the latest text's reply shows.
                        if (!nickname.equals(et_chat_search.getText().toString())) {
                            return;
                        }
                        try {
                            Gson gson = new Gson();
                            // Gson fills errcode and friendList by field name; any exception from
                            // parsing or using the result is caught below and shown as a
                            // parse-failure toast.
                            SearchFriend_Bean searchFriend_bean = gson.fromJson(jsonObject.toString(),SearchFriend_Bean.class);
                            String errcode = searchFriend_bean.errcode;

                            friendList = searchFriend_bean.friendList;
                            if("0".equals(errcode)){
                                // An empty list with errcode "0" shows the no-friend panel instead
                                // of the list.
                                if(friendList.size()==0){
                                    lv_chat.setVisibility(View.GONE);
                                    ll_chat_nofriend.setVisibility(View.VISIBLE);
                                }else{
                                    lv_chat.setVisibility(View.VISIBLE);
                                    ll_chat_nofriend.setVisibility(View.GONE);
                                    // A new adapter is built for each reply and set on the list,
                                    // replacing the previous one.
                                    friendSearch_Adapter = new FriendSearch_Adapter(ChatSearch_Activity.this,friendList);
                                    lv_chat.setAdapter(friendSearch_Adapter);
                                    friendSearch_Adapter.notifyDataSetChanged();
                                }
                            }else{
                                ErrorCode.ErrorShow(errcode,ChatSearch_Activity.this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Util.showToast(ChatSearch_Activity.this,"解析数据失败",Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onException(Object exceptionInfo) {
                        // A failed request shows a toast and leaves the current views unchanged.
                        Util.showToast(ChatSearch_Activity.this,"请求数据失败",Toast.LENGTH_LONG);
                    }
                });
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The clear icon tracks the field: visible for any non-empty text, gone when the field
            // is empty.
            if (editable.length() > 0) {
                iv_chat_clean.setVisibility(View.VISIBLE);

            } else {
                iv_chat_clean.setVisibility(View.GONE);
            }
        }
    };


    //沉侵式状态栏
    private void initSystemBar()
    {
        // Same status bar handling as the other screens: API 19+ translucent bar with the status
        // bar's height as top padding.
        if (Build.VERSION.SDK_INT >= 19) {
              tibarHerght.setTranslucentStatus(this,true);
              findViewById(R.id.ll_chat_tibar).setPadding(0, tibarHerght.getStatusBarHeight(this), 0, 0);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.popcolor);
    }
}
