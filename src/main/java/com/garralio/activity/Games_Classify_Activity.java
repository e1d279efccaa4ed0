/*
 * Shows the games of one category in a paged grid. onCreate builds the views and styles the status
 * bar. receive then reads the "classifyname" extra, maps it to a category number from 10 to 17,
 * and getData loads page 1 into the shared list. Later pages come from getMoreData, which a tap on
 * the read-more text or a footer pull starts after mapping the title text to the same category
 * number. page and countPage track how far paging has gone. A header pull resets paging, clears
 * the list and fetches page 1 again. Tapping a cell records the game as played and opens
 * GamesActivity.
 */
package com.garralio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.garralio.R;
import com.garralio.dialog.LoadingDialog;
import com.garralio.tools.Aligames_Adapter;
import com.garralio.until.AsyncHttpClientProxy;
import com.garralio.until.ContactP;
import com.garralio.until.ErrorCode;
import com.garralio.until.Keep_PlayedGames;
import com.garralio.until.PalyUrl;
import com.garralio.until.ShareUserinfo;
import com.garralio.until.tibarHerght;
import com.garralio.view.PullToRefreshView;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Games_Classify_Activity extends Activity implements
		View.OnClickListener, PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnViewChangedListener {

	private ImageView classify_fanhui;
	private TextView classify;
	private GridView gridview;
	/**
	 * Holds the games of every loaded page in request order. getData and getMoreData append to it,
	 * and receive and the header refresh clear it before page 1 is fetched again. Grid clicks
	 * index into it by position, so it must stay in step with what the adapter shows.
	 */
	private ArrayList<ContactP> list = new ArrayList<ContactP>();

	private Aligames_Adapter gamesAdapter;
	private PullToRefreshView mPullToRefreshView;
	private TextView readMoreView;
	/**
	 * Number of the next page getMoreData will request. It starts at 2 because getData always
	 * fetches page 1, and after each successful load it becomes the page number in the response
	 * plus one.
	 */
	private int page = 2;
	private LoadingDialog loadingDialog;
	private boolean isAllLoaded = false;
	/** True while a getMoreData request is on its way, so a second tap or pull does not ask for the same page. */
	private boolean isLoading = false;
	private LinearLayout view_tibar;
	/**
	 * Page-1 request of 12 games. Each caller appends "&category=" and a number from 10 to 17.
	 */
	private String url_b=PalyUrl.getUrl()+"index.php?r=APPApi/gameListForGamesCenter"+"&page=1&pageSize=12";
	/**
	 * Total page count reported by the server. It is 0 until the first response arrives, so a
	 * load-more before then fails the page <= countPage check and marks everything as loaded.
	 */
	private int countPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.games_classify);
		loadingDialog = new LoadingDialog(this);
		initView();
		initSystemBar();
		receive();
	}

	private void initView() {

		view_tibar = (LinearLayout) findViewById(R.id.games_classify_tibar);
		classify = (TextView) findViewById(R.id.classify_name);
		classify_fanhui = (ImageView) findViewById(R.id.classify_fanhui);
		gridview = (GridView) findViewById(R.id.games_classify_list);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.games_pull);
		readMoreView = (TextView) findViewById(R.id.pull_to_load_text);
		mPullToRefreshView.setRefreshTimeEnable(false);
		readMoreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title text decides the category, using the same name-to-number mapping as
				// receive; for example "射击游戏" requests category 11. A title that matches none of
				// the eight names sends no request, and the text stays on the loading message.
				if (!isAllLoaded) {
					readMoreView.setText("正在加载...");
					String textValue = classify.getText().toString();
					if (textValue != null
							&& (textValue == "休闲益智" || textValue
									.equals("休闲益智"))){
						getMoreData(10);
					} 
					else if(textValue != null
									&& (textValue == "射击游戏" || textValue
											.equals("射击游戏"))){
						getMoreData(11);
					}
					else if(textValue != null
									&& (textValue == "动作游戏" || textValue
											.equals("动作游戏"))){
						getMoreData(12);
					}
					else if(textValue != null
									&& (textValue == "体育竞技" || textValue
											.equals("体育竞技"))){
						getMoreData(13);
					}
					else if(textValue != null
									&& (textValue == "赛车游戏" || textValue
											.equals("赛车游戏"))){
						getMoreData(14);
					}
					else if(textValue != null
									&& (textValue == "休闲棋牌" || textValue
											.equals("休闲棋牌"))){
						getMoreData(15);
					}
					else if(textValue != null
									&& (textValue == "网游" || textValue
											.equals("网游"))){
						getMoreData(16);
					}
					else if(textValue != null
									&& (textValue == "角色扮演" || textValue
											.equals("角色扮演"))){
						getMoreData(17);
					}
				}
			}

		});

		classify_fanhui.setOnClickListener(this);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if (loadingDialog != null) {
					loadingDialog.show("加载中...", true, null);
				}
				Intent intent = new Intent(Games_Classify_Activity.this,
						GamesActivity.class);
				// The clicked position is read straight from list, which is why list must hold
				// exactly the games the grid shows.
				ContactP game = list.get(position);
				String games_url = game.getAllgame_gameurl();
				String games_name = game.getAllgame_sname();
				String horizontal = game.getHorizontal();
				String icon_url = game.getIcon_url();
				String code = game.getCode();
				System.out.println("拿到的code："+code);
				// The "horizontal" extra is set only when the game's value is "1"; for any other
				// value GamesActivity receives no such extra.
				if (horizontal.equals("1") || horizontal == "1") {
					intent.putExtra("horizontal", "1");
				}
				intent.putExtra("games_url", games_url);
				intent.putExtra("game_name", games_name);
				intent.putExtra("code",code);
				intent.putExtra("icon_url", icon_url);
				String gameid = game.getGames_id();
				String userid = ShareUserinfo
						.getUserid(Games_Classify_Activity.this);
				// The game is saved as played for the current user before the game screen opens.
				Keep_PlayedGames.Keep_playgame(Games_Classify_Activity.this,
						userid, gameid);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);
			}
		});
	}

	/**
	 * Starts the first load for the category named in the launch extra. A missing extra or an
	 * unknown name leaves the title unset and loads nothing, so the grid stays empty.
	 */
	public void receive() {
		Intent intent = getIntent();
		String classifyname = intent.getStringExtra("classifyname");
		if (classifyname != null) {
			classify.setText(classifyname);
			if (classifyname.equals("休闲益智")) {
				String url=url_b+"&category=10";
				list.clear();
				getData(url);
			}else if(classifyname.equals("射击游戏")) {
				String url=url_b+"&category=11";
				list.clear();
				getData(url);
			} 
			else if(classifyname.equals("动作游戏")) {
				String url=url_b+"&category=12";
				list.clear();
				getData(url);
			}
			else if(classifyname.equals("体育竞技")) {
				String url=url_b+"&category=13";
				list.clear();
				getData(url);
			}
			else if(classifyname.equals("赛车游戏")) {
				String url=url_b+"&category=14";
				list.clear();
				getData(url);
			}
			else if(classifyname.equals("休闲棋牌")) {
				String url=url_b+"&category=15";
				list.clear();
				getData(url);
			}
			else if(classifyname.equals("网游")) {
				String url=url_b+"&category=16";
				System.out.println("aaaaaaaaaaaaaaaaaaaaaaaa:"+url);
				list.clear();
				getData(url);
			}
			else if(classifyname.equals("角色扮演")) {
				String url=url_b+"&category=17";
				list.clear();
				getData(url);
			}
		}
	}

	/**
	 * The first call creates the adapter and only then registers the pull listeners, so header and
	 * footer pulls do nothing here until one load has succeeded. Later calls pass the grown list
	 * to the adapter, and every call resets the read-more text.
	 */
	public void showlist(ArrayList<ContactP> list) {
		if (gamesAdapter == null) {
			gamesAdapter = new Aligames_Adapter(this, list);
			gridview.setAdapter(gamesAdapter);
			mPullToRefreshView.setOnFooterRefreshListener(this);
			mPullToRefreshView.setOnHeaderRefreshListener(this);
			mPullToRefreshView.setOnViewChangedListener(this);
		} else {
			gamesAdapter.onDateChange(list);
		}
		readMoreView.setText("查看更多");
	}

	private void initSystemBar() {
		// On API 19 and later the status bar is translucent. A top padding of the status bar's
		// height keeps the title bar clear of it.
		if (Build.VERSION.SDK_INT >= 19) {
			tibarHerght.setTranslucentStatus(this, true);
			view_tibar.setPadding(0, tibarHerght.getStatusBarHeight(this), 0, 0);
		}

		// Tints the status bar on every version; the padding above is applied only where the bar
		// is translucent.
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.popcolor);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.classify_fanhui:
			finish();
			overridePendingTransition(R.anim.stop_x, R.anim.out_to_right);
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * Fetches page 1. On errcode "0" it stores countPage, turns each gamesList entry into a
	 * ContactP, appends it and refreshes the grid. Any other errcode hides read-more and shows the
	 * error. A network failure changes nothing.
	 */
	private void getData(String url){
		System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa:"+url);
		AsyncHttpClientProxy.getJson(this, url,
				new AsyncHttpClientProxy.iAsyncHttpClientProxyListener() {

					@Override
					public void successHandler(JSONObject resultJsonObject) {
						try {
							String code = (String) resultJsonObject
									.get("errcode");

							if (code.equals("0")) {// 请求数据成功
								String gamesList = resultJsonObject
										.getString("gamesList");
								countPage = resultJsonObject.getInt("countPage");
								// With a single page there is nothing more to load, so read-more
								// is removed from the layout.
								if(countPage==1){
									readMoreView.setVisibility(View.GONE);
								}
								JSONArray gamelist = new JSONArray(gamesList);
								for (int i = 0; i < gamelist.length(); i++) {
									JSONObject temp = (JSONObject) gamelist
											.get(i);
									ContactP data = new ContactP();
									String id=temp.getString("id");
									data.setGames_id(id);
									data.setAllgame_iocnPath((String) temp
											.get("logo"));
									data.setAllgame_sname((String) temp
											.get("name"));
									data.setNum_played((String) temp.get("hot"));
									data.setNow_play_iamge("2130837968");
									data.setAllgame_gameurl((String) temp
											.get("url"));
									data.setCode((String) temp.get("code"));
									data.setHorizontal((String) temp.get("horizontal"));
									data.setIcon_url(temp.getString("small_logo"));
									list.add(data);
								}
								showlist(list);
							}else{
								readMoreView.setVisibility(View.GONE);
								// ErrorCode shows the message for the server's errcode.
								ErrorCode.ErrorShow(code, Games_Classify_Activity.this);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void failureHandleer(VolleyError error) {
					}
				});
	}
	
	/**
	 * Loads the page numbered by page for the given category and appends it to list. isLoading is
	 * set before the request and cleared in both callbacks, so only one load-more runs at a time.
	 */
	private void getMoreData(int cate){ 
		if(isLoading) return;
		// Example: with countPage 3 and page 2, page 2 is requested. The response's page 2 becomes
		// 3, which is not above 3, so read-more stays. The next load asks for page 3, after which
		// page becomes 4 and read-more is hidden.
		if(page<=countPage){
			isLoading = true;
			String url=PalyUrl.getUrl()+"index.php?r=APPApi/gameListForGamesCenter"+"&page="+page+"&pageSize=12"+"&category="+cate;
			System.out.println("到了这里OOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO"+url);
			AsyncHttpClientProxy.getJson(this, url,
					new AsyncHttpClientProxy.iAsyncHttpClientProxyListener() {

						@Override
						public void successHandler(JSONObject resultJsonObject) {
							try {
								
								String code = (String) resultJsonObject
										.get("errcode");
								if (code.equals("0")) {// 请求数据成功
									// The next page number comes from the response rather than
									// from the number sent, so the server's count drives paging.
									page = resultJsonObject.getInt("page");
									System.out.println("页数page:"+page);
									countPage=resultJsonObject.getInt("countPage");
									System.out.println("总页数countPage:"+countPage);
									page=page+1;
									System.out.println("page:"+page);
									if(page>countPage){
										readMoreView.setVisibility(View.GONE);
									}
									
									String gamesList = resultJsonObject
											.getString("gamesList");
									JSONArray gamelist = new JSONArray(gamesList);
									for (int i = 0; i < gamelist.length(); i++) {
										JSONObject temp = (JSONObject) gamelist
												.get(i);
										ContactP data = new ContactP();
										String id = temp.getString("id");
										data.setGames_id(id);
										data.setAllgame_iocnPath((String) temp
												.get("logo"));
										data.setAllgame_sname((String) temp
												.get("name"));
										data.setNum_played((String) temp.get("hot"));
										data.setNow_play_iamge("2130837968");
										data.setAllgame_gameurl((String) temp
												.get("url"));
										data.setCode((String) temp.get("code"));
										data.setHorizontal((String) temp.get("horizontal"));
										data.setIcon_url(temp.getString("small_logo"));
										list.add(data);
									}
									showlist(list);
								}else{
									ErrorCode.ErrorShow(code, Games_Classify_Activity.this);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Runs after both a success and a JSON error, so a failed parse still
							// allows another attempt.
							readMoreView.setText("查看更多");
							isLoading = false;
						}

						@Override
						public void failureHandleer(VolleyError error) {
							readMoreView.setText("查看更多");
							isLoading = false;
						}
					});
		}else{
			// Once this is set, the read-more click does nothing until a header refresh clears it.
			isAllLoaded = true;
			readMoreView.setText("查看更多");
			readMoreView.setVisibility(View.GONE);
			// Shows a fixed code through the same ErrorCode path used for server errors.
			ErrorCode.ErrorShow("40010", Games_Classify_Activity.this);
		}
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The title is read now. The work is posted with a zero delay, so the footer completes and
		// the load starts on a later pass of the main loop.
		final String textValue=(String) classify.getText();
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				readMoreView.setText("正在加载...");
				// Picks the category number with the same mapping as the read-more tap.
				if (textValue != null
						&& textValue == "休闲益智" || textValue.equals("休闲益智")) {
					getMoreData(10);
				}else if(textValue != null
						&& textValue == "射击游戏" || textValue
								.equals("射击游戏")){
					getMoreData(11);
				}else if(textValue != null
						&& textValue == "动作游戏" || textValue
								.equals("动作游戏")){
					getMoreData(12);
				}else if(textValue != null
						&& textValue == "体育竞技" || textValue
								.equals("体育竞技")){
					getMoreData(13);
				}else if(textValue != null
						&& textValue == "赛车游戏" || textValue
								.equals("赛车游戏")){
					getMoreData(14);
				}else if(textValue != null
						&& textValue == "休闲棋牌" || textValue
								.equals("休闲棋牌")){
					getMoreData(15);
				}else if(textValue != null
						&& textValue == "网游" || textValue
								.equals("网游")){
					getMoreData(16);
				}else if(textValue != null
						&& textValue == "角色扮演" || textValue
								.equals("角色扮演")){
					getMoreData(17);
				}
			}
		}, 0l);

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Closes the header at once and resets paging so the next load-more asks for page 2 again
		// and read-more responds again.
		final String textValue=(String) classify.getText();
		mPullToRefreshView.onHeaderRefreshComplete();
		page = 2;
		isAllLoaded = false;
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Clears the footer as well, then clears list and refetches page 1 for the title's
				// category. A title matching no category leaves the current list in place.
				mPullToRefreshView.onFooterRefreshComplete();
				if (textValue != null && textValue.equals("休闲益智")) {
					String url=url_b+"&category=10";
					list.clear();
					getData(url);
				}else if(textValue != null && textValue.equals("射击游戏")) {
					String url=url_b+"&category=11";
					list.clear();
					getData(url);
				}else if(textValue != null && textValue.equals("动作游戏")) {
					String url=url_b+"&category=12";
					list.clear();
					getData(url);
				}else if(textValue != null && textValue.equals("体育竞技")) {
					String url=url_b+"&category=13";
					list.clear();
					getData(url);
				}else if(textValue != null && textValue.equals("赛车游戏")) {
					String url=url_b+"&category=14";
					list.clear();
					getData(url);
				}else if(textValue != null && textValue.equals("休闲棋牌")) {
					String url=url_b+"&category=15";
					list.clear();
					getData(url);
				}else if(textValue != null && textValue.equals("网游")) {
					String url=url_b+"&category=16";
					list.clear();
					getData(url);
				}else if(textValue != null && textValue.equals("角色扮演")) {
					String url=url_b+"&category=17";
					list.clear();
					getData(url);
				}
			}
		}, 0l);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the slide-out animation and is still passed to the default
		// handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.stop_x, R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the loading dialog shown by a grid tap, so it is gone when this screen comes back
		// into view.
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// Ends the analytics session that onResume starts.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onViewChange(int status) {
		switch (status) {
		case 0:
			readMoreView.setVisibility(View.INVISIBLE);
			break;
		case 1:
			readMoreView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics session that onPause ends.
		MobclickAgent.onResume(this);
	}
}
