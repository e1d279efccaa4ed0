/*
 * Shows the user's gift list one server page at a time, with pull-to-refresh and a tappable "load
 * more" text. initData posts the next page number and appends the returned items, or replaces the
 * list when asked to clear. It advances the page counter only when the reply's errcode is "0". A
 * pull on the header resets to page 1, and a pull on the footer or a tap on the text requests the
 * next page. The counters page, countPage and isAllLoaded are shared by all these paths, and a
 * loading dialog is shown before each request.
 */
package com.garralio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.garralio.R;
import com.garralio.adapter.LinBao_Adapter;
import com.garralio.bean.LiBao_Bean;
import com.garralio.dialog.LoadingDialog;
import com.garralio.tools.Util;
import com.garralio.until.PalyUrl;
import com.garralio.until.ShareUserinfo;
import com.garralio.view.MyListView;
import com.garralio.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_libao extends Fragment implements PullToRefreshView.OnHeaderRefreshListener,
	PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnViewChangedListener{
	/**
	 * Read once when the view is created, so a later login or logout is not seen until the view is
	 * rebuilt.
	 */
	private String mUserID;
	private LoadingDialog loadingDialog;
	private PullToRefreshView mPullToRefreshView;
	private TextView mLoadTextView;
	private MyListView mMyListView;
	/**
	 * Starts at 1 so the first request passes the page <= countPage check before the server has
	 * reported the real total.
	 */
	private int countPage = 1;
	/**
	 * The 1-based number of the next page to request.
	 */
	private int page = 1;
	private int pageSize = 10;
	private ArrayList<LiBao_Bean.LinBaoData> mLinBaoList = new ArrayList<LiBao_Bean.LinBaoData>();
	private LinBao_Adapter mAdapter;
	/**
	 * Set only when a load is attempted after the last page; it blocks further taps on the load
	 * text.
	 */
	private boolean isAllLoaded = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_libao,container,false);
		mUserID = ShareUserinfo.getUserid(getActivity());
		loadingDialog = new LoadingDialog(getActivity());
		mPullToRefreshView = (PullToRefreshView)view.findViewById(R.id.pull_gift);
		mLoadTextView = (TextView)view.findViewById(R.id.pull_to_load_text_gift);
		mMyListView = (MyListView)view.findViewById(R.id.mlv_gift);
		mAdapter = new LinBao_Adapter(getActivity(), mLinBaoList);
		mMyListView.setAdapter(mAdapter);
		initEvent();
		// The first load clears the list, so the items from the first reply become the whole list.
		loadingDialog.show("处理中...", false, null);
		initData(true);
		return view;
	}
	
	/**
	 * 初始化事件
	 */
	private void initEvent(){
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnViewChangedListener(this);
		mPullToRefreshView.setRefreshTimeEnable(false);
		mLoadTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!isAllLoaded) {
					mLoadTextView.setText("正在加载...");
					loadingDialog.show("处理中...", false, null);
					initData(false);
				}
			}
		});
	}

	/**
	 * 加载下一页数据
	 * @param isClear
	 * 			true:清空后添加
	 */
	private void initData(final boolean isClear){
		// Example: with countPage 3, successful loads move page from 1 to 2, 3 and then 4; at 4 no
		// request is sent and the "no more gifts" toast appears.
		if (page <= countPage) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("page", String.valueOf(page));
			hashMap.put("pageSize", String.valueOf(pageSize));
			hashMap.put("userid", mUserID);

			Util.sendRequest(getActivity(), Request.Method.POST, PalyUrl.getUrl() + "/index.php?r=APPApi/newgiftList", hashMap, new Util.AsyncListener() {
				
				@Override
				public void onComplete(JSONObject jsonObject) {
					Gson gson = new Gson();		
					LiBao_Bean liBao_Bean = gson.fromJson(jsonObject.toString(), LiBao_Bean.class);
					String errcode = liBao_Bean.errcode;
					if ("0".equals(errcode)) {
						// The page advances only on success, so a failed reply makes the next
						// attempt request the same page.
						page ++;
						countPage = Integer.parseInt(liBao_Bean.countPage);
						// Hides the load text as soon as the page just loaded was the last one.
						if (page > countPage) {
							mLoadTextView.setVisibility(View.GONE);
						}
						// Clearing waits for a successful reply, so on failure the old items stay.
						if (isClear) {
							mLinBaoList.clear();
						}
						ArrayList<LiBao_Bean.LinBaoData> gamesList = liBao_Bean.gamesList; 
						for (int i = 0; i < gamesList.size(); i++) {
							mLinBaoList.add(gamesList.get(i));
						}
						mAdapter.notifyDataSetChanged();
						mLoadTextView.setText("查看更多");
						loadingDialog.hide();
					} else {
						try {
							Toast.makeText(getActivity(), (String)jsonObject.get("errmsg"), Toast.LENGTH_LONG).show();
							loadingDialog.hide();
						} catch (JSONException e) {
							e.printStackTrace();
						}						
					}					
				}	
				
				@Override
				public void onException(Object exceptionInfo) {
					loadingDialog.hide();
				}
			});
		} else {
			// This branch is reached only on a call made after the last page has loaded.
			isAllLoaded=true;
			mLoadTextView.setText("查看更多");
			mLoadTextView.setVisibility(View.GONE);
			Toast.makeText(getActivity(),"没有更多礼包了", Toast.LENGTH_SHORT).show();
			loadingDialog.hide();
		}
	}

	@Override
	public void onViewChange(int type) {
		
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// A zero delay only defers the work to a later pass of the message loop;
		// onFooterRefreshComplete runs as soon as the request has been sent, not when its reply
		// arrives.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mLoadTextView.setText("正在加载...");
				loadingDialog.show("处理中...", false, null);
				initData(false);
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 0);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadingDialog.show("处理中...", false, null);
				// countPage keeps the last value the server sent; only page and isAllLoaded are
				// reset before reloading from page 1.
				mLinBaoList.clear();
				mAdapter.notifyDataSetChanged();
				isAllLoaded = false;
				mLoadTextView.setVisibility(View.VISIBLE);
				page =1;
				initData(true);
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 0);
	}
}
