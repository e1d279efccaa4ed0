/*
 * Shows one player's profile, fetched by the id passed in the launching intent, and lets the
 * viewer follow that player, gift a Duang, open a chat or launch one of up to three listed games.
 * onCreate builds the views, then initView reads the extras, adjusts the bottom bar and, when an
 * id is present, calls loadData, which posts the viewer and target ids and fills the views and the
 * isFriend and canDuang flags from the reply. addFriend and duangFriend post to their own
 * endpoints and on success call loadData again to refresh the counts. The loading dialog is shown
 * before each request and dismissed by its callbacks.
 */
package com.garralio.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garralio.R;
import com.garralio.dialog.GiftDialog;
import com.garralio.dialog.LoadingDialog;
import com.garralio.effects.XCRoundRectImageView;
import com.garralio.tools.Util;
import com.garralio.until.ErrorCode;
import com.garralio.until.PalyUrl;
import com.garralio.until.ShareUserinfo;
import com.garralio.until.tibarHerght;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 玩家详情
 */
public class PlayerDetailActivity extends Activity implements View.OnClickListener {
	/* 返回控件 */
	private ImageView backView;
	/* 头像 */
	private SimpleDraweeView avatarView;
	/* 数量控件 */
	private TextView duangView, flowerView;
	/* 昵称 */
	private TextView nicknameView;
	/* 城市 */
	private TextView cityView;
	/* 性别 */
	private ImageView sexView;
	/* 游戏列表标题控件 */
	private TextView scyxView;
	/* 奖章控件 */
	private TextView goldenView, silverView, copperView;
	/* 游戏1~3控件 */
	private LinearLayout g1Layout, g2Layout, g3Layout;
	/**
	 * The three game slots are filled by position from the "expert" array in loadData; index 0
	 * goes to the g1 views, 1 to g2 and 2 to g3.
	 */
	private XCRoundRectImageView g1ImgView, g2ImgView, g3ImgView;
	private TextView g1NameView, g2NameView, g3NameView;
	private Button g1BtnView, g2BtnView, g3BtnView;
	/* 加关注 送礼物 */
	private TextView addView, sendView;
	/* 官方客服 */
	private TextView guangfangView;
	/* 控件 */
	private LinearLayout bottomLayout;
	/**
	 * Parent of the three game slots; hidden together with the game list title when the server
	 * reports no games.
	 */
	private LinearLayout gLayout;
	/* 自定义加载条 */
	private LoadingDialog loadingDialog;
	/* 跳转游戏页面用 */
	private Intent intent;
	/* 其他参数变量 */
	private String mineid;
	/**
	 * Target player's id from the intent extra "id"; sent as friendid in every request, so an
	 * empty value ends the activity before any request is made.
	 */
	private String id;
	/**
	 * Entry source from the extra "type"; only the value "myFriends" changes behaviour, turning
	 * the add button into a chat shortcut.
	 */
	private String type;
	private String avatar, duang, flower, city, nickname, sex, golden, silver, copper;
	/**
	 * Name, image URL, game URL and orientation flag for each slot, stored by loadData so onClick
	 * can pass them to GamesActivity later.
	 */
	private String g1Name, g1Img, g1Url, g1Horizontal;
	private String g2Name, g2Img, g2Url, g2Horizontal;
	private String g3Name, g3Img, g3Url, g3Horizontal;
	/* 是否好友 */
	private boolean isFriend = false;
	/* 是否可以duang */
	private boolean canDuang = false;
	/* 是否是从我的好友点击进来的 */
	private boolean isFromMyFriends = false;
	/* 加载图片工具类 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/* 送礼物dialog */
	private GiftDialog giftDialog;

	/**
	 * Order matters: the no-title feature must be requested before setContentView, or Android
	 * throws, and initSystemBar looks up the title bar, which only exists once the layout is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_player_detail);
		// 初始化控件
		initView();
		// 初始化系统状态栏
		initSystemBar();
	}

	/**
	 * Binds every view, wires click handling to this activity, reads the intent extras, adapts the
	 * bottom bar to who is being viewed, and starts the first data request.
	 */
	private void initView() {
		bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
		backView = (ImageView) findViewById(R.id.back);
		avatarView = (SimpleDraweeView) findViewById(R.id.avatar);
		duangView = (TextView) findViewById(R.id.duang);
		flowerView = (TextView) findViewById(R.id.flower);
		nicknameView = (TextView) findViewById(R.id.nickname);
		cityView = (TextView) findViewById(R.id.city);
		sexView = (ImageView) findViewById(R.id.sex);
		goldenView = (TextView) findViewById(R.id.golden);
		silverView = (TextView) findViewById(R.id.silver);
		copperView = (TextView) findViewById(R.id.copper);
		g1ImgView = (XCRoundRectImageView) findViewById(R.id.g1_img);
		g2ImgView = (XCRoundRectImageView) findViewById(R.id.g2_img);
		g3ImgView = (XCRoundRectImageView) findViewById(R.id.g3_img);
		g1NameView = (TextView) findViewById(R.id.g1_name);
		g2NameView = (TextView) findViewById(R.id.g2_name);
		g3NameView = (TextView) findViewById(R.id.g3_name);
		g1BtnView = (Button) findViewById(R.id.g1_btn);
		g2BtnView = (Button) findViewById(R.id.g2_btn);
		g3BtnView = (Button) findViewById(R.id.g3_btn);
		gLayout = (LinearLayout) findViewById(R.id.gLayout);
		g1Layout = (LinearLayout) findViewById(R.id.g1Layout);
		g2Layout = (LinearLayout) findViewById(R.id.g2Layout);
		g3Layout = (LinearLayout) findViewById(R.id.g3Layout);
		scyxView = (TextView) findViewById(R.id.scyx);
		addView = (TextView) findViewById(R.id.add);
		sendView = (TextView) findViewById(R.id.send);
		guangfangView = (TextView) findViewById(R.id.tv_guanfang);

		// 设置点击事件
		backView.setOnClickListener(this);
		g1BtnView.setOnClickListener(this);
		g2BtnView.setOnClickListener(this);
		g3BtnView.setOnClickListener(this);
		addView.setOnClickListener(this);
		sendView.setOnClickListener(this);

		// 自定义加载条
		loadingDialog = new LoadingDialog(this);
		// 配置图片加载参数
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		// 获得上个页面传来的数据
		id = getIntent().getStringExtra("id");
		// Both extras may be null; the checks below go through Util.empty before comparing, and id
		// is only ever compared with equals called on a literal or on mineid.
		type = getIntent().getStringExtra("type");
		// 若查看的是自己，则只显示数据，不显示底部“加关注，送礼物”
		mineid = ShareUserinfo.getUserid(this);
		// Viewing your own profile hides the follow and gift bar; for example mineid "42" and id
		// "42" gives GONE, while an empty mineid leaves the bar shown.
		if (!Util.empty(mineid) && mineid.equals(id)) {
			bottomLayout.setVisibility(View.GONE);
		}
		// Coming from the friends list relabels the add button; onClick then opens a chat instead
		// of sending a follow request.
		if (!Util.empty(type) && "myFriends".equals(type)) {
			isFromMyFriends = true;
			addView.setText("发消息");
		}

		// 官方客服需要特殊显示（不显示"加关注，送礼物"，总标题显示"官方客服"）
		if ("109229".equals(id)) {
			guangfangView.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
			// 设置标题为"官方客服"
			TextView titleView = (TextView) findViewById(R.id.title);
			titleView.setText("官方客服");
		}
		// 根据id，向服务器请求
		if (!Util.empty(id)) {
			// 显示加载条
			loadingDialog.show("处理中...", false, null);
			// 请求数据
			loadData();
		} else {
			// Without a target id there is nothing to request, so the page closes straight away
			// instead of showing empty views.
			finish();
		}

	}

	/**
	 * 修改系统状态栏颜色（4.4以上）
	 */
	private void initSystemBar() {
		// The tint manager below runs on every API level, but the translucent status bar and the
		// matching padding are applied only from API 19.
		if (Build.VERSION.SDK_INT >= 19) {
			tibarHerght.setTranslucentStatus(this, true);
			// Applied only on API 19+ where the status bar is made translucent. A top padding of the
			// status bar's height keeps the title bar clear of it.
			findViewById(R.id.titlebar).setPadding(0, tibarHerght.getStatusBarHeight(this), 0, 0);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.popcolor);
	}

	/**
	 * Dispatches taps by view id; the three game buttons share one pattern and differ only in
	 * which slot's stored fields they pass.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.add:
			// 若是从好友页面跳入，点击加关注，直接跳入私聊页面
			if (isFromMyFriends) {
				Intent intent = new Intent(this, Chat_Activity.class);
				intent.putExtra("type", 1);
				intent.putExtra("to_userid", id);
				intent.putExtra("nickname", nickname);
				startActivity(intent);
			} else {
				// 是否是好友
				if (isFriend) {
					Util.showToast(this, "已经是好友", 2);
				} else {
					// 加关注
					loadingDialog.show("处理中...", false, null);
					addFriend();
				}
			}
			break;
		case R.id.send:
			// 送礼物
			giftDialog = new GiftDialog(this, 1, canDuang, new GiftDialog.CallBack() {
				@Override
				public void onClick(int clickType) {
					loadingDialog.show("处理中...", false, null);
					duangFriend();
				}
			});
			giftDialog.show();
			break;
		case R.id.g1_btn:
			// Reuses the shared intent field; the slot's fields are null if loadData never filled
			// that slot, and are passed through as is.
			intent = new Intent(this, GamesActivity.class);
			intent.putExtra("game_name", g1Name);
			intent.putExtra("games_url", g1Url);
			intent.putExtra("horizontal", g1Horizontal);
			intent.putExtra("type", "url");
			startActivity(intent);
			break;
		case R.id.g2_btn:
			intent = new Intent(this, GamesActivity.class);
			intent.putExtra("game_name", g2Name);
			intent.putExtra("games_url", g2Url);
			intent.putExtra("horizontal", g2Horizontal);
			intent.putExtra("type", "url");
			startActivity(intent);
			break;
		case R.id.g3_btn:
			intent = new Intent(this, GamesActivity.class);
			intent.putExtra("game_name", g3Name);
			intent.putExtra("games_url", g3Url);
			intent.putExtra("horizontal", g3Horizontal);
			intent.putExtra("type", "url");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the viewer id and the target id to the userSpecifics endpoint; it is called from
	 * initView and again after a successful follow or Duang to refresh the page.
	 */
	private void loadData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", mineid);
		params.put("friendid", id);
		Util.sendRequest(this, Request.Method.POST, PalyUrl.getUrl() + "/index.php?r=APPApi/userSpecifics", params, new Util.AsyncListener() {
			@Override
			public void onException(Object e) {
				loadingDialog.dismiss();
				Util.showToast(PlayerDetailActivity.this, "请求数据失败", Toast.LENGTH_LONG);
				// A network failure on the profile load closes the page, unlike the follow and
				// Duang requests, which only show a toast.
				finish();
			}

			@Override
			public void onComplete(JSONObject jsonObject) {
				try {
					String errno = jsonObject.getString("errcode");
					if ("0".equals(errno)) {
						// 头像
						avatar = jsonObject.getString("headimg");
						duang = jsonObject.getString("duang_num");
						flower = jsonObject.getString("flower_num");
						String province = jsonObject.getString("province");
						// Builds the location label: province "Guangdong" and city "Shenzhen" give
						// "Guangdong Shenzhen", while an empty province gives just "Shenzhen" with
						// no leading space.
						if ("".equals(province)) {
							province = "";
						} else {
							province = jsonObject.getString("province") + " ";
						}
						city = province + jsonObject.getString("city");
						nickname = jsonObject.getString("nickname");
						sex = jsonObject.getString("sex");

						// 若是头像为空，则设置本地头像
						if (Util.empty(avatar) && id.equals(mineid)) {
							avatar = ShareUserinfo.getIconURL(PlayerDetailActivity.this);
						}
						// 如果头像URL不为空，直接设置头像
						if (!Util.empty(avatar)) {
							avatarView.setImageURI(Uri.parse(avatar));
						}
						// 设置duang和flower
						duangView.setText(duang);
						flowerView.setText(flower);
						// 设置城市
						cityView.setText(city);
						// 设置昵称
						nicknameView.setText(nickname);
						// 性别
						// 0:保密 ;1:man ;2:women(othter)
						if ("0".equals(sex)) {
							sexView.setVisibility(View.GONE);
						} else if ("1".equals(sex)) {
							sexView.setVisibility(View.VISIBLE);
							sexView.setImageResource(R.drawable.man_xhdp);
						} else if ("2".equals(sex)) {
							sexView.setVisibility(View.VISIBLE);
							sexView.setImageResource(R.drawable.gr_xhdp);
						}
						// 解析奖牌
						JSONObject medalJson = jsonObject.getJSONObject("medal_num");
						golden = medalJson.getString("golden");
						silver = medalJson.getString("silver");
						copper = medalJson.getString("copper");
						// 设置奖牌
						goldenView.setText(golden + "枚");
						silverView.setText(silver + "枚");
						copperView.setText(copper + "枚");
						// 设置好友
						String isFriendStr = jsonObject.getString("is_friend");
						// Only "1" marks a friend; isFriend is never set back to false here. The
						// gray color is skipped when coming from the friends list because the
						// button then means send message.
						if ("1".equals(isFriendStr)) {
							isFriend = true;
							if (!isFromMyFriends) {
								addView.setTextColor(Color.GRAY);
							}
						}
						// 是否还可以duang
						String remainDuang = jsonObject.getString("remain_duang");
						try {
							// remain_duang "3" gives canDuang true, "0" or a negative number gives
							// false, and a non-numeric value is caught and also gives false.
							int remainDuangNum = Integer.parseInt(remainDuang);
							canDuang = (remainDuangNum > 0) ? true : false;
						} catch (NumberFormatException e) {
							e.printStackTrace();
							canDuang = false;
						}

						// 判断是否有专家
						String expertStr = jsonObject.getString("expert");
						// "expert" is either the string "false" or an array; the string case hides
						// the game section and returns early, so it must dismiss the dialog
						// itself.
						if ("false".equals(expertStr)) {
							scyxView.setVisibility(View.GONE);
							gLayout.setVisibility(View.GONE);
							loadingDialog.dismiss();
							return;
						}
						// 解析专家
						JSONArray gArray = jsonObject.getJSONArray("expert");
						if (gArray.length() == 0) {
							scyxView.setVisibility(View.GONE);
							gLayout.setVisibility(View.GONE);
						}
						// Only indexes 0 to 2 match a case, so entries beyond the third are read
						// but ignored; slots with no entry keep their layout's default visibility.
						for (int i = 0; i < gArray.length(); i++) {
							JSONObject js = gArray.getJSONObject(i);
							switch (i) {
							case 0:
								g1Name = js.getString("name");
								g1Img = js.getString("image");
								g1Url = js.getString("url");
								g1Horizontal = js.getString("horizontal");
								g1Layout.setVisibility(View.VISIBLE);
								imageLoader.displayImage(g1Img, g1ImgView, Util.getImgOptions());
								g1NameView.setText(g1Name);
								break;
							case 1:
								g2Name = js.getString("name");
								g2Img = js.getString("image");
								g2Url = js.getString("url");
								g2Horizontal = js.getString("horizontal");
								g2Layout.setVisibility(View.VISIBLE);
								imageLoader.displayImage(g2Img, g2ImgView, Util.getImgOptions());
								g2NameView.setText(g2Name);
								break;
							case 2:
								g3Name = js.getString("name");
								g3Img = js.getString("image");
								g3Url = js.getString("url");
								g3Horizontal = js.getString("horizontal");
								g3Layout.setVisibility(View.VISIBLE);
								imageLoader.displayImage(g3Img, g3ImgView, Util.getImgOptions());
								g3NameView.setText(g3Name);
								break;
							}
						}
					} else {
						// A non-zero errcode leaves every view unchanged and lets ErrorCode show
						// the message; the dialog is then dismissed below.
						ErrorCode.ErrorShow(errno, PlayerDetailActivity.this);
					}
					loadingDialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					loadingDialog.dismiss();
					Util.showToast(PlayerDetailActivity.this, "解析数据失败", Toast.LENGTH_LONG);
					// Any missing or mistyped key in the reply lands here and closes the page,
					// since a half-filled profile would be shown otherwise.
					finish();
				}
			}
		});
	}

	// 加关注
	private void addFriend() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", mineid);
		params.put("friendid", id);
		Util.sendRequest(this, Request.Method.POST, PalyUrl.getUrl() + "/index.php?r=APPApi/addFriend", params, new Util.AsyncListener() {
			@Override
			public void onException(Object e) {
				// A failed follow request keeps the page open so the user can try again.
				loadingDialog.dismiss();
				Util.showToast(PlayerDetailActivity.this, "请求数据失败", Toast.LENGTH_LONG);
			}

			@Override
			public void onComplete(JSONObject jsonObject) {
				try {
					String errcode = jsonObject.getString("errcode");
					if ("0".equals(errcode)) {
						// 成功返回
						Util.showToast(PlayerDetailActivity.this, "添加好友成功", Toast.LENGTH_LONG);
						addView.setTextColor(Color.GRAY);
						isFriend = true;
						// Reloads the profile so the new friend state and counts come from the
						// server rather than only from the local flag.
						loadData();
					} else {// 请求出错
						Util.showToast(PlayerDetailActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG);
						loadingDialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loadingDialog.dismiss();
					Util.showToast(PlayerDetailActivity.this, "解析数据失败", Toast.LENGTH_LONG);
				}
			}
		});
	}

	// 送礼物（发送Duang给好友）
	private void duangFriend() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", mineid);
		params.put("friendid", id);
		Util.sendRequest(this, Request.Method.POST, PalyUrl.getUrl() + "/index.php?r=APPApi/duang", params, new Util.AsyncListener() {
			@Override
			public void onException(Object e) {
				loadingDialog.dismiss();
				Util.showToast(PlayerDetailActivity.this, "请求数据失败", Toast.LENGTH_LONG);
			}

			@Override
			public void onComplete(JSONObject jsonObject) {
				try {
					String errcode = jsonObject.getString("errcode");
					if ("0".equals(errcode)) {
						String msg = jsonObject.getString("msg").trim();
						// "is_duang" means today's Duang to this player was already sent; canDuang
						// is cleared so a dialog opened later is built with false.
						if ("is_duang".equals(msg)) {
							Util.showToast(PlayerDetailActivity.this, "您今天已Duang过该玩家", Toast.LENGTH_LONG);
							canDuang = false;
						} else {
							// 成功发送，然后判断剩余次数
							try {
								// A msg of "2" shows the remaining-count toast with 2 and then
								// reloads; a negative number skips the toast but still reloads,
								// and a non-numeric msg is only logged.
								int dataTaday = Integer.parseInt(msg);
								if (dataTaday >= 0) {
									Util.showToast(PlayerDetailActivity.this, "成功发送，今天还可以Duang" + msg + "次~", Toast.LENGTH_LONG);
								}
								canDuang = false;
								// 重新加载数据
								loadData();
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
						// 隐藏dialog
						if (giftDialog != null)
							giftDialog.dismiss();
					} else {// 请求出错
						Util.showToast(PlayerDetailActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG);
					}
					// This dismissal runs even when loadData was just started, so the loading
					// dialog can close before the refreshed profile arrives.
					loadingDialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					loadingDialog.dismiss();
					Util.showToast(PlayerDetailActivity.this, "解析数据失败", Toast.LENGTH_LONG);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking needs onResume and onPause reported in pairs for each activity,
		// so the two overrides below must stay matched.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
