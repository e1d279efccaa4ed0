/*
 * Shows a grid of games the user has played, in one of two modes. With no stored user id it reads
 * game ids from a local SQLite table, newest first, and fetches each game's details one request at
 * a time. Otherwise it asks the server for page 1 of the played list, and fetches later pages when
 * the user taps the more text or pulls up. Both modes fill the shared list field, and showGridView
 * hands that list to the adapter. Tapping an item records its id and opens GamesActivity with the
 * game's url, name, code and orientation flag.
 */
package com.garralio.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.garralio.R;
import com.garralio.tools.Aligames_Adapter;
import com.garralio.tools.Util;
import com.garralio.until.AsyncHttpClientProxy;
import com.garralio.until.AsyncHttpClientProxy.iAsyncHttpClientProxyListener;
import com.garralio.until.ContactP;
import com.garralio.until.ErrorCode;
import com.garralio.until.Keep_PlayedGames;
import com.garralio.until.MySQLiteHelper;
import com.garralio.until.PalyUrl;
import com.garralio.until.ShareUserinfo;
import com.garralio.until.tibarHerght;
import com.garralio.view.PullToRefreshView;
import com.garralio.view.PullToRefreshView.OnFooterRefreshListener;
import com.garralio.view.PullToRefreshView.OnHeaderRefreshListener;
import com.garralio.view.PullToRefreshView.OnViewChangedListener;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayedGame_Activity extends Activity implements OnClickListener,OnHeaderRefreshListener,OnFooterRefreshListener,OnViewChangedListener{

	/**
	 * Ids for the current local chain; show_list replaces this reference, and that is how replies
	 * from an earlier chain are recognised.
	 */
	private List<String> gamesList;

	private TextView readMoreViw;

	private ImageView played_fanhui;

	private GridView gridview;

	/**
	 * Single backing list shared by every load path and the adapter; item clicks index into it, so
	 * its order must match what the grid shows.
	 */
	private ArrayList<ContactP> list = new ArrayList<ContactP>();

	private PullToRefreshView mPullToRefreshView;

	private Aligames_Adapter gamesAdapter;

	/**
	 * Total page count reported by the server; it stays 0 until page 1 arrives, so a more request
	 * before then takes the no-more branch.
	 */
	private int countPage;
	
	/**
	 * Next server page to request; it starts at 2 because getData_Yse always loads page 1, and a
	 * header refresh resets it to 2.
	 */
	private int page = 2;
	
	private int pageSize = 10;
	
	/**
	 * Position in gamesList of the id being fetched in the local chain.
	 */
	private int index = 0;
	
	private LinearLayout played_tibar;

	private String userid;
	
	/**
	 * Once set, taps on the more text do nothing until a header refresh clears it.
	 */
	private boolean isAllLoaded = false;
	
	/** True while a getMoreData_Yse request is on its way, so a second tap does not ask for the same page. */
	private boolean isLoading = false;
	
	/**
	 * Chosen in onCreate from whether a user id is stored; it decides whether a pull down rebuilds
	 * from the database or from the server, and whether onViewChange toggles the more text.
	 */
	private boolean isLocal = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the platform throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.playedgame_activity);
		// init runs first because initSystemBar and both load paths use the views it looks up.
		init();
		initSystemBar();
		userid = ShareUserinfo.getUserid(this);
		// With no user id there is no server paging, so the more text is hidden and the list comes
		// only from the local database.
		if(Util.empty(userid)){
			isLocal = true;
			readMoreViw.setVisibility(View.GONE);
			show_list();
		}else{
			isLocal = false;
			getData_Yse();	
		}
	}
	
	/** 系统状态栏的颜色设置*/
	private void initSystemBar() {
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
			tibarHerght.setTranslucentStatus(this, true);
			// Top padding of the status bar's height, so the title bar does not sit under the translucent status
			// bar.
			played_tibar.setPadding(0, tibarHerght.getStatusBarHeight(this), 0, 0);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.popcolor);
	}
	
	private void init(){
		readMoreViw = (TextView) findViewById(R.id.pull_to_load_text);
		played_fanhui = (ImageView) findViewById(R.id.played_fanhui);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.played_lin);
		gridview = (GridView) findViewById(R.id.palyed_list);
		played_tibar = (LinearLayout) findViewById(R.id.played_tibar);
		
		played_fanhui.setOnClickListener(this);

		readMoreViw.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if(!isAllLoaded){
					readMoreViw.setText("正在加载...");
					if(!Util.empty(userid)){
						getMoreData_Yse();	
					}
				}
			}
		});
		
		gridview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(final AdapterView<?> arg0, final View arg1,
					final int position, final long arg3) {
				Intent intent = new Intent(PlayedGame_Activity.this,
						GamesActivity.class);
				// The position maps straight into list because the adapter was built on that same
				// list object.
				ContactP game = list.get(position);
				String games_url = game.getAllgame_gameurl();
				String games_name = game.getAllgame_sname();
				String horizontal = game.getHorizontal();
				String code = game.getCode();
				if (horizontal.equals("1") || horizontal == "1") {
					intent.putExtra("horizontal", "1");
				}
				intent.putExtra("games_url", games_url);
				intent.putExtra("game_name", games_name);
				intent.putExtra("code", code);
				// 保存游戏id在数据库
				String gameid = game.getGames_id();
				String userid = ShareUserinfo.getUserid(PlayedGame_Activity.this);
				// Records the tapped game id for the current user before the game is launched.
				Keep_PlayedGames
				.Keep_playgame(PlayedGame_Activity.this, userid, gameid);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.stop_x);
			}
		});
	}

	/*显示列表数据*/
	private void showGridView(ArrayList<ContactP> list) {
		// The pull listeners are set only when the first data arrives, or when the server's first
		// page fails. If nothing loads otherwise, pulling has no effect.
		if (gamesAdapter == null) {
			// The first call wraps the shared list; later calls pass the same list to onDateChange
			// so the grid redraws with the new contents.
			gamesAdapter = new Aligames_Adapter(PlayedGame_Activity.this, list);
			gridview.setAdapter(gamesAdapter);
			mPullToRefreshView.setOnHeaderRefreshListener(PlayedGame_Activity.this);
			mPullToRefreshView.setOnFooterRefreshListener(PlayedGame_Activity.this);
			mPullToRefreshView.setOnViewChangedListener(this);
		} else {
			gamesAdapter.onDateChange(list);
		}
	}
	
	/** 判断用户为本地用户时列表数据展示*/
	private void show_list(){
		// Cleared before a new chain starts, so a pull-down rebuild does not append the same games
		// twice.
		list.clear();
		gamesList = getGamesIdList();
		// With an empty id list no request is made, so the adapter and pull listeners stay unset
		// unless an earlier load set them.
		if (gamesList.size() != 0) {
			index = 0;
			showItem(index);
		}
	}
	
	/**
	 * Loads one id at a time. Each response, failed or not, calls this again with the next index, so
	 * items keep the database order and one bad id does not stop the rest.
	 */
	private void showItem(int index) {
		if (index < gamesList.size()) {
			getData_no(gamesList.get(index));
		}
	}
	
	/**根据游戏id得到详情，*/
	private void getData_no(String gamesid) {
		if(gamesid != null){
			String url = PalyUrl.getUrl() + "index.php?r=APPApi/getGameInfo"+"&gameid="+ gamesid;
			// show_list starts a new chain with a new id list; a reply for an older chain is dropped.
			final List<String> chain = gamesList;
			AsyncHttpClientProxy.getJson(PlayedGame_Activity.this, url, new iAsyncHttpClientProxyListener() {
				
				@Override
				public void successHandler(JSONObject resultJsonObject) {
					if (chain != gamesList) return;
					try {
						String code = (String) resultJsonObject.get("errcode");
						if (code.equals("0")) {
							ContactP data = new ContactP();												
							data.setAllgame_iocnPath((String) resultJsonObject.get("logo"));
							data.setAllgame_sname((String) resultJsonObject.get("name"));
							data.setNum_played((String) resultJsonObject.get("hot"));
							data.setNow_play_iamge("2130837968");// 获取图标路经
							data.setAllgame_gameurl((String) resultJsonObject.get("url"));
							data.setGames_id(resultJsonObject.getString("id"));
							data.setHorizontal(resultJsonObject.get("horizontal").toString());
							data.setCode(resultJsonObject.get("code").toString());
							list.add(data);
							showGridView(list);
							// The next id is requested only after this reply is handled, so at
							// most one detail request is in flight per chain.
							index++;
							showItem(index);
						} else {
							// A server error code is shown and the chain still moves on to the
							// next id.
							ErrorCode.ErrorShow(code, PlayedGame_Activity.this);
							showItem(++index);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed reply also advances the chain instead of stopping it.
						showItem(++index);
					}
				}
				
				@Override
				public void failureHandleer(VolleyError error) {
					if (chain == gamesList) showItem(++index);
				}
			});
		}
	}
	
	/**根据用户userid从服务器得到玩过的游戏列表*/
	private void getData_Yse() {
		// Always page 1 with 10 items; further pages come from getMoreData_Yse, starting at page
		// 2.
		String url = PalyUrl.getUrl() + "index.php?r=APPApi/playedGameList"
				+"&userid="+userid+"&page=1&pageSize=10";
		System.out.println("执行了一次:"+url);
		AsyncHttpClientProxy.getJson(PlayedGame_Activity.this, url,new iAsyncHttpClientProxyListener() {
			
			@Override
			public void successHandler(JSONObject resultJsonObject) {
				try {
					String code = (String) resultJsonObject.get("errcode");
					if (code.equals("0")) {
						countPage=resultJsonObject.getInt("countPage");
						// With a single page there is nothing more to load, so the more text is
						// hidden.
						if(countPage==1){
							readMoreViw.setVisibility(View.GONE);
						}
						String gamesList = resultJsonObject.getString("gamesList");
						JSONArray gamelist = new JSONArray(gamesList);
						// Cleared only after a successful reply, so a failed refresh keeps the
						// items already shown.
						list.clear();
						for (int i = 0; i < gamelist.length(); i++) {
							JSONObject temp = (JSONObject) gamelist.get(i);
							ContactP data = new ContactP();
							String game_id = temp.getString("id");
							System.out.println("1111111111111111:"+game_id);
							data.setAllgame_iocnPath((String) temp.get("logo"));
							data.setAllgame_sname((String) temp.get("name"));
							data.setNum_played((String) temp.get("hot"));
							data.setNow_play_iamge("2130837968");// 获取图标路经
							data.setAllgame_gameurl((String) temp.get("url"));
							data.setGames_id(temp.getString("id"));
							data.setHorizontal(temp.get("horizontal").toString());
							data.setCode(temp.get("code").toString());
							list.add(data);
							}
						showGridView(list);					
					} else {
						ErrorCode.ErrorShow(code, PlayedGame_Activity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
			
			@Override
			public void failureHandleer(VolleyError error) {
				// The pull listeners are set here too, so a pull down can try again.
				showGridView(list);
				Util.showToast(PlayedGame_Activity.this, "请求数据失败", Toast.LENGTH_LONG);
			}
		});		
	}
	
	/**得到更多数据的显示*/
	private void getMoreData_Yse() {
		if (isLoading) return;
		// Example: with countPage 3, page 2 is requested and the reply sets page to 3, and 3 > 3
		// is false, so the text stays. The next request fetches page 3 and sets page to 4, which
		// hides the text.
		if (page <= countPage) {
			isLoading = true;
			String requestUrl = PalyUrl.getUrl()+ "index.php?r=APPApi/playedGameList"+"&userid="+userid+"&page="+ page + "&pageSize=" + "10";
			AsyncHttpClientProxy.getJson(PlayedGame_Activity.this, requestUrl, new iAsyncHttpClientProxyListener() {
				
				@Override
				public void successHandler(JSONObject resultJsonObject) {
					try {
						String code = (String) resultJsonObject.get("errcode");
						if (code.equals("0")) {
							// The next page is taken from the reply's page number plus one rather
							// than from the local counter.
							page = resultJsonObject.getInt("page");
							System.out.println("页数page:"+page);
							pageSize = resultJsonObject.getInt("pageSize");
							System.out.println("每页数量pageSize:"+pageSize);
							countPage=resultJsonObject.getInt("countPage");
							page++;
							if(page>countPage){
								readMoreViw.setVisibility(View.GONE);
							}
							String gamesList = resultJsonObject.getString("gamesList");
							JSONArray gamelist = new JSONArray(gamesList);
							System.out.println("数组长度："+gamelist.length());
							for (int i = 0; i < gamelist.length(); i++) {
								JSONObject temp = (JSONObject) gamelist.get(i);
								ContactP data = new ContactP();
								data.setAllgame_iocnPath((String) temp.get("logo"));
								data.setAllgame_sname((String) temp.get("name"));
								data.setNum_played((String) temp.get("hot"));
								data.setNow_play_iamge("2130837968");// 获取图标路经
								data.setAllgame_gameurl((String) temp.get("url"));
								data.setGames_id(temp.getString("id"));
								data.setHorizontal(temp.get("horizontal").toString());
								data.setCode(temp.get("code").toString());
								// New items are appended, not swapped in, so each page follows the
								// earlier ones in the grid.
								list.add(data);
							}
							showGridView(list);
						} else {
							ErrorCode.ErrorShow(code, PlayedGame_Activity.this);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The label and isLoading are reset after success, an error code or bad JSON
					// alike, so the user can try again.
					readMoreViw.setText("查看更多");
					isLoading = false;
				}
				
				@Override
				public void failureHandleer(VolleyError error) {
					readMoreViw.setText("查看更多");
					isLoading = false;
				}
			});
		} else {
			// No page is left: taps are blocked and the more text is hidden until a header
			// refresh.
			isAllLoaded = true;
			readMoreViw.setText("查看更多");
			readMoreViw.setVisibility(View.GONE);
			Toast.makeText(PlayedGame_Activity.this, "没有更多了",Toast.LENGTH_SHORT).show();
		}
	}
	
	/*本地得到数据库的数据*/
	public List<String> getGamesIdList() {
		List<String> result = new ArrayList<String>();
		MySQLiteHelper myHelper = new MySQLiteHelper(this, "gameid.db", null, 1);
		SQLiteDatabase db = myHelper.getReadableDatabase();
		// Newest first by the time column; only the gameid column is read from each row.
		String sql = "select rowid,* from gameid order by time desc";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			String gameid = cursor.getString(cursor.getColumnIndexOrThrow("gameid")); 
			result.add(gameid);
		}
		// The cursor and helper are closed before returning; the result holds plain strings, so
		// nothing later needs the database open.
		cursor.close();
		myHelper.close();
		return result;
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Posting with no delay runs the work after the current touch handling on the UI thread;
		// the footer is released at once while any request goes on.
		mPullToRefreshView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Call onFooterRefreshComplete to signal PullToRefreshView
				// update complete.
				mPullToRefreshView.onFooterRefreshComplete();
				// Pulling up has no effect for a local user, since local mode has no pages.
				if(!Util.empty(userid)){
					readMoreViw.setText("正在加载...");
					getMoreData_Yse();	
				}
			}
		}, 0);
		
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Reset before reloading, so paging after a refresh starts again from page 2.
				page=2;
				// Call onHeaderRefreshComplete to signal PullToRefreshView
				// update complete.
				mPullToRefreshView.onHeaderRefreshComplete();
				// A local user's chain is rebuilt from the database; a server user gets page 1
				// again, with the more text shown and the all-loaded flag cleared.
				if(isLocal){
					show_list();
				}else{
					isAllLoaded = false;
					readMoreViw.setVisibility(View.VISIBLE);
					getData_Yse();
				}
			}
		}, 0);
	}
	
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.played_fanhui:
			PlayedGame_Activity.this.finish();
			overridePendingTransition(R.anim.stop_x, R.anim.out_to_right);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The back key finishes with the same slide-out animation as the back button, and the key
		// still goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PlayedGame_Activity.this.finish();
			overridePendingTransition(R.anim.stop_x, R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onViewChange(int type) {
		// For server users only: type 0 hides the more text while keeping its space, and type 1
		// shows it again.
		if(!isLocal){
			switch (type) {
			case 0:
				readMoreViw.setVisibility(View.INVISIBLE);
				break;
			case 1:
				readMoreViw.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);//统计
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
