/*
 * Shows a paged grid of games fetched from the server's gameList endpoint. A pull-down refresh
 * resets to page 1 and replaces the list. Pulling up or tapping the "查看更多" text appends the next
 * page. Each successful reply sets page, pageSize and countPage from the server and then advances
 * page; once page passes countPage, the next load request only marks everything loaded and hides
 * the more text. Tapping a game records its id for the current user and opens GamesActivity with
 * the game's url, name, code, icon and orientation flag. The list field is the adapter's backing
 * data, so every change is followed by notifyDataSetChanged.
 */
package com.garralio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.garralio.R;
import com.garralio.activity.GamesActivity;
import com.garralio.dialog.LoadingDialog;
import com.garralio.tools.Aligames_Adapter;
import com.garralio.until.AsyncHttpClientProxy;
import com.garralio.until.ContactP;
import com.garralio.until.Keep_PlayedGames;
import com.garralio.until.PalyUrl;
import com.garralio.until.ShareUserinfo;
import com.garralio.view.PullToRefreshView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_allgame extends Fragment implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnViewChangedListener{
	
    private PullToRefreshView mPullToRefreshView;
	private Aligames_Adapter gamesAdapter;
	private GridView gridview;
	/**
	 * Shared with the adapter; it is filled in place so the adapter sees the changes.
	 */
	private ArrayList<ContactP> list = new ArrayList<ContactP>();  //存放游戏的基本信息
    private View view;
    private TextView readMoreViw;
	/**
	 * Starts at 1 so that the first request passes the page<=countPage check before the server has
	 * reported a real count.
	 */
	private int countPage=1;         //总页数
	/**
	 * After a success this is the next page to ask for: the page the server echoed, plus one.
	 */
	private int page = 1;        //当前页数
	private int pageSize = 12;   //每页显示条数
	private boolean isAllLoaded=false;
	private LoadingDialog loadingDialog;
	  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	};
	
    	   
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		loadingDialog = new LoadingDialog(getActivity());
		view = inflater.inflate(R.layout.all_games, container, false);
		mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.wanguo_lin);
		readMoreViw = (TextView) view.findViewById(R.id.pull_to_load_text);
		gridview = (GridView) view.findViewById(R.id.allgames_list);
		gamesAdapter = new Aligames_Adapter(getActivity(),list);
		gridview.setAdapter(gamesAdapter);
		
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnViewChangedListener(this);
		mPullToRefreshView.setRefreshTimeEnable(false);

		// The initial load clears the list, so its reply replaces rather than appends.
		loadingDialog.show("处理中...", false, null);
		loadData(true);
		//查看更多
		readMoreViw.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// isAllLoaded is set only in loadData's else branch, so taps after the last page
				// start no request.
				if(!isAllLoaded){
					readMoreViw.setText("正在加载...");
					loadingDialog.show("处理中...", false, null);
					loadData(false);					
				}
			}
		});
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {  //游戏的item点击事件
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				
				if(loadingDialog!=null){
					loadingDialog.show("加载中...", true, null);
				}
				Intent intent=new Intent(getActivity(), GamesActivity.class);
				ContactP game=list.get(position);
				String games_url=game.getAllgame_gameurl();
				String games_name=game.getAllgame_sname();
				String horizontal = game.getHorizontal();
				String code = game.getCode(); //将横竖屏的判断传递到gameactivity中
				String icon_url = game.getIcon_url();
				// The extra is added only for "1"; any other value sends no horizontal extra at
				// all.
				if(horizontal.equals("1") || horizontal == "1"){
					intent.putExtra("horizontal", "1");
				}
				intent.putExtra("games_url", games_url);
				intent.putExtra("game_name", games_name);
				intent.putExtra("code", code);
				intent.putExtra("icon_url", icon_url);
				String gameid=game.getGames_id();
				String userid =ShareUserinfo.getUserid(getActivity());
				//将游戏id存到本地数据库准备直接调出
				Keep_PlayedGames.Keep_playgame(getActivity(), userid, gameid);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.stop_x);//游戏列表画笔动画			
			}
		});

		return view;
		
	}
	
	

	/** 分页加载游戏的数据，
	 * isClear是否清楚数据的列表。true是  false不删除，这样能够一直添加在原基础上
	 * **/
	private void loadData(final boolean isClear) {
		// Example: page=4 and countPage=3 skip the request and take the else branch, which ends
		// paging until a header refresh sets page back to 1.
		if(page<=countPage){
			
			String requestUrl = PalyUrl.getUrl()+"index.php?r=APPApi/gameList"+"&page="+page+"&pageSize="+pageSize;
			AsyncHttpClientProxy.getJson(getActivity(), requestUrl, new AsyncHttpClientProxy.iAsyncHttpClientProxyListener(){
				@Override
				public void successHandler(JSONObject resultJsonObject) {
					try {
						if (((String)resultJsonObject.get("errcode")).equals("0")) {
							// Example: the server returns page 3 of 3, so page becomes 4; since 4
							// > 3 the more text is hidden right away.
							page=resultJsonObject.getInt("page");
							System.out.println("页数page:"+page);
							pageSize=resultJsonObject.getInt("pageSize");
							countPage=resultJsonObject.getInt("countPage");
							page++;
							if(page>countPage){
								//没有更多数据
								readMoreViw.setVisibility(View.GONE);
							}
							JSONArray gamelist = resultJsonObject.getJSONArray("gamesList");
							// Clearing here, inside the reply, means the old entries remain until
							// new data has arrived; false appends to what is already shown.
							if(isClear){
								list.clear();
							}
							for (int i = 0; i < gamelist.length(); i++) {
								JSONObject temp = (JSONObject) gamelist.get(i);
								ContactP data = new ContactP();
								data.setAllgame_iocnPath((String) temp.get("logo"));
								data.setAllgame_sname((String) temp.get("name"));
								data.setNum_played((String) temp.get("hot"));
								// Stores the drawable resource id as text, not an image.
								data.setNow_play_iamge(R.drawable.now_play + "");  //添加游戏正在游玩人数和正在玩的图标。
								data.setAllgame_gameurl((String) temp.get("url"));
								data.setGames_id(temp.getString("id"));
								// toString accepts both numeric and string JSON values for
								// horizontal and code.
								data.setHorizontal(temp.get("horizontal").toString());
								data.setCode(temp.get("code").toString());
								data.setIcon_url(temp.getString("small_logo"));
								list.add(data);
								
							}
							gamesAdapter.notifyDataSetChanged();
							readMoreViw.setText("查看更多");							
						} else {
							Toast.makeText(getActivity(), resultJsonObject.getString("errmsg"), Toast.LENGTH_LONG).show();
						}
						loadingDialog.hide();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after both the success branch and a JSONException, so the label and
					// dialog are reset on every reply.
					readMoreViw.setText("查看更多");
					loadingDialog.hide();
				}
				// A network failure keeps page unchanged, so the next request asks for the same
				// page again.
				public void failureHandleer(VolleyError error){
					readMoreViw.setText("查看更多");	
					loadingDialog.hide();
				}
			});
		}else{
			isAllLoaded=true;
			readMoreViw.setText("查看更多");
			readMoreViw.setVisibility(View.GONE);
			loadingDialog.hide();
		}
	}

	/*加载更多游戏*/
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		
		// Posting with zero delay runs the load on a later pass of the UI thread, after this
		// callback returns.
		mPullToRefreshView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The footer animation is completed before loading starts; the progress is shown
				// by the dialog and label instead.
				mPullToRefreshView.onFooterRefreshComplete();
				readMoreViw.setText("正在加载...");
				loadingDialog.show("处理中...", false, null);
				loadData(false);							
			}
		}, 0);
	
	}

	/*刷新*/
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
				loadingDialog.show("处理中...", false, null);
				// The grid is emptied and isAllLoaded and page are reset before calling loadData,
				// so its page<=countPage check passes again.
				list.clear();
				gamesAdapter.notifyDataSetChanged();
				isAllLoaded=false;
				readMoreViw.setVisibility(View.VISIBLE);
				page = 1;
				loadData(true);
			

			}
		}, 0);
	}
	
	  @Override 
		public void onPause() { 
			super.onPause(); 
		 	try{
		 		// A dialog still showing is dismissed when the fragment pauses; any exception from
		 		// that is only printed.
		 		if(loadingDialog!=null && loadingDialog.isShowing()){
		 			loadingDialog.dismiss();
		 		}	
		 	}catch (Exception e) {
		 		e.printStackTrace();
		 	}      

		} 
	    @Override  
	    public void onStop() {  
	        super.onStop();    
	    } 
	    @Override
		public void onViewChange(int type) { //根据下拉状态显示或隐藏“查看更多”
			switch (type) {
			case 0:				
				readMoreViw.setVisibility(View.INVISIBLE);
				break;
			case 1:		
				readMoreViw.setVisibility(View.VISIBLE);
				break;
			}
		}
}
