/*
 * Home-screen fragment that shows an auto-rotating banner strip, a paged grid of all games, a row
 * of the signed-in user's played games and a timed event badge, each filled by its own POST
 * request through Util.sendRequest. onCreateView builds the views and wires their listeners. It
 * then sends the banner and first-page requests, runs the daily sign-in check, requests the event
 * info, and requests bulletins when the stored system_time allows it; onResume reloads the played
 * games. Paging state (page, countPage, isAllLoaded) is shared by the "more" link, the footer pull
 * and the game-list callback, which rolls page back when a next-page load fails. Both event
 * countdowns share the static cha counter and timer and request the event info again when the
 * count runs out, while taps on grids, banners or the badge start GamesActivity with the game's
 * details as extras.
 */
package com.garralio.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garralio.R;
import com.garralio.activity.GamesActivity;
import com.garralio.activity.PlayedGame_Activity;
import com.garralio.bean.BulletinDetail_Bean;
import com.garralio.bean.Former_game;
import com.garralio.dialog.BulletinDialog;
import com.garralio.dialog.InvitationDialog;
import com.garralio.dialog.LoadingDialog;
import com.garralio.dialog.SignInDialog;
import com.garralio.entity.Banner;
import com.garralio.tools.Aligames_Adapter;
import com.garralio.tools.Former_Adapter;
import com.garralio.tools.Util;
import com.garralio.until.ContactP;
import com.garralio.until.Keep_PlayedGames;
import com.garralio.until.MySQLiteHelper;
import com.garralio.until.PalyUrl;
import com.garralio.until.ShareUserinfo;
import com.garralio.view.ADViewPager;
import com.garralio.view.MyGridView;
import com.garralio.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Fragment_shouye extends Fragment implements View.OnClickListener, PullToRefreshView.OnViewChangedListener {

	private View view;//main layout
	private PullToRefreshView refreshView;//下拉、上拉刷新
	private GridView gridview;//全部游戏
	private GridView gv_gridview;//我玩过的栏目
	private LoadingDialog loadingDialog;
	private SharedPreferences spConfig;//本地保存的配置信息

	private TextView readMoreViw;//查看更多,全部游戏
	private TextView tv_show_allgames;//查看更多，我玩过的游戏
	private TextView rqMoreView;
	
	/**
	 * Backing list of the all-games grid; rqAdapter holds this same list, so changes appear after
	 * notifyDataSetChanged, and item clicks index into it by position.
	 */
	private ArrayList<ContactP> gameList = new ArrayList<ContactP>();
	private Aligames_Adapter rqAdapter;
	private Former_Adapter former_Adapter;//我玩过的游戏adapter
	private FragmentManager fragmentManage;//弹出对话框fragment

	private Former_game former_game;
	private LinearLayout playedGamesLayout;//我玩过的游戏layout
	private LinearLayout lunboLayout;
	private ADViewPager lunboView;
	
	private LinearLayout ll_hongbao;
	private ImageView iv_hb_bg;
	private TextView tv_hongbao, tv_hongbao_time;
	private ImageView iv_hb_close;

	/**
	 * page is the last page requested, starting at 1 and sent with pageSize 10; it is raised
	 * before a next-page request and lowered again if that request fails.
	 */
	private int page = 1,pageSize = 10;
	/**
	 * Total page count from the last successful game-list response; the footer pull asks for more
	 * only while page is below it.
	 */
	private int countPage = 1;
	/**
	 * Set once the page that reaches countPage has loaded; after that, taps on the "more" link no
	 * longer send requests.
	 */
	private boolean isAllLoaded = false;
	
	private onFragmentListener mListener;

	private String userid;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Played-games list shared with former_Adapter and the played grid's click handler; onResume
	 * clears it before refetching so entries are not doubled.
	 */
	private ArrayList<Former_game> former_gameAll = new ArrayList<Former_game>();

	/**
	 * ivList and bannerList are filled in the same loop, so a banner's image and its data share an
	 * index, which the banner click relies on.
	 */
	private List<ImageView> ivList = new ArrayList<ImageView>();
	private List<Banner> bannerList = new ArrayList<Banner>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// 初始化imageloader
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		loadingDialog = new LoadingDialog(getActivity());
		view = inflater.inflate(R.layout.shouye, container, false);
		userid = ShareUserinfo.getUserid(getActivity());
		fragmentManage = getActivity().getSupportFragmentManager();
		// initUI must run before initEvent and the requests, because their listeners and callbacks
		// use the views it looks up.
		initUI();
		initEvent();
		initADLayout();
		qiandao();
		initHongbao();
		
		// Bulletins are fetched when the stored system_time equals 1 or is more than 24*60*60*1000
		// = 86,400,000 ms behind the current clock; otherwise this launch skips them.
		if(ShareUserinfo.getLong(getActivity(), "system_time") == 1){
			initBulletinData();
		}else{
			if(System.currentTimeMillis() - ShareUserinfo.getLong(getActivity(), "system_time") > 24 * 60 * 60 * 1000){
				initBulletinData();
			}
		}
		return view;
	}
	
	
	  /*注册监听器*/
	  private void initEvent() {
		  // Both this link and rqMoreView are handled by onClick, which tells them apart by view
		  // id.
		  tv_show_allgames.setOnClickListener(this);
		  
		  gv_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					// position indexes former_gameAll directly, because the grid's adapter holds
					// that same list.
					Former_game game = former_gameAll.get(position);
					intent_played(game.getWeb_url(), game.getGamename(), game.getHorizontal(), game.getCode_a(), game.getGame_icon_s());
				}
		  });
		  rqMoreView.setOnClickListener(this);
	  }
	  
	  
	  /**
	   * 重新读取用户id，未登录时隐藏我玩过的游戏
	   */
	  public void upDate(){
		  // Only hides the played section when no user id is stored; showing it again is left to
		  // getPlayed_game_two, which sets visibility from the server's list.
		  userid = ShareUserinfo.getUserid(getActivity());
		  if(Util.empty(userid)) playedGamesLayout.setVisibility(View.GONE);
	  }
	  
	  @Override
	  public void onResume() {
		  super.onResume();
		  // The user id is read again on every resume so a login done elsewhere takes effect; with
		  // no id, the played list is left as it was.
		  userid = ShareUserinfo.getUserid(getActivity());
		  if (!Util.empty(userid)) {
			  former_gameAll.clear();
			  getPlayed_game_two();
			}
	  }
	  
	  	@SuppressWarnings("deprecation")
		public void initUI() {
	  		
	  		lunboLayout = (LinearLayout) view.findViewById(R.id.lunboLayout);
	  		// The banner pager is created in code and added into the lunboLayout container rather
	  		// than inflated from the layout.
	  		lunboView = new ADViewPager(getActivity(), null);
	  		lunboLayout.addView(lunboView);
	  		
			playedGamesLayout = (LinearLayout) view.findViewById(R.id.played);//我玩过的游戏layout
			
			//我玩过的游戏
            gv_gridview = (GridView) view.findViewById(R.id.gv_gridview);
            former_Adapter = new Former_Adapter(getActivity(), former_gameAll);
            gv_gridview.setAdapter(former_Adapter);
            tv_show_allgames = (TextView) view.findViewById(R.id.tv_show_allgames);
            rqMoreView = (TextView) view.findViewById(R.id.tv_show_allgames2);

            //全部游戏
	  		gridview = (MyGridView) view.findViewById(R.id.gridview);
	  		readMoreViw = (TextView) view.findViewById(R.id.pull_to_load_text);//查看更多
	  		rqAdapter = new Aligames_Adapter(getActivity(),gameList);
			gridview.setAdapter(rqAdapter);
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {//全部游戏GridView item点击事件
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					// The loading dialog opened here is hidden by onPause once the game screen
					// covers this fragment.
					if(loadingDialog != null) loadingDialog.show("加载中...", true, null);
						Intent intent = new Intent(getActivity(), GamesActivity.class);
						ContactP game = gameList.get(position);
						String games_url = game.getAllgame_gameurl();// 游戏链接
						String games_name = game.getAllgame_sname();// 游戏名字
						String horizontal = game.getHorizontal();//0 竖屏，1 横屏
						String code  =  game.getCode();
						String icon_url = game.getIcon_url();//游戏图标
						
						// Only the value "1" adds the horizontal extra; any other value sends no
						// orientation extra at all.
						if (horizontal.equals("1")||horizontal=="1") {
							intent.putExtra("horizontal", "1");
						}
						intent.putExtra("games_url", games_url);
						intent.putExtra("game_name", games_name);
						intent.putExtra("code", code);
						intent.putExtra("icon_url", icon_url);
						
						String gameid = game.getGames_id();
						String userid = ShareUserinfo.getUserid(getActivity());
						// The game is recorded as played for the current user before the game
						// screen opens.
						Keep_PlayedGames.Keep_playgame(getActivity(), userid, gameid);
						
						getActivity().startActivity(intent);
						getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);
				}
			}); 
			readMoreViw.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// After all pages have loaded a tap does nothing. Example: countPage 3 with
					// page 2 shown; a tap raises page to 3 and requests it, and the callback then
					// hides this link.
					if(!isAllLoaded){
						page ++;
						readMoreViw.setText("正在加载...");
						loadingDialog.show("处理中...", false, null);
						getMoodsInfo(false);
					}
				}
			});
			refreshView = (PullToRefreshView) view.findViewById(R.id.refreshView);
			refreshView.setOnViewChangedListener(this);
			// Pull-down refresh is turned off; only the footer pull is used, to load the next
			// page.
			refreshView.setEnablePullTorefresh(false);
			refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
				@Override
				public void onFooterRefresh(PullToRefreshView view) {
					// Unlike the link, this checks page against countPage; the footer refresh is
					// marked complete at once, before the request returns.
					if(page < countPage){
						page ++ ;
						loadingDialog.show("处理中...", true, null);
						getMoodsInfo(false);
					}
					refreshView.onFooterRefreshComplete();
				}
			});
			
			ll_hongbao = (LinearLayout) view.findViewById(R.id.hongbao_layout);
			iv_hb_bg = (ImageView) view.findViewById(R.id.hongbao);
			tv_hongbao_time = (TextView) view.findViewById(R.id.djs_time);
			iv_hb_close = (ImageView) view.findViewById(R.id.hongbao_guanbi);
			// Closing only hides the badge; a running countdown keeps ticking on the shared timer.
			iv_hb_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ll_hongbao.setVisibility(View.GONE);
				}
			});
	  }
	  
	  private void initADLayout(){
		  // The banner request and the first game page go out together; isClear true makes the
		  // first page replace, not extend, gameList.
		  getADInfo();
		  getMoodsInfo(true);
	  }
	  
	  private void getADInfo(){
		  Map<String, String> map = new HashMap<String, String>();
		  // The app's version code is the only parameter sent.
		  map.put("versionCode", String.valueOf(Util.getVersionCode(getActivity())));
		  Util.sendRequest(getActivity(), Request.Method.POST, 
				  PalyUrl.getUrl() + "/index.php?r=APPApi/bannerList", map, 
				  new Util.AsyncListener() {
					
					@Override
					public void onException(Object exceptionInfo) {
					}
					
					@Override
					public void onComplete(JSONObject jsonObject) {
						try {
							// An errcode other than "0" keeps the current banners; a missing key
							// throws JSONException, which is only printed.
							if ("0".equals(jsonObject.getString("errcode"))) {
								JSONArray jsonArr = jsonObject.getJSONArray("bannerList");
								// Both lists are cleared together so their indexes stay aligned
								// with the new banner array.
								bannerList.clear();
								ivList.clear();
								for (int i = 0; i < jsonArr.length(); i++) {
									JSONObject json = jsonArr.getJSONObject(i);
									Banner banner = new Banner();
									banner.setId(json.getString("id"));
									banner.setImg(json.getString("bannerurl"));
									banner.setUrl(json.getString("url_info"));
									banner.setHorizontal(json.getString("horizontal"));
									bannerList.add(banner);
									//广告图片
									ImageView iv = new ImageView(getActivity());
									iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
									// A bundled placeholder shows until the image loader replaces
									// it with the downloaded banner.
									iv.setImageResource(R.drawable.sy_banner);
									imageLoader.displayImage(json.getString("bannerurl"), iv, Util.getImgOptions());
									ivList.add(iv);
								}
								lunboView.setAdapter(ivList, 1000L, new ADViewPager.PageViewOnClickListener() {
									@Override
									public void onClick(ViewPager ad_Pager, int position) {
										// Id "-1" opens the invitation flow and logs an analytics
										// event, "-2" opens the sign-in dialog, and any other id
										// opens its URL as a game through intent_banner, with the
										// banner's desc passed as the game name.
										Banner banner = bannerList.get(position);
										String id = banner.getId();
										if("-1".equals(id)){
											loadingDialog.show("处理中...", true, null);
											getInvitationData();
											MobclickAgent.onEvent(getActivity(), "invitation_show");
										}else if("-2".equals(id)){
											SignInDialog signInDialog = new SignInDialog(getActivity());
											signInDialog.show(getActivity().getSupportFragmentManager(), null);
										}else{
											intent_banner(banner.getUrl(), banner.getDesc(), banner.getHorizontal(), banner.getImg());
										}
									}
								}, true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
			  }); 
	  }
	  
	  private void getMoodsInfo(final boolean isClear){
		  Map<String, String> map = new HashMap<String, String>();
		  // The current page is sent; callers raise page before asking for a next page, and
		  // initADLayout sends the starting page 1.
		  map.put("page", String.valueOf(page));
		  map.put("pageSize", String.valueOf(pageSize));
		  Util.sendRequest(getActivity(), Request.Method.POST, 
				  PalyUrl.getUrl() + "/index.php?r=APPApi/gameList", map, 
				  new Util.AsyncListener() {
					
					@Override
					public void onException(Object exceptionInfo) {
						// A next page that failed is asked for again on the next tap or pull.
						if(!isClear) page--;
						loadingDialog.hide();
						System.out.println("人气游戏获取数据失败");
						readMoreViw.setText("查看更多");
					}
					
					@Override
					public void onComplete(JSONObject jsonObject) {
						try {
							if("0".equals(jsonObject.getString("errcode"))){
								// countPage is refreshed on every successful response, so a change
								// in the server's total is picked up on the next page.
								countPage = jsonObject.getInt("countPage");
								// The "more" link hides once the last page (countPage) has loaded.
								if(page >= countPage){
									readMoreViw.setVisibility(View.GONE);
									isAllLoaded = true;
								}else{
									readMoreViw.setVisibility(View.VISIBLE);
								}
								JSONArray jsonArr = jsonObject.getJSONArray("gamesList");
								// Only the first-page call empties the list; later pages are
								// appended, so page k's games follow those of page k-1.
								if(isClear) gameList.clear();
								for (int i = 0; i < jsonArr.length(); i++) {
									JSONObject json = jsonArr.getJSONObject(i);
									//开始转换
									ContactP data = new ContactP();
									data.setAllgame_iocnPath((String)json.get("logo"));
									data.setAllgame_sname((String) json.get("name"));
									data.setNum_played((String)json.get("hot"));
									// A fixed value is stored for every game rather than read from
									// the response.
									data.setNow_play_iamge("2130837968");
									data.setAllgame_gameurl((String) json.get("url"));
									data.setGames_id(json.getString("id"));
									// horizontal and code go through toString(), so numeric JSON
									// values are taken as text; the fields read with a (String)
									// cast must arrive as JSON strings.
									data.setHorizontal(json.get("horizontal").toString());
									data.setCode(json.get("code").toString());
									data.setIcon_url(json.getString("small_logo"));
									gameList.add(data);	
								}
								rqAdapter.notifyDataSetChanged();//更新数据
							}else if(!isClear) page--;
						} catch (JSONException e) {
							e.printStackTrace();
							System.out.println("人气游戏获取解析失败");
							if(!isClear) page--;
						} 
						// The link text and loading dialog are reset after success and failure
						// alike.
						readMoreViw.setText("查看更多");
						loadingDialog.hide();
					}
			});
	  }
	  
	  /**
	   * -----------------------------------------------------------------------------------
	   * 跳link
	   * 
	   */
	  public void intent_banner(String games_url, String game_name, String horizontal,
				String icon_url) {
			// Adds a "banner" marker extra that the other launch paths do not set, and passes no
			// code extra.
			Intent intent = new Intent();
			intent.setClass(getActivity(), GamesActivity.class);
			intent.putExtra("games_url", games_url);
			intent.putExtra("game_name", game_name);
			intent.putExtra("icon_url", icon_url);
			intent.putExtra("horizontal", horizontal);
			intent.putExtra("banner", "banner");
			startActivity(intent);
			System.out.println("传递的参数1："+games_url);
			System.out.println("传递的参数2："+game_name);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);//切换动画，从右往左 
		} 
	  
	  /**
	   * -----------------------------------------------------------------------------------
	   * 玩过的游戏跳link
	   * 
	   */
	  public void intent_played(String games_url, String game_name, String horizontal,
				String code, String icon_url) {
			// Same launch as intent_banner but carries the played game's code and no banner
			// marker.
			Intent intent = new Intent();
			intent.setClass(getActivity(), GamesActivity.class);
			intent.putExtra("games_url", games_url);
			intent.putExtra("game_name", game_name);
			intent.putExtra("icon_url", icon_url);
			intent.putExtra("horizontal", horizontal);
			intent.putExtra("code", code);
			startActivity(intent);
			System.out.println("传递的参数1："+games_url);
			System.out.println("传递的参数2："+game_name);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);//切换动画，从右往左 
		} 
	  
	  /**
	   * 点击事件
	   */
	  @Override
	  public void onClick(View v) {
		  // tv_show_allgames opens the full played-games screen; tv_show_allgames2 asks the host
		  // to switch to tab 1 through mListener, which is set only when the host activity
		  // implements onFragmentListener.
		  switch (v.getId()) {
            case R.id.tv_show_allgames:
                Intent intent = new Intent();
                intent.setClass(getActivity(), PlayedGame_Activity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);
                break;
                
            case R.id.tv_show_allgames2:
                mListener.showTab(1);
                break;

            default:
                break;
            }
	  }
	  
	  
		/**
		* 获取游戏玩过的游戏列表  -- 版本2
		*/
		public void getPlayed_game_two(){
			// Only the first 10 played games are requested (page 1, pageSize 10).
			String url=PalyUrl.getUrl()+"index.php?r=APPApi/playedGameList";
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid",userid);
			map.put("page","1");
			map.put("pageSize","10");
			Util.sendRequest(getActivity(), Request.Method.POST, url, map, new Util.AsyncListener(){

				@Override
				public void onException(Object exceptionInfo) {}
				@Override
				public void onComplete(JSONObject jsonObject) {
					// The screen may have closed while the request was out.
					if(getActivity() == null) return;
					try {
							if(((String)jsonObject.get("errcode")).equals("0")) {
								
								String gamesList = jsonObject.getString("gamesList");
								JSONArray gamelist = new JSONArray(gamesList);
								
								// The section shows only when the server returns at least one
								// game; a non-zero errcode or a parse error hides it.
								if(gamelist.length() == 0){
									playedGamesLayout.setVisibility(View.GONE);
								}else{
									playedGamesLayout.setVisibility(View.VISIBLE);
								}
								
								for(int i = 0 ; i<gamelist.length();i++){
									JSONObject temp = (JSONObject) gamelist.get(i);
									former_game = new Former_game();
									String web_url = (String) temp.get("url");
									String game_name = temp.getString("name");
									String horizontal=(String) temp.get("horizontal");
									String code_a=(String) temp.get("code");
									String game_icon1 = (String) temp.get("small_logo");
									
									former_game.setGamename(game_name);
									former_game.setWeb_url(web_url);
									former_game.setHorizontal(horizontal);
									former_game.setGame_icon_s(game_icon1);
									former_game.setCode_a(code_a);
									// Each response appends to former_gameAll, which onResume
									// empties before the request.
									former_gameAll.add(former_game);
								}
								// The grid is resized before the adapter refresh so each played
								// game gets its own column in one row.
								setGridView(gv_gridview, former_gameAll.size());
								former_Adapter.notifyDataSetChanged();//更新数据
							}else{
								playedGamesLayout.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							playedGamesLayout.setVisibility(View.GONE);
							e.printStackTrace();
						}
				}
			});
		}  
		
		
		/**
		 * 获取本地的玩过的游戏列表
		 */
		public List<String> getGamesIdList(){
	        List<String> result = new ArrayList<String>();
	        // Opens the local gameid.db at version 1 on each call and closes cursor and helper
	        // before returning, so nothing stays open between calls.
	        MySQLiteHelper myHelper = new MySQLiteHelper(getActivity(),"gameid.db",null,1);
	        SQLiteDatabase db = myHelper.getReadableDatabase();

	        // Rows come newest first, ordered by the time column descending, and only the gameid
	        // column is read.
	        String sql = "select rowid,* from gameid order by time desc";
	        Cursor cursor = db.rawQuery(sql, null);
	        while(cursor.moveToNext()){              
	            String gameid = cursor.getString(cursor.getColumnIndexOrThrow("gameid"));
	            result.add(gameid);
	        }
	        cursor.close();
	        myHelper.close();
	        return result;
	    }
		
		private void getInvitationData(){
			String userid = ShareUserinfo.getUserid(getActivity());
			// When not signed in, the loading dialog the caller showed is hidden and a login toast
			// appears instead of a request.
			if(Util.empty(userid)){
				loadingDialog.hide();
				Util.showToast(getActivity(), "请先登录", Toast.LENGTH_LONG);
				return;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", userid);
			Util.sendRequest(getActivity(), Request.Method.POST, 
					PalyUrl.getUrl() + "/index.php?r=APPApi/invitation_list", map, new Util.AsyncListener() {
						
						@Override
						public void onException(Object exceptionInfo) {
							loadingDialog.hide();
							Util.showToast(getActivity(), "数据请求失败", Toast.LENGTH_LONG);
						}
						
						@Override
						public void onComplete(JSONObject jsonObject) {
							// The whole response goes to InvitationDialog as is; errcode is not
							// checked here, and the dialog's click callback is empty.
							loadingDialog.hide();
							InvitationDialog invitationDialog =	new
									InvitationDialog(getActivity(), jsonObject, new InvitationDialog.CallBack() {
								@Override
								public void onClick(int clickType) {
								}
							});
							invitationDialog.show();
						}
					}); 
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			try {
				// If the host does not implement onFragmentListener the cast fails, the error is
				// printed and mListener stays null.
				mListener = (onFragmentListener) activity;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Implemented by the host activity so the fragment can ask it to switch the visible tab.
		 */
		public interface onFragmentListener {
			void showTab(int type);
		}
		
		@Override
		public void onPause() {
			super.onPause();
			// Hides any loading dialog still showing, such as the one opened by a game tap before
			// leaving this screen.
			loadingDialog.hide();
		}
		
		/**
		 * 用于设置gridview的宽度
		 */
		private void setGridView(GridView gv , int size){
			//我玩过的游戏根据东西的多少调整宽度
			DisplayMetrics dm=new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
	        float densitys = dm.density;
	        // Example: widthPixels 1080 and density 3 give widths 3240, so itemWidth = 3240/4 -
	        // 3240/30 = 810 - 108 = 702, which Util.px2dp then converts for the column width.
	        float widths = (float) dm.widthPixels*densitys;
	        int itemWidth = (int) (widths / 4 - widths / 30);
			int gridviewWidth = (size * Util.px2dp(getActivity(), itemWidth));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			gv.setLayoutParams(params);
			gv.setColumnWidth(Util.px2dp(getActivity(), itemWidth));
			gv.setStretchMode(GridView.NO_STRETCH);
			// One column per item puts all played games in a single row whose width is size times
			// the converted column width.
			gv.setNumColumns(size);
		}
		
		@Override
		public void onViewChange(int type) {
			// Type 0 hides the link but keeps its space (INVISIBLE), type 1 shows it; other values
			// are ignored.
			switch(type){
				case 0:
					readMoreViw.setVisibility(View.INVISIBLE);
					break;
				case 1:
					readMoreViw.setVisibility(View.VISIBLE);
					break;
			}
		} 
		public void initBulletinData(){
			// Only signed-in users get bulletins; the user id and app version code are sent.
			String userid = ShareUserinfo.getUserid(getActivity());
			if(!Util.empty(userid)){
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userid", userid);
				map.put("versionCode", String.valueOf(Util.getVersionCode(getActivity())));
				loadingDialog.show("加载中...", true, null);
				Util.sendRequest(
						getActivity(),
						Request.Method.POST,
						PalyUrl.getUrl()
								+ "/index.php?r=APPApi/getAllAnnouncement",
						map, new Util.AsyncListener() {
							
							@Override
							public void onComplete(JSONObject jsonObject) {
								try {
									Gson gson = new Gson();
									BulletinDetail_Bean bulletinDetail_Bean =
											gson.fromJson(jsonObject.toString(), BulletinDetail_Bean.class);
									String errcode = bulletinDetail_Bean.errcode;
									ArrayList<BulletinDetail_Bean.BulletinDetailData> bulletinDataAll =
											bulletinDetail_Bean.errmsg;
									// flag is set when at least one bulletin has is_valid "0"; the
									// dialog shows only if that holds, the list is not empty,
									// errcode is "0" and message is "1".
									boolean flag = false;
									for(int i = 0; i < bulletinDataAll.size();i++ ){
										if(bulletinDataAll.get(i).is_valid.equals("0")){
											flag = true;
											break;
										}
									}
									if(bulletinDataAll.size()>0 &&flag&& "0".equals(errcode)&&"1".equals(bulletinDetail_Bean.message)){
										loadingDialog.dismiss();
										BulletinDialog bulletinDialog = new BulletinDialog(getActivity(), bulletinDataAll, new BulletinDialog.Click() {
											
											@Override
											public void click() {
												// The dialog's action opens the invitation flow, the
												// same one the "-1" banner starts.
												loadingDialog.show("处理中...", true, null);
												getInvitationData();
											}
										});
										bulletinDialog.show(fragmentManage, null);
										MobclickAgent.onEvent(getActivity(), "notice_show");
									}
									// The loading dialog is dismissed on every path, including
									// after the bulletin dialog shows; a missing list lands in the
									// catch, which dismisses it too.
									loadingDialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
									loadingDialog.dismiss();
								}

							}

							@Override
							public void onException(Object exceptionInfo) {
								loadingDialog.dismiss();
							}
						});
			}
			
		}
		
		private void initHongbao(){
			Map<String, String> map = new HashMap<String, String>();
			// No parameters are sent; the response alone decides whether the event badge appears.
			Util.sendRequest(getActivity(),
					Request.Method.POST, PalyUrl.getUrl()+"index.php?r=APPApi/GetNewyearInfo", map,
					new Util.AsyncListener() {
						
						@Override
						public void onException(Object exceptionInfo) {
							
						}
						
						@Override
						public void onComplete(JSONObject jsonObject) {
							try {
								if("0".equals(jsonObject.getString("errcode"))){
									// newyear_switch "1" enables the badge and any other value
									// hides it; an errcode other than "0" leaves the badge as it
									// was.
									if("1".equals(jsonObject.getString("newyear_switch"))){
										JSONObject json = jsonObject.getJSONObject("timeinfo");
										String nowtime = json.getString("nowtime");
										String starttime = json.getString("starttime");
										String endtime = json.getString("endtime");
										final String url = jsonObject.getString("newyear_url");
										if(!Util.empty(url)){
											int cha1 = 0;
											int cha2 = 0;
											try {
												// cha1 is the time until start and cha2 the time
												// until end, both measured from the server's nowtime
												// and used as seconds by the countdowns; if parsing
												// fails both stay 0.
												cha1 = (int) (Long.parseLong(starttime) - Long.parseLong(nowtime));
												cha2 = (int) (Long.parseLong(endtime) - Long.parseLong(nowtime));
											} catch (Exception e) {
												e.printStackTrace();
											}
											// Before the start the not-started image and a
											// countdown show; while the event runs (cha1 not above
											// 0, cha2 above 0) hd_acting takes over; otherwise
											// neither branch runs and the badge's visibility is
											// unchanged.
											if(cha1 > 0){
												// 活动未开始，显示开始倒计时
												ll_hongbao.setVisibility(View.VISIBLE);
												iv_hb_bg.setImageResource(R.drawable.xn_wdk);
												if(cha1 < 0){
													timer.cancel();
													timer.purge();
													timer = new Timer();
													hd_acting(cha2);
												}else{
													// cha is static, so this countdown and the one in
													// hd_acting share a single counter and a single
													// timer.
													cha = cha1;
													TimerTask timerTask = new TimerTask() {
														@Override
														public void run() {
															// The countdown stops once the screen has closed.
															Activity activity = getActivity();
															if(activity == null){
																cancel();
																return;
															}
															activity.runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	if(cha < 0){
																		cancel();
																		// When the start countdown passes zero it stops and
																		// requests the event info again, so the server's new
																		// times choose the next state.
																		initHongbao();
																	}else{
																		// Example: cha 3725 gives h = 1, m = 125/60 = 2, s =
																		// 5, shown as 01:02:05.
																		int h = (int) (cha / 3600);
																        int m = (int) (cha % 3600 / 60);
																        int s = (int) ((cha % 3600) % 60);
																		String str = (h < 10 ? ("0" + h) : ("" + h)) + ":" + 
																				(m < 10 ? ("0" + m) : ("" + m)) + ":" + (s < 10 ? ("0" + s) : ("" + s));
																		tv_hongbao_time.setText("倒计时" + "\n" + str);
																		cha--;
																	} 
																}
															});
														}
													};
													// The first tick runs after 1 s and then every
													// second, each one posted to the UI thread.
													timer.schedule(timerTask, 1000 , 1000);
												}
											}else if(cha2 > 0){
												hd_acting(cha2);
											}
											
											// A tap on the badge opens the event URL as a portrait
											// game (horizontal "0") with an activity-game type
											// extra.
											iv_hb_bg.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View arg0) {
													Intent intent = new Intent();
													intent.setClass(getActivity(), GamesActivity.class);
													intent.putExtra("games_url", url);
													intent.putExtra("game_name", "68微游戏");
													intent.putExtra("horizontal", "0");
													intent.putExtra("type", "活动游戏");
													startActivity(intent);
												}
											});
										}
									}else{
										ll_hongbao.setVisibility(View.GONE);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
				});
		}
		/**
		 * Shared by every instance of the fragment: cha holds the seconds left in whichever
		 * countdown ran last, and all ticks are scheduled on this one timer.
		 */
		static long cha = 0;
		static Timer timer = new Timer();
		/**
		 * While the event runs, shows the claim image and text and counts cha2 down once per
		 * second without updating the text; once it passes zero, the event info is requested
		 * again.
		 */
		private void hd_acting(int cha2){
			ll_hongbao.setVisibility(View.VISIBLE);
			iv_hb_bg.setImageResource(R.drawable.xnhb_dk);
			tv_hongbao_time.setText("立即领取");
			cha = cha2;
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					// The countdown stops once the screen has closed.
					Activity activity = getActivity();
					if(activity == null){
						cancel();
						return;
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(cha < 0){
								cancel();
								initHongbao();
							}else{
								cha--;
							} 
						}
					});
				}
			};
			timer.schedule(timerTask, 1000 , 1000);
		}
		private void qiandao(){
			// Daily sign-in check: today's date is built as a yyyymmdd number and compared with
			// the stored qd_time.
			spConfig = getActivity().getSharedPreferences("config", getActivity().MODE_PRIVATE);
			try {
				long qd_time = spConfig.getLong("qd_time", 0);
				Time time = new Time();
				time.setToNow();
				int year = time.year;
				int month = time.month + 1;
				int day = time.monthDay;
				// Month (0-based in Time, hence +1) and day are zero-padded; month 5 day 3 give
				// the suffix 0503, so each later day forms a larger number.
				String nowStr = "" + year + (month < 10 ? ("0"+ month) : month)
							   + (day < 10 ? ("0"+ day) : day);
				// The dialog shows only on the first launch of a day; the date is stored on every
				// launch, so later launches that day skip it.
				if(qd_time < Long.parseLong(nowStr)){
					SignInDialog signInDialog =	new SignInDialog(getActivity());
					signInDialog.show(getActivity().getSupportFragmentManager(), null);
				}
				SharedPreferences.Editor et = spConfig.edit();
				et.putLong("qd_time", Long.parseLong(nowStr));
				et.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
}
