/*
 * Runs a game search against the server and shows the matches in a grid, opening a game screen
 * when one is tapped. onCreate wires the views, sets up the status bar and runs a first search
 * from the "input_message" extra. A later search can start from the keyboard action or the search
 * button. Each search URL-encodes the keyword, clears the shared result list and calls getData.
 * getData either fills the list and the grid, or shows the no-data view with the all-games
 * fragment, or passes the error code to ErrorCode. The grid position indexes straight into that
 * list.
 */
package com.garralio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.garralio.R;
import com.garralio.dialog.LoadingDialog;
import com.garralio.fragment.Fragment_allgame;
import com.garralio.tools.Aligames_Adapter;
import com.garralio.tools.Util;
import com.garralio.until.AsyncHttpClientProxy;
import com.garralio.until.ContactP;
import com.garralio.until.ErrorCode;
import com.garralio.until.Keep_PlayedGames;
import com.garralio.until.PalyUrl;
import com.garralio.until.ShareUserinfo;
import com.garralio.until.tibarHerght;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search_Activity extends FragmentActivity implements View.OnClickListener{
	
	private GridView gridview;
	private EditText searchDataView;
	private LinearLayout search_tibar;
	private TextView searchView;
	/**
	 * Shared by getData (which appends), showGridView (whose adapter shows it) and the item click
	 * handler (which reads it by grid position). Each search clears it before fetching, so a
	 * response replaces the previous results instead of adding to them.
	 */
	private ArrayList<ContactP> list = new ArrayList<ContactP>(); 
	private Aligames_Adapter gamesAdapter;
	private ImageView search_fanhui;
	private LoadingDialog loadingDialog;
	private LinearLayout nodataView;
	private FragmentManager fragmentManage;
	/**
	 * Created once in init and added to the allGmaes container only the first time a search
	 * returns 40010. Later 40010 results just show it again.
	 */
	private Fragment mFragment_allgame;
	private LinearLayout allgamesView;
	/**
	 * Holds the last searched text. It is set from the incoming extra, the keyboard action and the
	 * search button.
	 */
	private String keyword = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_activity);
		// Created before init so that the grid click handler and getData can use it.
		loadingDialog = new LoadingDialog(this);
		init();
		initSystemBar();
		// Runs last because it needs the views looked up in init. It starts a search at once with
		// the keyword the caller passed in.
		recevice();

		
	}
	
	private void init() {
		searchView = (TextView) findViewById(R.id.search_cancel_btn);
		searchDataView = (EditText) findViewById(R.id.search_message);
		nodataView = (LinearLayout) findViewById(R.id.nodata);
		allgamesView = (LinearLayout) findViewById(R.id.allGmaes);
		gridview = (GridView) this.findViewById(R.id.search_list);
		search_tibar = (LinearLayout) findViewById(R.id.search_tibar);
		search_fanhui = (ImageView) findViewById(R.id.search_fanhui);
		
		searchView.setOnClickListener(this);
		search_fanhui.setOnClickListener(this);
		// The view with the cancel-button id is labelled and used as the search button; onClick
		// treats a tap on it as a search.
		searchView.setText("搜索");
		searchDataView.setHint("请输入关键词");
		
		fragmentManage = getSupportFragmentManager();
		mFragment_allgame = new Fragment_allgame();
		
		
		
		// A tap shows the loading dialog and builds a GamesActivity intent from the tapped entry's
		// URL, name and code. It then records the game as played for the stored user id and starts
		// the screen with a slide-in animation.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				if(loadingDialog!=null){
				loadingDialog.show("加载中...", true, null);
				}

				Intent intent = new Intent(Search_Activity.this, GamesActivity.class);

				ContactP game = list.get(position);

				String games_url = game.getAllgame_gameurl();
				String games_name = game.getAllgame_sname();
				String horizontal = game.getHorizontal();
				String code = game.getCode();
				System.out.println("拿到的code："+code);
				// The "horizontal" extra is added only when the entry's flag is "1". Otherwise the
				// intent carries no such extra at all.
				if (horizontal.equals("1")||horizontal == "1") {
					intent.putExtra("horizontal", "1");
				}			
				intent.putExtra("games_url", games_url);

				intent.putExtra("game_name", games_name);
				intent.putExtra("code", code);

				String gameid = game.getGames_id();
				String userid = ShareUserinfo.getUserid(Search_Activity.this);
				// The played-game record is written before the game screen starts.
				Keep_PlayedGames.Keep_playgame(Search_Activity.this,userid,gameid);
				
				
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);
			}
		});
		
		searchDataView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				
				// Any of five IME actions (go, done, next, search, send) starts a search, so
				// whichever action key the keyboard shows will work.
				if (actionId == EditorInfo.IME_ACTION_GO||actionId==EditorInfo.IME_ACTION_DONE
						||actionId==EditorInfo.IME_ACTION_NEXT||actionId==EditorInfo.IME_ACTION_SEARCH
						||actionId==EditorInfo.IME_ACTION_SEND
		        ) {
					
					keyword = searchDataView.getText().toString().trim();
					// An empty keyword only shows a toast and falls through to return false,
					// leaving the editor to handle the action itself.
					if (Util.empty(keyword)) {
						Toast.makeText(Search_Activity.this, "请输入搜索关键词",
								Toast.LENGTH_SHORT).show();
					} else {
						String url_a = null;
						try {
							url_a = URLEncoder.encode(keyword, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// Example: keyword "two words" is encoded as "two+words", giving base +
						// "index.php?r=APPApi/gameSearch&keywords=two+words". Non-ASCII characters
						// become UTF-8 %XX escapes.
						String url = PalyUrl.getUrl()+"index.php?r=APPApi/gameSearch"+"&keywords="+url_a;
						list.clear();
						getData(url);
						//隐藏输入法
						InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
						// The keyboard is hidden only once a search has been started. Returning
						// true marks the action as consumed.
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					     }
						return true;
					}
				} 
				return false;
			}
		});
		
		
		
	}

	public void recevice(){
		keyword = getIntent().getStringExtra("input_message");
		String url_a = null;
		try {
			url_a = URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Builds the same URL as the keyboard and button paths.
		String url = PalyUrl.getUrl()+"index.php?r=APPApi/gameSearch"+"&keywords="+url_a;
		System.out.println("地址："+url);
		list.clear();
		getData(url);
	}
	
	/**
	 * The first call creates the adapter over the list and attaches it to the grid. Later calls
	 * pass the list to the existing adapter's onDateChange.
	 */
	private void showGridView(ArrayList<ContactP> list) {
		 if (gamesAdapter == null) {
			 gamesAdapter = new Aligames_Adapter(this,list);
			 gridview.setAdapter(gamesAdapter);
		 } else {
			 gamesAdapter.onDateChange(list);
		 } 
	 }
	
	 
	private void initSystemBar() {
		// From API 19 the status bar is translucent and content runs under it. The title bar
		// therefore gets the status bar's height as top padding.
		if (Build.VERSION.SDK_INT >= 19) {
			tibarHerght.setTranslucentStatus(this,true);
			search_tibar.setPadding(0, tibarHerght.getStatusBarHeight(this), 0, 0);
        }
		 SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.popcolor);
		 
	}
	
	/**
	 * Shows the "processing" dialog and fetches JSON. On success the dialog is hidden at the end,
	 * except on the 40010 branch, which hides it itself before returning early. On a network
	 * failure the handler only hides the dialog.
	 */
	public void getData(String url) {
		loadingDialog.show("处理中...", true, null);
		AsyncHttpClientProxy.getJson(this, url, new AsyncHttpClientProxy.iAsyncHttpClientProxyListener() {
			@Override
			public void successHandler(JSONObject resultJsonObject) {
				try {
					// errcode must be a JSON string: the cast fails for a numeric value.
					String code = (String) resultJsonObject.get("errcode");
					if (code.equals("0")) {
						nodataView.setVisibility(View.GONE);
						gridview.setVisibility(View.VISIBLE);
						allgamesView.setVisibility(View.GONE);
						System.out.println("aaaaaaaaaaaaaaaaaaaaa:" + resultJsonObject.toString());
						// The game list is read as text and then parsed into a JSONArray.
						String gamesList = resultJsonObject.getString("gamesList");
						JSONArray gamelist = new JSONArray(gamesList);
						for (int i = 0; i < gamelist.length(); i++) {
							JSONObject temp = (JSONObject) gamelist.get(i);
							ContactP data = new ContactP();
							System.out.println("temp:" + temp);
							String game_id = temp.getString("id");
							// logo, name, hot and url are cast to String, so each must arrive as a
							// JSON string.
							data.setAllgame_iocnPath((String) temp.get("logo"));
							data.setAllgame_sname((String) temp.get("name"));
							data.setNum_played((String) temp.get("hot"));
							data.setNow_play_iamge("2130837968");
							data.setAllgame_gameurl((String) temp.get("url"));
							data.setGames_id(temp.getString("id"));
							// horizontal and code go through toString, so both numeric and string
							// values are accepted. For example, a number 1 becomes "1", which the
							// click handler matches.
							data.setHorizontal(temp.get("horizontal").toString());
							data.setCode(temp.get("code").toString());
							list.add(data);
							System.out.println("id:" + game_id);
						}
						showGridView(list);
					} else {
						// 40010 empties the results, shows the no-data view and reveals the
						// all-games fragment below it.
						if ("40010".equals(code)) {

							loadingDialog.hide();
							list.clear();
							nodataView.setVisibility(View.VISIBLE);
							gridview.setVisibility(View.GONE);
							allgamesView.setVisibility(View.VISIBLE);
							FragmentTransaction ft = fragmentManage.beginTransaction();
							// The fragment is added only once. Adding an already-added fragment
							// again throws IllegalStateException, so later times only show it.
							if (mFragment_allgame.isAdded()) {
								ft.show(mFragment_allgame);
							} else {
								ft.add(R.id.allGmaes, mFragment_allgame);
							}
							ft.commit();
							return;
						} else {
							// Any other code is handed to ErrorCode.ErrorShow with this activity
							// as context.
							ErrorCode.ErrorShow(code, Search_Activity.this);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after errcode 0, after other error codes, and after a JSONException.
				loadingDialog.hide();
			}

			@Override
			public void failureHandleer(VolleyError error) {
				loadingDialog.hide();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_cancel_btn:
			
			// Uses the same empty check and URL building as the keyboard path.
			keyword = searchDataView.getText().toString().trim();
			if (Util.empty(keyword)) {
				Toast.makeText(Search_Activity.this, "请输入搜索关键词",
						Toast.LENGTH_SHORT).show();
			} else {
				String url_a = null;
				try {
					url_a = URLEncoder.encode(keyword, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String url = PalyUrl.getUrl()+"index.php?r=APPApi/gameSearch"+"&keywords="+url_a;
				list.clear();
				getData(url);
			}			
			break;
		// The back arrow closes the screen with the same exit animation as the hardware back key.
		case R.id.search_fanhui:
			finish();
			overridePendingTransition(R.anim.stop_x, R.anim.out_to_right);
			break;
		default:
			break;

		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The exit animation is played here as well as when the back arrow is tapped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.stop_x, R.anim.out_to_right);
		}
		// The super call still runs after finish, so the default key handling also takes place.
		return super.onKeyDown(keyCode, event);
	} 
	@Override
	protected void onPause() {
		super.onPause();
		
		// The item click shows the dialog and then starts GamesActivity. Dismissing it on pause
		// stops it from staying attached to a window that is leaving.
		try {
			if(null != loadingDialog && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The analytics pause is paired with the onResume call below to bound the session.
		MobclickAgent.onPause(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
