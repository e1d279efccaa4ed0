/*
 * Drives the sign-in screen for three routes: phone number plus password against the app's own
 * server, WeChat OAuth, and QQ login through the Tencent SDK. A successful sign-in on any route
 * stores the user's fields in the private "userinfo" SharedPreferences and fetches a session
 * cookie through HttpCookie.getCookie. It then broadcasts com.garralio.login_suc and either
 * returns result 1 when the "youxi" extra equals "youxi" or opens MainActivity. The phone route
 * waits on two flags, so navigation happens only after both the cookie and the user-detail request
 * have finished. The WeChat route continues in onResume once the static wxcode holds a code, and
 * the QQ route chains loginListener, initOpenidAndToken, updateUserInfo and BaseUIListener.
 */
package com.garralio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.garralio.R;
import com.garralio.dialog.LoadingDialog;
import com.garralio.tools.Util;
import com.garralio.until.AsyncHttpClientProxy;
import com.garralio.until.CommonTool;
import com.garralio.until.ErrorCode;
import com.garralio.until.HttpCookie;
import com.garralio.until.PalyUrl;
import com.garralio.until.PlayMD5;
import com.garralio.until.UserInfotencent;
import com.garralio.until.tibarHerght;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class Login_Activity extends Activity implements View.OnClickListener {
	private ImageButton it_xy_fanhui;
	private EditText et_dl_sj, et_dl_password;
	private ImageView iv_dl_clear, iv_psw_clear, iv_wx_login, iv_qq_login;
	private Button bt_dl_login;
	private IWXAPI api;
	private RelativeLayout rl_login_titlebar;
	/**
	 * Read by onResume: any value other than empty or the literal text "null" starts LoadWXresp,
	 * which copies it into the token URL and then resets it to null.
	 */
	public static String wxcode;
	private LoadingDialog loadingDialog;
	private Tencent mTencent;
	private UserInfotencent mInfo;
	/**
	 * Set by initOpenidAndToken and later added to the QQ profile JSON under the key "qqopenID"
	 * before that JSON is sent to autoRegister.
	 */
	private String openId; // qq openid
	private LinearLayout ll_phone, ll_passworld;
	/**
	 * Rendezvous flags for the phone login: the cookie callback and the user-detail callback each
	 * set their own flag and check the other's, so whichever finishes second does the broadcast
	 * and navigation.
	 */
	private boolean isCookieFinish = false, isGetUserinfoFinish = false;
	/**
	 * QQ profile JSON as text after its keys are renamed, before it is URL-encoded for
	 * autoRegister.
	 */
	private String qquserinfo_a;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_activity);
		// initView must run first because initEvent and initSystemBar both use the views it looks
		// up.
		initView();
		initEvent();
		initSystemBar();
	}

	private void initView() {
		rl_login_titlebar = (RelativeLayout) findViewById(R.id.rl_login_titlebar);
		it_xy_fanhui = (ImageButton) findViewById(R.id.it_xy_fanhui);
		et_dl_sj = (EditText) findViewById(R.id.et_dl_sj);
		iv_dl_clear = (ImageView) findViewById(R.id.iv_dl_clear);
		iv_psw_clear = (ImageView) findViewById(R.id.iv_psw_clear);
		et_dl_password = (EditText) findViewById(R.id.et_dl_password);
		bt_dl_login = (Button) findViewById(R.id.bt_dl_login);
		iv_wx_login = (ImageView) findViewById(R.id.iv_wx_login);
		iv_qq_login = (ImageView) findViewById(R.id.iv_qq_login);
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		ll_passworld = (LinearLayout) findViewById(R.id.ll_passworld);
		loadingDialog = new LoadingDialog(this);
		// The Tencent client is created once per activity instance; onClick, initOpenidAndToken
		// and updateUserInfo all work on this same object.
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		}
	}

	private void initEvent() {
		it_xy_fanhui.setOnClickListener(this);
		iv_dl_clear.setOnClickListener(this);
		bt_dl_login.setOnClickListener(this);
		iv_wx_login.setOnClickListener(this);
		iv_qq_login.setOnClickListener(this);
		iv_psw_clear.setOnClickListener(this);
		et_dl_sj.addTextChangedListener(watcher_dl);
		et_dl_password.addTextChangedListener(watcher_pwd);
	}

	private void initSystemBar() {
		// On KitKat and later the status bar is made translucent, so the title bar is padded down
		// by the status bar height to keep its content from sitting under the bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			tibarHerght.setTranslucentStatus(this, true);
			rl_login_titlebar.setPadding(0, tibarHerght.getStatusBarHeight(this), 0, 0);
		}
		// Paints the area behind the status bar with the popcolor resource.
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.popcolor);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.it_xy_fanhui:

			// When the screen was opened with extra "dl" equal to "dl", going back opens
			// PhoneRegister_Activity instead of just closing; onBackPressed applies the same rule.
			String dl = getIntent().getStringExtra("dl");
			if ("dl".equals(dl)) {
				Intent intent = new Intent(this,
						PhoneRegister_Activity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);
			} else {
				this.finish();
				overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);
			}

			break;
		case R.id.iv_dl_clear:
			et_dl_sj.setText(null);
			break;
		case R.id.iv_psw_clear:
			et_dl_password.setText(null);
			break;
		case R.id.bt_dl_login:

			// The keyboard is closed first, so it goes away whether or not the checks below pass.
			InputMethodManager inputManager = (InputMethodManager) et_dl_password
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(et_dl_password
					.getWindowToken(), 0);

			String phoneNum = et_dl_sj.getText().toString();
			String psw = et_dl_password.getText().toString();
			// The phone number is checked before the password, so with both fields empty only the
			// phone row shakes and only its toast appears.
			if ("".equals(phoneNum) || phoneNum == null) {
				Animation shake = AnimationUtils.loadAnimation(this,
						R.anim.shake);
				ll_phone.startAnimation(shake);
				Toast.makeText(this, "必须填写手机号码", Toast.LENGTH_SHORT).show();
			} else if ("".equals(psw) || psw == null) {
				Animation shake = AnimationUtils.loadAnimation(this,
						R.anim.shake);
				ll_passworld.startAnimation(shake);
				Toast.makeText(this, "必须填写密码", Toast.LENGTH_SHORT).show();
			} else {
				loadingDialog.show("处理中...", false, null);
				// The password is MD5-hashed by PlayMD5 before it is sent; sendLoginData later
				// passes that same hash to HttpCookie.getCookie.
				sendLoginData(phoneNum, PlayMD5.getMD5String(psw));
			}

			break;
		// 微信登录
		case R.id.iv_wx_login:
			// This only hands the request to WeChat; the screen continues in onResume once wxcode
			// holds the returned code, and the loading dialog stays up until then.
			api = WXAPIFactory.createWXAPI(Login_Activity.this, "YOUR_WX_APP_ID", true);
			api.registerApp("YOUR_WX_APP_ID");

			// send oauth request
			final SendAuth.Req req = new SendAuth.Req();
			// The userinfo scope is what lets LoadWXresp read the profile from sns/userinfo with
			// the resulting token; state is echoed back with the response.
			req.scope = "snsapi_userinfo";
			req.state = "com_garralio";
			api.sendReq(req);
			loadingDialog.show("登录中...", false, null);
			break;
		case R.id.iv_qq_login:
			// The result arrives in loginListener, which passes only non-empty JSON on to
			// initOpenidAndToken and updateUserInfo.
			mTencent.login(Login_Activity.this, "all", loginListener);
			loadingDialog.show("登录中...", false, null);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the phone number and hashed password to APPApi/login. On errcode "0" it stores the
	 * returned fields, then starts the cookie fetch and getUserInfo side by side, and navigation
	 * waits for both through the two flags. Any other errcode is shown by ErrorCode.ErrorShow and
	 * the user stays here.
	 */
	private void sendLoginData(final String phoneNum, final String psw) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("username", phoneNum);
		hashMap.put("password", psw);
		Util.sendRequest(this, Request.Method.POST, PalyUrl.getUrl()
				+ "/index.php?r=APPApi/login", hashMap,
				new Util.AsyncListener() {
					@Override
					public void onException(Object exceptionInfo) {
						loadingDialog.dismiss();
					}

					@Override
					public void onComplete(JSONObject jsonObject) {
						try {
							// A missing key in the response throws JSONException, which lands in
							// the catch below: the dialog is dismissed and a parse-failure toast
							// is shown.
							String errcode = jsonObject.getString("errcode");
							if ("0".equals(errcode)) {
								Toast.makeText(Login_Activity.this, "登录成功", Toast.LENGTH_SHORT).show();
								// Both flags are reset before the cookie request starts, so values
								// left true by an earlier attempt cannot trigger navigation early.
								isCookieFinish = false;
								isGetUserinfoFinish = false;
								HttpCookie.getCookie(phoneNum, psw, Login_Activity.this, new HttpCookie.Callback() {
									
									@Override
									public void onFinish() {
										isCookieFinish = true;
										// Navigates only if getUserInfo has already finished;
										// otherwise getUserInfo's callback navigates when it finds
										// isCookieFinish true.
										if (isGetUserinfoFinish) {
											sendLoginBroadcast();
								            String isgame = getIntent().getStringExtra("youxi");
								            if ("youxi".equals(isgame)) {
								                setResult(1);
								                finish();
								                overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);
								            } else {
								                Intent intent = new Intent(Login_Activity.this, MainActivity.class);
								                startActivity(intent);
								                finish();
								                overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);
								            }
										}										
									}
									
									@Override
									public void onException() {
										// Result 2 tells the caller that the cookie step failed;
										// this screen closes without navigating.
										setResult(2);
										finish();
									}
								});
								// Both nickname and username come from "username" here;
								// getUserInfo overwrites nickname with the server's "nickname"
								// field when its reads succeed.
								String nickname = jsonObject
										.getString("username");
								String username = jsonObject
										.getString("username");
								String userid = jsonObject
										.getString("userid");

								String bd_phone = jsonObject
										.getString("isBind");
								SharedPreferences share = getSharedPreferences(
										"userinfo", MODE_PRIVATE);
								SharedPreferences.Editor edit = share.edit();
								edit.putString("username", username);
								edit.putString("nickname", nickname);
								edit.putString("userid", userid);
								edit.putString("bd_phone", bd_phone);
								// commit writes synchronously, so these values are on disk before
								// getUserInfo's callback can overwrite them.
								edit.commit();
								getUserInfo(userid);
							} else {
								ErrorCode.ErrorShow(errcode, Login_Activity.this);
							}
							// Reached after the two follow-up requests have only been started, so
							// the dialog closes before the cookie and user details arrive.
							loadingDialog.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
							loadingDialog.dismiss();
							Util.showToast(Login_Activity.this, "解析数据失败", Toast.LENGTH_LONG);
						}
					}
				});
	}
    /**
     * Sent by every route just before this screen navigates away; receivers registered for
     * com.garralio.login_suc learn that a login has completed.
     */
    private void sendLoginBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.garralio.login_suc");
        sendBroadcast(intent);
    }
	/* 获取用户信息 */
	private void getUserInfo(final String userId) {
		// 用户详情
		String userInfoUrl = PalyUrl.getUrl() + "index.php?r=APPApi/userInfo";
		// Posts the userid to APPApi/userInfo and, when all reads succeed, overwrites nickname,
		// userid, username, weibi (from "gold") and openid in the prefs.
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", userId);
		Util.sendRequest(this, Request.Method.POST, userInfoUrl, map,
				new Util.AsyncListener() {

					@Override
					public void onException(Object exceptionInfo) {
						Util.showToast(Login_Activity.this, "请求数据出现错误", Toast.LENGTH_LONG);
						onComplete(new JSONObject()); // the login's own answer already stored the user
					}

					@Override
					public void onComplete(JSONObject jsonObject) {
						    // All five reads must succeed before anything is written, because the
						    // first missing key jumps to the catch and skips the whole edit; with
						    // the empty JSONObject from onException nothing is stored.
						    String nickname = "", userid = "", username = "", weibi = "", openid = "";
						try {
							nickname = jsonObject.getString("nickname");
							userid = jsonObject.getString("id");
							username = jsonObject.getString("username");
							weibi = jsonObject.getString("gold");
							openid = jsonObject.getString("openid");

							SharedPreferences share = getSharedPreferences("userinfo",
									MODE_PRIVATE);
							SharedPreferences.Editor edit = share.edit();
							edit.putString("nickname", nickname);
							edit.putString("userid", userid);
							edit.putString("username", username);
							edit.putString("weibi", weibi);
							edit.putString("openid", openid);
							edit.commit();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The flag is set whether or not the reads succeeded, so an error answer
						// or a failed request still lets the login finish once the cookie is in.
						isGetUserinfoFinish = true;
						if (isCookieFinish) {
							sendLoginBroadcast();
							// Unlike the cookie callback, this path sets result 1 in both cases
							// and additionally opens MainActivity when the "youxi" extra is
							// absent.
							if (!"youxi".equals(getIntent().getStringExtra("youxi"))) {
								startActivity(new Intent(Login_Activity.this, MainActivity.class));
							}
							setResult(1);
							finish();
							overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);
						}
					}
				});
	}

	@Override
	protected void onStop() {
		super.onStop();
		loadingDialog.hide();
	}

	/**
	 * Runs three GET requests in a chain, each started from the previous one's success callback:
	 * exchange wxcode for access_token and openid, read the WeChat profile, then send that profile
	 * to APPApi/autoRegister, which returns the app's own user id and the username and password
	 * used for the cookie. The failure callbacks only print to standard output.
	 */
	public void LoadWXresp() {
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID"
				+ "&secret=YOUR_WX_APP_SECRET&code="
				+ wxcode
				+ "&grant_type=authorization_code";
		// Cleared right after it is copied into the URL, so a later onResume does not exchange the
		// same code again.
		wxcode = null;
		AsyncHttpClientProxy.getJson(this, url,
				new AsyncHttpClientProxy.iAsyncHttpClientProxyListener() {
					// If either key is missing from the token response, the catch leaves the field
					// null and the profile URL is still sent, carrying the text "null".
					String accToken = null;
					String openid = null;
					@Override
					public void successHandler(JSONObject resultJsonObject) {
						try {
							accToken = (String) resultJsonObject
									.get("access_token");
							openid = (String) resultJsonObject.get("openid");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String url = "https://api.weixin.qq.com/sns/userinfo?access_token="
								+ accToken + "&openid=" + openid;

						AsyncHttpClientProxy.getJson(Login_Activity.this,
								url, new AsyncHttpClientProxy.iAsyncHttpClientProxyListener() {
									@Override
									public void successHandler(
											JSONObject resultJsonObject) {
										try {
											String userinfo_a = resultJsonObject
													.toString();
											System.out
													.println("【请求结果】" + userinfo_a);
											final String nickname = resultJsonObject
													.getString("nickname");
											final String iconurl = resultJsonObject
													.getString("headimgurl");
											final String sex = resultJsonObject
													.getString("sex");
											// 把可能的特殊字符转换
											String userinfo = CommonTool
													.urlDecode(userinfo_a);
											// The decoded text is parsed again so from_app can be
											// added before the whole object is URL-encoded into
											// the query string.
											JSONObject wxJson = new JSONObject(userinfo);
											wxJson.put("from_app", "1");
											userinfo = wxJson.toString();
											// 把用户微信信息传递给自家服务器，获得是否新用户和用户userid
											String url = PalyUrl.getUrl()
													+ "/index.php?r=APPApi/autoRegister&userinfo="
													+ CommonTool.urlEncode(userinfo);
											AsyncHttpClientProxy
													.getJson(Login_Activity.this,url,
															new AsyncHttpClientProxy.iAsyncHttpClientProxyListener() {
																@Override
																public void successHandler(
																		JSONObject resultJsonObject) {
																	try {
																		String userid = resultJsonObject
																				.getString("userid");
																		final String username = resultJsonObject
																				.getString("username");
																		final String password = resultJsonObject
																				.getString("password");
																		String bd_phone = resultJsonObject
																				.getString("isBind");
																		String weibi = resultJsonObject
																				.getString("gold");
																		String openid = resultJsonObject
																				.getString("openid");
																		String isNew = resultJsonObject
																				.getString("is_new");
																		// is_new "1" marks a newly created account; only
																		// then is the register_wx_suc analytics event
																		// recorded.
																		if("1".equals(isNew)){
																			MobclickAgent.onEvent(Login_Activity.this, "register_wx_suc");
																			System.out.println("【微信注册成功】");
																		}
																		SharedPreferences share = getSharedPreferences(
																				"userinfo",
																				MODE_PRIVATE);
																		SharedPreferences.Editor edit = share
																				.edit();
																		edit.putString(
																				"nickname",
																				nickname);
																		edit.putString(
																				"iconurl",
																				iconurl);
																		edit.putString(
																				"sex",
																				sex);
																		edit.putString(
																				"userid",
																				userid);
																		edit.putString(
																				"bd_phone",
																				bd_phone);
																		edit.putString(
																				"username",
																				username);
																		edit.putString(
																				"weibi",
																				weibi);
																		edit.putString(
																				"openid",
																				openid);
																		edit.commit();
																		// The cookie is requested with the username and
																		// password that autoRegister returned, not with any
																		// WeChat token.
																		HttpCookie.getCookie(
																				username,
																				password,
																				Login_Activity.this,
																				new HttpCookie.Callback() {
																					
																					@Override
																					public void onFinish() {
																						sendLoginBroadcast();
																						String isgame = getIntent().getStringExtra("youxi");
																						if ("youxi".equals(isgame)) {
																							setResult(1);
																							finish();
																							overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);
																						} else {
																							Intent intent = new Intent(Login_Activity.this, MainActivity.class);
																							startActivity(intent);
																							finish();
																							overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);
																						}
																					}
																					
																					@Override
																					public void onException() {
																						setResult(2);
																						finish();
																					}
																				});
																		System.out
																				.println("【用户userid】"
																						+ userid);
																	} catch (JSONException e) {
																		e.printStackTrace();
																	}
																}
																@Override
																public void failureHandleer(
																		VolleyError error) {
																	System.out
																			.println("【微信用户登录失败】");
																}
															});
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									@Override
									public void failureHandleer(
											VolleyError error) {
										System.out
												.println("gggggggggggggggggggggg");
									}
								});
					}

					@Override
					public void failureHandleer(VolleyError error) {
						System.out.println("sssss");
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 这里获取用户信息并发送请求
		if (!Util.empty(wxcode) && !"null".equals(wxcode)) {
			loadingDialog.show("处理中...", true, null);
			LoadWXresp();
		}
		// Paired with MobclickAgent.onPause in onPause so the analytics library can track this
		// screen's sessions.
		MobclickAgent.onResume(this);
	}

	/** qq退出 */
	public void qqLogout() {
		// Logs out through the same Tencent client used for login.
		mTencent.logout(this);
	}

	/**
	 * The token and openid must be applied to mTencent before updateUserInfo runs, because the
	 * profile request is built from mTencent.getQQToken().
	 */
	public IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			initOpenidAndToken(values);
			loadingDialog.show("处理中...", true, null);
			updateUserInfo();
		}
	};

	/**
	 * Uses BaseUiListener unchanged, so a non-empty response reaches the empty doComplete and
	 * nothing further happens.
	 */
	public IUiListener qqsharea = new BaseUiListener() {
	};
	
	/**
	 * 当自定义的监听器实现IUIListener接口后，必须要实现接口的三个方法， onComplete onCancel onError
	 * 分别表示第三方登录成功，取消 ，错误。
	 * 
	 */
	public class BaseUiListener implements IUiListener {

		/**
		 * Null and empty responses end with a failure toast; only a non-empty JSON object reaches
		 * doComplete, which subclasses override.
		 */
		@Override
		public void onComplete(Object response) {
			if (null == response) {
				Toast.makeText(Login_Activity.this, "返回为空 登录失败", Toast.LENGTH_LONG)
						.show();
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				Toast.makeText(Login_Activity.this, "返回为空 登录失败", Toast.LENGTH_LONG)
						.show();
				return;
			}
			doComplete((JSONObject) response);
		}

		/**
		 * Default hook with no action; loginListener overrides it to start the profile step.
		 */
		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}
	}

	/**
	 * Dismisses the loading dialog, then applies the same "dl" rule as the title-bar back button.
	 */
	@Override
    public void onBackPressed() {
        super.onBackPressed();
        loadingDialog.dismiss();
        String dl=getIntent().getStringExtra("dl");
		if("dl".equals(dl)){
			Intent intent = new Intent(this, PhoneRegister_Activity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);
		}else {
			finish();
			overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);
		}
    }

	/**
	 * 
	 * 方法名称: initOpenidAndToken 方法描述: 用来处理获取openid，accessToken的操作
	 * 
	 * @param jsonObject
	 */
	public void initOpenidAndToken(JSONObject jsonObject) {
		// Copies access_token, expires_in and openid into mTencent only when all three are
		// non-empty. A missing key or a non-numeric expires_in throws inside the try and is
		// swallowed, leaving mTencent unchanged; openId is already set if the failure comes from
		// parseLong.
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			openId = jsonObject.getString("openid");
			// With expires_in "7776000" this yields the current time plus 7,776,000,000 ms; text
			// such as "abc" throws here, so the token setup below is skipped.
			String s = "" + (System.currentTimeMillis() + Long.parseLong(expires) * 1000);
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		} catch (Exception e) {
			
		}
	}

	/**
	 * 
	 * 方法名称: updateUserInfo 方法描述: 获取QQ用户信息，存储并注册到自家服务器
	 */
	public void updateUserInfo() {
		final IUiListener listener = new BaseUIListener("get_simple_userinfo");
		// Built from mTencent's current token, so initOpenidAndToken must have run first for the
		// request to carry the login.
		mInfo = new UserInfotencent(this, mTencent.getQQToken());
		mInfo.getUserInfo(listener);
	}

	/**
	 * 这个类是用来处理登录之后对于用户信息的一些处理
	 * 
	 */
	private class BaseUIListener implements IUiListener {
		public BaseUIListener(String mScope) {

		}
		/**
		 * Sends the raw response to mHandler with what 0, adds the openid, and, only when a
		 * nickname is present, normalizes gender into sex, saves nickname, iconurl and sex, and
		 * registers the user through autoRegister.
		 */
		@Override
		public void onComplete(Object response) {
			Message msg = new Message();
			msg.obj = response;
			msg.what = 0;
			mHandler.sendMessage(msg);
			JSONObject json = (JSONObject) response;
			try {
				System.out.println("QQ登录拿到的返回值:" + json.toString());
				json.put("qqopenID", openId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Without a nickname nothing is stored or sent, and the login flow stops here.
			if (json.has("nickname")) {
				String qqData = "";
				// Mapping: "男" or "1" becomes "1", "女" or "2" becomes "2", and anything else,
				// including a missing gender that throws, leaves "0".
				String sex = "0";
				try {
					sex = json.getString("gender");
					if ("男".equals(sex) || "1".equals(sex)) {
						sex = "1";
					} else if ("女".equals(sex) || "2".equals(sex)) {
						sex = "2";
					} else {
						sex = "0";
					}
					json.put("sex", sex);
					json.remove("gender");
					json.put("from_app", "1");
					String qquserinfo = json.toString();
					// replaceAll works on the whole serialized text, renaming the keys to
					// headimgurl and openid as used in the WeChat payload; any value containing
					// the same text is renamed too.
					qquserinfo_a = qquserinfo.replaceAll("figureurl_qq_2","headimgurl");
					qquserinfo_a = qquserinfo_a.replaceAll("qqopenID","openid");
					
					// If any JSON step above throws, qqData stays empty and the autoRegister URL
					// is sent with an empty userinfo.
					qqData = CommonTool.urlEncode(qquserinfo_a);
					String nickname = json.getString("nickname");
					String iconurl = json.getString("figureurl_qq_2");
					SharedPreferences share = getSharedPreferences(
							"userinfo", MODE_PRIVATE);
					SharedPreferences.Editor edit = share
							.edit();
					edit.putString("nickname",
							nickname);
					edit.putString("iconurl",
							iconurl);
					edit.putString("sex", sex);
					edit.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String url = PalyUrl.getUrl()
						+ "index.php?r=APPApi/autoRegister"
						+ "&userinfo=" + qqData;
				AsyncHttpClientProxy.getJson(Login_Activity.this, url,
						new AsyncHttpClientProxy.iAsyncHttpClientProxyListener() {
							@Override
							public void successHandler(
									JSONObject resultJsonObject) {
								try {
									String code = (String) resultJsonObject
											.get("errcode");
									// errcode "0" means the account was found or created; any
									// other code goes to ErrorCode.ErrorShow and the screen stays
									// open.
									if (code.equals("0")) {
										String userid = (String) resultJsonObject.get("userid");
										final String username = (String) resultJsonObject.get("username");
										final String password = (String) resultJsonObject.get("password");
										String bd_phone = resultJsonObject.getString("isBind");
										String weibi = resultJsonObject.getString("gold");
										String openid = resultJsonObject.getString("openid");
										String isNew = resultJsonObject.getString("is_new");
										if("1".equals(isNew)){
				                             MobclickAgent.onEvent(Login_Activity.this, "register_qq_suc");
				                             System.out.println("【QQ注册成功】");
				                         }
										System.out.println("拿到的QQ登录的userid："
												+ userid);
										System.out.println("是否绑定手机：" + bd_phone);
										SharedPreferences share = getSharedPreferences(
												"userinfo", MODE_PRIVATE);
										SharedPreferences.Editor edit = share
												.edit();
										edit.putString("userid", userid);
										edit.putString("bd_phone", bd_phone);
										edit.putString("username", username);
										edit.putString("weibi", weibi);
										edit.putString("openid", openid);
										edit.commit();
										// The cookie is requested with the username and password
										// returned by autoRegister, the same way as on the WeChat
										// route.
										HttpCookie.getCookie(username,
												password,
												Login_Activity.this, new HttpCookie.Callback() {
													
													@Override
													public void onFinish() {
														sendLoginBroadcast();
														String isgame = getIntent().getStringExtra("youxi");
														if ("youxi".equals(isgame)) {
															setResult(1);
															System.out.println("chen===============================111");
															finish();
															overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);
														} else {
															Intent intent = new Intent(Login_Activity.this, MainActivity.class);
															startActivity(intent);
															System.out.println("chen===============================222");
															finish();
															overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);
														}
													}
													
													@Override
													public void onException() {
														setResult(2);
														finish();
													}
												});
									} else {
										ErrorCode.ErrorShow(code,
												Login_Activity.this);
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
		}

		@Override
		public void onError(UiError e) {
			
		}

		@Override
		public void onCancel() {
			
		}
	};

	/**
	 * Receives each QQ profile response with what 0; every branch takes no action.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Ends the analytics session started in onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	public interface getQQuserinfo_a {

	}

	/**
	 * Shows the phone clear icon only while the field has text; afterTextChanged is the only
	 * callback that acts.
	 */
	private TextWatcher watcher_dl = new TextWatcher() {
		@SuppressWarnings("unused")
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Tapping iv_dl_clear sets the text to null, which arrives here with length 0 and
			// hides the icon again.
			if (s.length() > 0) {
				iv_dl_clear.setVisibility(View.VISIBLE);
			} else {
				iv_dl_clear.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Same rule as watcher_dl, applied to the password field and its clear icon.
	 */
	private TextWatcher watcher_pwd = new TextWatcher() {
		@SuppressWarnings("unused")
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() > 0) {
				iv_psw_clear.setVisibility(View.VISIBLE);
			} else {
				iv_psw_clear.setVisibility(View.GONE);
			}
		}
	};

}
