/*
 * Shows a paged grid of games fetched as JSON from the server's game-list endpoint with
 * is_netgame=0. Pulling down reloads from page one, and pulling up or tapping the "read more" text
 * appends the next page. Tapping a game records it as played and opens GamesActivity. loadData is
 * the only fetch path: it reads and updates the shared paging fields page, countPage, pageSize and
 * isAllLoaded, and fills list, which the adapter displays directly.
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

public class Fragment_littlegame extends Fragment implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnViewChangedListener {

	private PullToRefreshView mPullToRefreshView;
	private View view;
	private LoadingDialog loadingDialog;
	private GridView gridview;
	/**
	 * Backing list shared with gamesAdapter; it is changed in place and then notifyDataSetChanged
	 * is called, so the adapter must never get a copy.
	 */
	private ArrayList<ContactP> list = new ArrayList<ContactP>();// 用于存放解析出来的游戏信息
	private Aligames_Adapter gamesAdapter;
	private TextView readMoreViw;

	/**
	 * Starts at 1 so the first loadData call passes its page <= countPage check before the server
	 * has reported a real total.
	 */
	private int countPage = 1; // 总页数
	/**
	 * Holds the next page to request: after a success it becomes the server's page plus one. For
	 * example, a reply of page 2 with countPage 3 sets it to 3, which can still load; the next
	 * success makes it 4, which is past 3, and the link is hidden.
	 */
	private int page = 1; // 当前页码
	private int pageSize = 12; // 每页显示的条目数
	/**
	 * Set only by loadData's no-more-pages branch and cleared only by header refresh; while true,
	 * taps on the read-more text do nothing.
	 */
	private boolean isAllLoaded = false;

	public Fragment_littlegame() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		loadingDialog = new LoadingDialog(getActivity());
		view = inflater.inflate(R.layout.all_games, container, false);
		mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.wanguo_lin);
		readMoreViw = (TextView) view.findViewById(R.id.pull_to_load_text);
		gridview = (GridView) view.findViewById(R.id.allgames_list);
		gamesAdapter = new Aligames_Adapter(getActivity(), list);
		gridview.setAdapter(gamesAdapter);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnViewChangedListener(this);
		mPullToRefreshView.setRefreshTimeEnable(false);
		// The dialog is shown before the first load because loadData's callbacks are what hide it.
		loadingDialog.show("处理中...", false, null);
		loadData(true);

		readMoreViw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!isAllLoaded) {
					readMoreViw.setText("正在加载...");
					loadingDialog.show("处理中...", false, null);
					loadData(false);
				}
			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

				if (loadingDialog != null) {
					loadingDialog.show("加载中...", true, null);
				}
				Intent intent = new Intent(getActivity(), GamesActivity.class);
				// The grid position indexes list directly, which holds because the adapter is
				// built on this same list.
				final ContactP game = list.get(position);
				String games_url = game.getAllgame_gameurl();
				String games_name = game.getAllgame_sname();
				String horizontal = game.getHorizontal();
				String code = game.getCode();
				String icon_url = game.getIcon_url();
				// The horizontal extra is added only when the game's value is "1"; for any other
				// value the key is absent from the intent.
				if (horizontal.equals("1") || horizontal == "1") {
					intent.putExtra("horizontal", "1");
				}
				intent.putExtra("games_url", games_url);
				intent.putExtra("game_name", games_name);
				intent.putExtra("code", code);
				intent.putExtra("icon_url", icon_url);
				String gameid = game.getGames_id();
				// 保存已玩游戏的id,保存到本地
				String userid = ShareUserinfo.getUserid(getActivity());
				// Stores the game id under the current user id before the game activity starts.
				Keep_PlayedGames.Keep_playgame(getActivity(), userid, gameid);

				getActivity().startActivity(intent);
				// 实现自定义的切换动画
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);
			}
		});
		return view;
	}

	/**
	 * When isClear is true, the list is replaced on a successful reply; otherwise new items are
	 * appended. If page is already past countPage, no request is sent: the data is marked fully
	 * loaded and the link is hidden.
	 */
	private void loadData(final boolean isClear) {

		if (page <= countPage) {
			String requestUrl = PalyUrl.getUrl() + "/index.php?r=APPApi/ConditiongameList&is_netgame=0" + "&page="
					+ page + "&pageSize=" + pageSize;

			AsyncHttpClientProxy.getJson(getActivity(), requestUrl,
					new AsyncHttpClientProxy.iAsyncHttpClientProxyListener() {

				@Override
				public void successHandler(JSONObject resultJsonObject) {

					try {

						if (((String) resultJsonObject.get("errcode")).equals("0")) {

							// The server's page, pageSize and countPage overwrite the local
							// values, so the next request uses the pageSize the server returned.
							page = resultJsonObject.getInt("page");
							System.out.println("页数page:" + page);
							pageSize = resultJsonObject.getInt("pageSize");
							countPage = resultJsonObject.getInt("countPage");
							page++;
							// 如果已经是最后一页
							if (page > countPage) {

								readMoreViw.setVisibility(View.GONE);
							}
							JSONArray gamelist = resultJsonObject.getJSONArray("gamesList");
							// Clearing happens only inside the success path, so a failed request
							// or a non-zero errcode leaves the shown items untouched.
							if (isClear)
								list.clear();
							for (int i = 0; i < gamelist.length(); i++) {

								JSONObject temp = (JSONObject) gamelist.get(i);
								ContactP data = new ContactP();
								data.setAllgame_iocnPath((String) temp.get("logo"));
								data.setAllgame_sname((String) temp.get("name"));
								data.setNum_played((String) temp.get("hot"));
								data.setNow_play_iamge("2130837968");
								data.setAllgame_gameurl((String) temp.get("url"));
								data.setGames_id(temp.getString("id"));
								data.setHorizontal(temp.get("horizontal").toString());
								data.setCode(temp.get("code").toString());
								data.setIcon_url(temp.getString("small_logo"));
								list.add(data);

							}
							gamesAdapter.notifyDataSetChanged();
							readMoreViw.setText("查看更多");
						} else {
							Toast.makeText(getActivity(), resultJsonObject.getString("errmsg"), Toast.LENGTH_LONG)
									.show();
						}
						loadingDialog.hide();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after the try block, so the link text resets and the dialog hides even
					// when parsing throws a JSONException.
					readMoreViw.setText("查看更多");
					loadingDialog.hide();
				}

				@Override
				public void failureHandleer(VolleyError error) {

					// page is unchanged on failure, so the next attempt requests the same page
					// again.
					readMoreViw.setText("查看更多");
					loadingDialog.hide();

				}
			});
		} else {
			isAllLoaded = true;
			readMoreViw.setText("查看更多");
			readMoreViw.setVisibility(View.GONE);
			loadingDialog.hide();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

		// A delay of 0 posts the work to run after this refresh callback returns, instead of
		// running it inside the view's touch handling.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {

				mPullToRefreshView.onFooterRefreshComplete();

				readMoreViw.setText("正在加载...");
				loadingDialog.show("处理中...", false, null);
				loadData(false);

			}
		}, 0);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {

				mPullToRefreshView.onHeaderRefreshComplete();
				loadingDialog.show("处理中...", false, null);
				// The grid is emptied and the paging state is reset to page 1 and not-all-loaded
				// before loadData(true), so the reload starts from the first page.
				list.clear();
				gamesAdapter.notifyDataSetChanged();
				isAllLoaded = false;
				readMoreViw.setVisibility(View.VISIBLE);
				page = 1;
				loadData(true);

			}
		}, 0);
	}

	@Override
	public void onPause() {

		super.onPause();
		try {

			// Dismisses a dialog still showing when the fragment pauses, for example the one shown
			// by onItemClick just before GamesActivity starts; any exception is only printed.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onStop() {

		super.onStop();

	}

	@Override
	public void onViewChange(int type) {

		// Type 0 hides the link but keeps its layout space, and 1 shows it; any other value is
		// ignored.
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
