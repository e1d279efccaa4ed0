/*
 * Drives phone-number sign-up. The user enters a number, requests a verification code, types the
 * code and a password, and submits. onClick checks the input, then sendRegisterData posts it; on
 * success it chains straight into sendLoginData with the MD5 of the password. A successful login
 * starts two independent async steps, HttpCookie.getCookie and getUserInfo, and the flags
 * isCookieFinish and isGetUserinfoFinish let whichever finishes last send the login broadcast and
 * open MainActivity. The shared loadingDialog is shown before each request and hidden in that
 * request's callbacks.
 */
package com.garralio.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.garralio.R;
import com.garralio.dialog.LoadingDialog;
import com.garralio.tools.Util;
import com.garralio.until.ErrorCode;
import com.garralio.until.HttpCookie;
import com.garralio.until.PalyUrl;
import com.garralio.until.Phone;
import com.garralio.until.PlayMD5;
import com.garralio.until.TimeCountUtil;
import com.garralio.until.tibarHerght;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 手机注册
 */
public class PhoneRegister_Activity extends Activity implements
		View.OnClickListener {

	private RelativeLayout rl_zc_titlebar;
	private ImageButton it_zc_fanhui; // 返回键
	private TextView tv_zc_login1; // 直接登录
	private EditText et_zc_phonenumber; // 手机号码
	private Button bt_zc_yzm; // 验证码按钮
	private EditText et_zc_yzm; // 验证码输入框
	private ImageView iv_zc_clear; // 清空验证码按钮
	private EditText et_zc_password;// 密码输入框
	private CheckBox cb_zc_checkbox; // 密码是否可见
	private ImageView iv_zc_yjzc;// 一键注册
	private TextView tv_zc_login2; // 立即登录
	private TextView tv_zc_user_xy; // 用户注册协议

	private LinearLayout ll_register_phone;
	private LinearLayout ll_register_yzm;
	private LinearLayout ll_register_passworld;
	/**
	 * Created once in initView and reused by every request in this screen, so a later show
	 * replaces the message of an earlier one.
	 */
	private LoadingDialog loadingDialog;

	/**
	 * These two flags join the cookie step and the user-info step after login; each callback sets
	 * its own flag and navigates only if the other is already true.
	 */
	private boolean isCookieFinish = false;
	private boolean isGetUserinfoFinish = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 不显示程序的标题栏
		setContentView(R.layout.phone_register_activity);
		// initView must run first, because initSystemBar and initEvent read the view fields it
		// assigns and would hit null otherwise.
		initView(); // 初始化控件
		initSystemBar(); // 初始化状态栏
		initEvent(); // 设置监听事件
	}

	/*
	 * 初始化控件
	 */
	private void initView() {
		rl_zc_titlebar = (RelativeLayout) findViewById(R.id.rl_zc_titlebar);
		it_zc_fanhui = (ImageButton) findViewById(R.id.it_zc_fanhui);
		tv_zc_login1 = (TextView) findViewById(R.id.tv_zc_login1);
		et_zc_phonenumber = (EditText) findViewById(R.id.et_zc_phonenumber);
		bt_zc_yzm = (Button) findViewById(R.id.bt_zc_yzm);
		et_zc_yzm = (EditText) findViewById(R.id.et_zc_yzm);
		iv_zc_clear = (ImageView) findViewById(R.id.iv_zc_clear);
		et_zc_password = (EditText) findViewById(R.id.et_zc_password);
		cb_zc_checkbox = (CheckBox) findViewById(R.id.cb_zc_checkbox);
		iv_zc_yjzc = (ImageView) findViewById(R.id.iv_zc_yjzc);
		tv_zc_login2 = (TextView) findViewById(R.id.tv_zc_login2);
		tv_zc_user_xy = (TextView) findViewById(R.id.tv_zc_user_xy);

		ll_register_phone = (LinearLayout) findViewById(R.id.ll_register_phone);
		ll_register_yzm = (LinearLayout) findViewById(R.id.ll_register_yzm);
		ll_register_passworld = (LinearLayout) findViewById(R.id.ll_register_passworld);

		loadingDialog = new LoadingDialog(PhoneRegister_Activity.this);
	}

	/*
	 * 设置按钮事件
	 */
	private void initEvent() {
		it_zc_fanhui.setOnClickListener(this);
		tv_zc_login1.setOnClickListener(this);
		bt_zc_yzm.setOnClickListener(this); // 获取验证码
		iv_zc_clear.setOnClickListener(this); // 清空验证码
		iv_zc_yjzc.setOnClickListener(this); // 一键注册
		tv_zc_login2.setOnClickListener(this); // 立即登录
		tv_zc_user_xy.setOnClickListener(this); // 用户注册协议
		// Toggles password visibility: checked uses the visible-password variation, unchecked
		// restores text plus password masking.
		cb_zc_checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							et_zc_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							// Puts the cursor back at the end of the text after the input type
							// changes.
							et_zc_password
									.setSelection(et_zc_password.getText()
											.toString().length());
						} else {
							et_zc_password.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							et_zc_password
									.setSelection(et_zc_password.getText()
											.toString().length());
						}
					}
				});
		// The watcher field is set by its initializer when the activity is constructed, so it is
		// already non-null here.
		et_zc_yzm.addTextChangedListener(watcher);
	}

	/*
	 * 设置状态栏
	 */
	private void initSystemBar() {
		// Only on API 19 and up is the status bar made translucent. The title bar is then padded
		// by the status bar height so its content is not drawn under the bar.
		if (Build.VERSION.SDK_INT >= 19) {
			tibarHerght.setTranslucentStatus(this, true);
			rl_zc_titlebar.setPadding(0, tibarHerght.getStatusBarHeight(this), 0, 0);
		}
		// The tint is applied on every API level, outside the version check above.
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.popcolor);
	}

	/*
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both login links share one branch. finish() removes this screen, so Back from the login
		// screen does not return here.
		case R.id.tv_zc_login1:
		case R.id.tv_zc_login2:
			Intent loginIntent = new Intent(PhoneRegister_Activity.this,
					Login_Activity.class);
			loginIntent.putExtra("dl", "dl");
			startActivity(loginIntent); // 跳转到直接登录界面
			finish();
			overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);
			break;
		case R.id.bt_zc_yzm: // 获取验证码
			String phoneNumber = et_zc_phonenumber.getText().toString();
			// Empty input gets its own message, and isPhoneNumberValid is only called for
			// non-empty text.
			if ("".equals(phoneNumber)) {
				Toast.makeText(PhoneRegister_Activity.this, "手机号不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				boolean isValid = Phone.isPhoneNumberValid(et_zc_phonenumber
						.getText().toString());
				if (isValid) {
					// Countdown of 60500 ms with 1000 ms ticks, bound to the code button and two
					// drawables. It is started before the request is sent, so it runs whether the
					// request succeeds or not.
					TimeCountUtil countUtil = new TimeCountUtil(60500L, 1000L,
							bt_zc_yzm, R.drawable.zc_yzm_bg,
							R.drawable.zc_yzm_nobg);
					countUtil.start(); // 启动计时器
					loadingDialog.show("处理中...", false, null);
					loadVerification(phoneNumber);
				} else {
					Toast.makeText(PhoneRegister_Activity.this, "请输入正确的手机号码",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.iv_zc_clear: // 清除验证码
			et_zc_yzm.setText(null);
			break;
		case R.id.iv_zc_yjzc: // 一键注册
			String phoneNum = et_zc_phonenumber.getText().toString();
			String verification = et_zc_yzm.getText().toString();
			String psw = et_zc_password.getText().toString();
			// Checks run in the order phone format, phone, code, password. Only the first failing
			// field shakes and shows its toast, and the request is sent only when all pass.
			if (!Phone.isPhoneNumberValid(et_zc_phonenumber.getText()
					.toString())) {
				Animation shakeAnim = AnimationUtils.loadAnimation(
						PhoneRegister_Activity.this, R.anim.shake);
				ll_register_phone.startAnimation(shakeAnim);
				Toast.makeText(PhoneRegister_Activity.this, "请输入正确的手机号码",
						Toast.LENGTH_SHORT).show();
			} else {
				if (!"".equals(phoneNum) && phoneNum != null) {
					if (!"".equals(verification) && verification != null) {
						if (!"".equals(psw) && psw != null) {
							loadingDialog.show("处理中...", false, null);
							sendRegisterData(phoneNum, verification, psw);
						} else {
							Animation shakeAnim = AnimationUtils.loadAnimation(
									PhoneRegister_Activity.this, R.anim.shake);
							ll_register_passworld.startAnimation(shakeAnim);
							Toast.makeText(PhoneRegister_Activity.this, "必须填写密码",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Animation shakeAnim = AnimationUtils.loadAnimation(
								PhoneRegister_Activity.this, R.anim.shake);
						ll_register_yzm.startAnimation(shakeAnim);
						Toast.makeText(PhoneRegister_Activity.this, "必须填写验证码",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Animation shakeAnim = AnimationUtils.loadAnimation(
							PhoneRegister_Activity.this, R.anim.shake);
					ll_register_phone.startAnimation(shakeAnim);
					Toast.makeText(PhoneRegister_Activity.this, "必须填写手机号码",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.tv_zc_user_xy: // 用户注册协议
			Intent treatyIntent = new Intent(
					PhoneRegister_Activity.this, UserTreaty_Activity.class);
			startActivity(treatyIntent);
			overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);
			break;
		}
	}

	/*
	 * 发送获取验证码请求
	 */
	private void loadVerification(String phone) {
		// The number goes under the key modile, the same key sendRegisterData uses for it.
		Map<String, String> map = new HashMap<String, String>();
		map.put("modile", phone);
		Util.sendRequest(PhoneRegister_Activity.this, Request.Method.POST, PalyUrl
				.getUrl() + "/index.php?r=APPApi/sendMessage", map,
				new Util.AsyncListener() {
					@Override
					public void onException(Object e) {
						// A transport failure only hides the dialog and shows no message.
						loadingDialog.hide();
					}

					@Override
					public void onComplete(JSONObject json) {
						try {
							String errcode = json.getString("errcode");
							// An errcode of "0" means success and shows nothing. Any other code
							// shows the server's errmsg. A missing errcode or errmsg throws
							// JSONException and takes the parse-failure path.
							if (!"0".equals(errcode)) {
								String errmsg = json.getString("errmsg");
								Util.showToast(PhoneRegister_Activity.this,
										errmsg, Toast.LENGTH_LONG);
							}
							loadingDialog.hide();
						} catch (JSONException e) {
							e.printStackTrace();
							loadingDialog.hide();
							Util.showToast(PhoneRegister_Activity.this, "解析数据失败",
									Toast.LENGTH_LONG);
						}
					}
				});
	}

	/*
	 * 发送手机注册请求
	 */
	private void sendRegisterData(final String phoneNum, final String verification,
			final String psw) {
		Map<String, String> map = new HashMap<String, String>();
		// Register sends the password as typed, while the login step after it sends its MD5
		// string.
		map.put("modile", phoneNum);
		map.put("verifiability", verification);
		map.put("password", psw);
		Util.sendRequest(PhoneRegister_Activity.this, Request.Method.POST, PalyUrl
				.getUrl() + "/index.php?r=APPApi/phoneRegIster", map,
				new Util.AsyncListener() {
					@Override
					public void onException(Object e) {
						Toast.makeText(PhoneRegister_Activity.this, "注册失败",
								Toast.LENGTH_SHORT).show();
						loadingDialog.hide();
					}

					@Override
					public void onComplete(JSONObject json) {
						try {
							String errcode = json.getString("errcode");
							// On success the dialog is not hidden but re-shown with a login
							// message, because sendLoginData continues the flow and its callbacks
							// hide it.
							if ("0".equals(errcode)) {
								Toast.makeText(PhoneRegister_Activity.this,
										"注册成功", Toast.LENGTH_SHORT).show();
								MobclickAgent.onEvent(
										PhoneRegister_Activity.this,
										"register_suc");
								loadingDialog.show("登录中", true, null);
								sendLoginData(phoneNum, PlayMD5.getMD5String(psw));
							} else {
								String errmsg = json.getString("errmsg");
								Toast.makeText(PhoneRegister_Activity.this,
										errmsg, Toast.LENGTH_SHORT).show();
								loadingDialog.hide();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							loadingDialog.hide();
							Util.showToast(PhoneRegister_Activity.this, "解析数据失败",
									Toast.LENGTH_LONG);
						}
					}
				});
	}

	/*
	 * 验证码输入框变化监听器
	 */
	private TextWatcher watcher = new TextWatcher() {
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
			// The clear button shows only while the code field has text. Typing one digit makes it
			// visible; tapping clear sets the text to null, the length becomes 0, and it is
			// hidden.
			int length = s.length();
			if (length > 0) {
				iv_zc_clear.setVisibility(View.VISIBLE);
			} else {
				iv_zc_clear.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onBackPressed() {
		// super finishes the activity; the dialog is then hidden so it does not outlive the
		// screen.
		super.onBackPressed();
		loadingDialog.hide();
	}
	
	/*
	 * 发送登陆请求
	 */
	private void sendLoginData(final String phoneNum, final String psw) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", phoneNum);
		map.put("password", psw);
		Util.sendRequest(
				PhoneRegister_Activity.this,
				Request.Method.POST,
				PalyUrl.getUrl() + "/index.php?r=APPApi/login",
				map,
				new Util.AsyncListener() {

					@Override
					public void onException(Object e) {
						Toast.makeText(PhoneRegister_Activity.this, "登录失败",
								Toast.LENGTH_SHORT).show();
						loadingDialog.hide();
					}

					@Override
					public void onComplete(JSONObject json) {
						try {
							String errcode = json.getString("errcode");
							if ("0".equals(errcode)) {
								Toast.makeText(PhoneRegister_Activity.this,
										"登录成功", Toast.LENGTH_SHORT).show();
								// Both flags are reset before either async step starts, so results
								// from an earlier login cannot trigger navigation early.
								isCookieFinish = false;
								isGetUserinfoFinish = false;
								// Receives the number and the already hashed password passed in
								// from sendRegisterData.
								HttpCookie.getCookie(phoneNum, psw, PhoneRegister_Activity.this, new HttpCookie.Callback() {
									@Override
									public void onFinish() {
										isCookieFinish = true;
										if (isGetUserinfoFinish) {
											
											sendLoginBroadcast();
											
											Intent intent = new Intent(
													PhoneRegister_Activity.this,
													MainActivity.class);
											startActivity(intent);
											finish();
											overridePendingTransition(
													R.anim.in_from_right,
													R.anim.stop_x);
										}
									}
									
									@Override
									public void onException() {
										// If the cookie step fails, the activity finishes with
										// result code 2 and MainActivity is never opened from this
										// path.
										setResult(2);
										finish();
									}
								});
								// 将用户的昵称等信息加入到缓存
								String nickname = json.getString("username");
								String username = json.getString("username");
								String userid = json.getString("userid");
								String bd_phone = json.getString("isBind");
								SharedPreferences share = getSharedPreferences("userinfo", MODE_PRIVATE);
								SharedPreferences.Editor editor = share.edit();
								String actUserinfo = json.toString();
								editor.putString("username", username);
								editor.putString("nickname", nickname);
								editor.putString("userid", userid);
								editor.putString("bd_phone", bd_phone);
								editor.commit();
								System.out.println("返回的数组：" + actUserinfo);
								// Runs in parallel with the cookie request started above; neither
								// waits for the other.
								getUserInfo(userid);
							} else {
								// Non-zero login codes are handed to ErrorCode.ErrorShow for
								// display instead of reading errmsg.
								ErrorCode
										.ErrorShow(errcode, PhoneRegister_Activity.this);
							}
							// The dialog is hidden as soon as the login answer is handled, while
							// the cookie and user-info steps may still be pending.
							loadingDialog.hide();
						} catch (JSONException e) {
							e.printStackTrace();
							loadingDialog.hide();
							Util.showToast(PhoneRegister_Activity.this, "解析数据失败",
									Toast.LENGTH_LONG);
						}
					}
				});
	}
	
	/**
	 * Announces a completed login to any receiver registered for this action. It is sent just
	 * before MainActivity is opened.
	 */
	private void sendLoginBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.garralio.login_suc");
		sendBroadcast(intent);
	}
	
	private void getUserInfo(String userId) {
		String requstUrl = PalyUrl.getUrl() + "index.php?r=APPApi/userInfo";
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", userId);
		Util.sendRequest(PhoneRegister_Activity.this, Request.Method.POST, requstUrl,
				map, new Util.AsyncListener() {

					@Override
					public void onException(Object e) {
						// After the toast, onComplete runs with an empty object. Its first
						// getString throws JSONException, the catch skips all writes, and the flag
						// is still set, so navigation proceeds on the login data already stored.
						Util.showToast(PhoneRegister_Activity.this,
								"请求数据出现错误", Toast.LENGTH_LONG);
						onComplete(new JSONObject()); // the login's own answer already stored the user
					}

					@Override
					public void onComplete(JSONObject json) {
						// Defaults exist only so the locals are assigned before the try. They are
						// never written to prefs, because any parse failure skips the whole write
						// block.
						String nickname = "";
						String userid = "";
						String username = "";

						try {
							nickname = json.getString("nickname");
							userid = json.getString("id");
							username = json.getString("username");

							SharedPreferences share = getSharedPreferences(
									"userinfo", MODE_PRIVATE);
							SharedPreferences.Editor editor = share.edit();
							editor.putString("nickname", nickname);
							editor.putString("userid", userid);
							editor.putString("username", username);
							editor.commit();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// Set even when parsing fails, so a bad user-info answer does not block
						// the move to MainActivity.
						isGetUserinfoFinish = true;
						
						// Navigates only if the cookie step already finished. Otherwise the cookie
						// callback does it when it sees this flag set.
						if (isCookieFinish) {
							sendLoginBroadcast();
							
							startActivity(new Intent(PhoneRegister_Activity.this, MainActivity.class));
							finish();
							overridePendingTransition(R.anim.in_from_right,
									R.anim.stop_x);
						}
					}
				});
	}
	
	/***************** 友盟统计 ********************/
	
	@Override
	public void onResume() {
		super.onResume();
		// The analytics session is paired with onPause below, so each resume is matched by a
		// pause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
