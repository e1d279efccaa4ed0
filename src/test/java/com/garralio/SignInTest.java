/*
 * Drives the sign-in screens in Robolectric against a server set up through AppTestBase's helpers,
 * covering phone registration, account login, a cookie login sent to a wrong API path, and QQ and
 * WeChat sign-in. Each test clicks views and waits until the activity finishes. It then checks the
 * next started activity, the "userinfo" shared preferences and the SID row in the cookies table of
 * gameid.db. QQ and WeChat identities come from static hooks on Tencent and WXAPIFactory, and
 * reset() clears them and Login_Activity.wxcode after each test so that one test's identity cannot
 * leak into the next.
 */
package com.garralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.garralio.activity.Login_Activity;
import com.garralio.activity.MainActivity;
import com.garralio.activity.PhoneRegister_Activity;
import com.garralio.activity.UserTreaty_Activity;
import com.garralio.until.HttpCookie;
import com.garralio.until.PlayMD5;
import com.garralio.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class SignInTest extends AppTestBase {
	@After
	public void reset() {
		Tencent.setIdentity(null, null, null, null, null, null);
		WXAPIFactory.setAuthCode(null, null, null, null);
		Login_Activity.wxcode = null;
	}

	/**
	 * Casts the view to EditText, so id must name an EditText or a ClassCastException follows.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Only the newest toast is read, so a wait on a message succeeds only while that message is
	 * the latest one shown.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * A missing key gives "", which the QQ test uses to show that no user was stored.
	 */
	private static String stored(String key) {
		return context().getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString(key, "");
	}

	/** The session cookie that the app keeps in gameid.db. */
	private static String cookie() {
		// The cursor is closed by try-with-resources, and only the first SID row is read; null
		// means no session cookie was saved.
		try (Cursor c = context().openOrCreateDatabase("gameid.db", Context.MODE_PRIVATE, null)
				.rawQuery("select value from cookies where name = ?", new String[] {"SID"})) {
			return c.moveToNext() ? c.getString(0) : null;
		}
	}

	/**
	 * The server is chosen before the activity is built, and setup() runs the lifecycle up to
	 * resume so its views can be clicked.
	 */
	private static Login_Activity login(Intent intent) {
		useServer();
		return Robolectric.buildActivity(Login_Activity.class, intent).setup().get();
	}

	/**
	 * Takes the next start off the shadow's queue, so a second call returns a later start; if
	 * nothing was started, getComponent() throws on null.
	 */
	private static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void phoneRegistrationLogsInAndOpensMainScreen() {
		useServer();
		PhoneRegister_Activity a = Robolectric.buildActivity(PhoneRegister_Activity.class).setup().get();
		String phone = "13700000001";
		type(a, R.id.et_zc_phonenumber, phone);
		Button code = a.findViewById(R.id.bt_zc_yzm);
		code.performClick();
		// The code is answered asynchronously, so the test polls until the server holds one for
		// this number.
		waitFor(() -> server.smsCode(phone) != null);
		// Right after the request, the button shows the 60-second countdown and is disabled,
		// because looper time has not been advanced.
		assertEquals("60秒后再试", code.getText().toString());
		assertFalse(code.isClickable());
		type(a, R.id.et_zc_yzm, server.smsCode(phone));
		type(a, R.id.et_zc_password, "secret1");
		a.findViewById(R.id.iv_zc_yjzc).performClick();
		waitFor(a::isFinishing);
		assertEquals(MainActivity.class.getName(), next(a));
		// Index 0 requires that login_suc is the first broadcast sent in this test.
		assertEquals("com.garralio.login_suc",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		// The expected userid comes from logging in directly with the MD5 of the password.
		assertEquals(api("login", "username=" + phone + "&password=" + PlayMD5.getMD5String("secret1"))
				.get("userid").getAsString(), stored("userid"));
		assertEquals(phone, stored("nickname"));
		assertNotNull(cookie());
	}

	/** The stand-in stays busy until the user-info request times out: the login stands, the main screen opens. */
	@Test
	public void registrationLoginOpensMainScreenWhenUserInfoFails() throws Exception {
		useServer();
		PhoneRegister_Activity a = Robolectric.buildActivity(PhoneRegister_Activity.class).setup().get();
		String phone = "13700000004";
		// Fetching the code straight from the API fills smsCode(phone) without clicking the code
		// button.
		api("sendMessage", "modile=" + phone);
		type(a, R.id.et_zc_phonenumber, phone);
		type(a, R.id.et_zc_yzm, server.smsCode(phone));
		type(a, R.id.et_zc_password, "secret1");
		// Read by reflection from a private field, then locked in each block below so that the
		// server's answers wait while the main looper runs.
		Object api = field(server, server.getClass(), "api");
		synchronized (api) {
			a.findViewById(R.id.iv_zc_yjzc).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		waitForAnswer();
		synchronized (api) { // registered: the login goes out
			shadowOf(Looper.getMainLooper()).runOneTask();
			shadowOf(Looper.getMainLooper()).idle();
		}
		waitForAnswer();
		synchronized (api) { // logged in: the user info and the cookie wait
			shadowOf(Looper.getMainLooper()).runOneTask();
			// The error toast must appear while the lock is still held, so the user-info request
			// failed without any answer.
			waitFor(() -> "请求数据出现错误".equals(toast()));
		}
		waitFor(a::isFinishing);
		assertEquals(MainActivity.class.getName(), next(a));
		assertEquals(phone, stored("username")); // as the login's answer stored it
	}

	@Test
	public void registrationRefusesBadNumberAndWrongCodeAndShowsTreaty() {
		useServer();
		PhoneRegister_Activity a = Robolectric.buildActivity(PhoneRegister_Activity.class).setup().get();
		Button code = a.findViewById(R.id.bt_zc_yzm);
		type(a, R.id.et_zc_phonenumber, "12345678901"); // the server would take it
		code.performClick();
		assertEquals("请输入正确的手机号码", toast());
		String phone = "13700000002";
		type(a, R.id.et_zc_phonenumber, phone);
		code.performClick();
		waitFor(() -> server.smsCode(phone) != null);
		// Sixty-one seconds of looper time run out the 60-second countdown and restore the button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("获取验证码", code.getText().toString());
		assertTrue(code.isClickable());
		// The malformed number never reached the server, so no code exists for it.
		assertNull(server.smsCode("12345678901"));
		// Appending a digit always makes the typed code differ from the issued one.
		type(a, R.id.et_zc_yzm, server.smsCode(phone) + "9");
		type(a, R.id.et_zc_password, "secret1");
		a.findViewById(R.id.iv_zc_yjzc).performClick();
		waitFor(() -> "验证码错误".equals(toast()));
		// A wrong code leaves the registration screen open.
		assertFalse(a.isFinishing());
		a.findViewById(R.id.tv_zc_user_xy).performClick();
		assertEquals(UserTreaty_Activity.class.getName(), next(a));
	}

	@Test
	public void accountLoginStoresUserAndCookieAndReturns() {
		String phone = "13700000003";
		// The account is registered through the API first, so only the login form is exercised on
		// screen.
		api("sendMessage", "modile=" + phone);
		String id = api("phoneRegIster", "modile=" + phone + "&verifiability=" + server.smsCode(phone)
				+ "&password=123456").get("userid").getAsString();
		// With the youxi extra, the test expects a result code of 1 rather than a MainActivity
		// start.
		Login_Activity a = login(new Intent().putExtra("youxi", "youxi"));
		a.findViewById(R.id.bt_dl_login).performClick();
		assertEquals("必须填写手机号码", toast());
		type(a, R.id.et_dl_sj, phone);
		a.findViewById(R.id.bt_dl_login).performClick();
		assertEquals("必须填写密码", toast());
		type(a, R.id.et_dl_password, "654321");
		a.findViewById(R.id.bt_dl_login).performClick();
		waitFor(() -> "密码错误".equals(toast()));
		type(a, R.id.et_dl_password, "123456");
		a.findViewById(R.id.bt_dl_login).performClick();
		waitFor(a::isFinishing);
		assertEquals(1, shadowOf(a).getResultCode());
		assertEquals(id, stored("userid"));
		assertEquals(phone, stored("username"));
		assertEquals("0", stored("weibi")); // from userInfo
		assertNotNull(cookie());
	}

	/** A login that the server answers with an error status (here 404) still reaches the caller, as a failure. */
	@Test
	public void cookieLoginRefusedByTheServerReportsFailure() {
		useServer();
		// Pointing apiUrl at /none/ on the same port makes the login request miss every API route.
		context().getSharedPreferences("server_api", Context.MODE_PRIVATE).edit().putString("apiUrl", "http://127.0.0.1:" + server.port() + "/none/").commit();
		PhoneRegister_Activity a = Robolectric.buildActivity(PhoneRegister_Activity.class).setup().get();
		// A one-element array lets the anonymous callback set the flag that the test polls.
		boolean[] failed = {false};
		HttpCookie.getCookie("13700000004", PlayMD5.getMD5String("secret1"), a, new HttpCookie.Callback() {
			public void onFinish() {
			}

			public void onException() {
				failed[0] = true;
			}
		});
		waitFor(() -> failed[0]);
	}

	/**
	 * Returns the userid stored after a QQ sign-in that opened MainActivity, so that two calls can
	 * compare accounts.
	 */
	private static String qq(Login_Activity a) {
		a.findViewById(R.id.iv_qq_login).performClick();
		waitFor(a::isFinishing);
		assertEquals(MainActivity.class.getName(), next(a));
		return stored("userid");
	}

	@Test
	public void qqSignInCreatesAccountOnceThenFindsIt() {
		Login_Activity a = login(new Intent());
		// With no identity set on Tencent, the sign-in does not complete: the screen stays open
		// and no userid is stored.
		a.findViewById(R.id.iv_qq_login).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());
		assertEquals("", stored("userid"));
		// The gender 男 is expected back from the server as sex "1".
		Tencent.setIdentity("qq-open-7", "qq-token", "7776000", "小七", "男", "http://img.example/7.png");
		String id = qq(a);
		// A new social account gets the username "u" followed by its userid.
		assertEquals("u" + id, stored("username"));
		assertEquals("小七", api("userInfo", "userid=" + id).get("nickname").getAsString());
		assertEquals("1", api("userInfo", "userid=" + id).get("sex").getAsString());
		assertNotNull(cookie());
		// A second sign-in on a fresh screen with the same openid must find the same account
		// instead of creating another.
		assertEquals(id, qq(login(new Intent())));
	}

	/** WeChat sign-in from the login screen: WeChat hands the code back through WXEntryActivity. */
	private static String weChat() {
		useServer();
		ActivityController<Login_Activity> c = Robolectric.buildActivity(Login_Activity.class).setup();
		c.get().findViewById(R.id.iv_wx_login).performClick();
		// The intent that the sign-in started carries the auth code into WXEntryActivity, and
		// pause().resume() gives the login screen an onResume in which it is expected to finish
		// the sign-in.
		Robolectric.buildActivity(WXEntryActivity.class, shadowOf(c.get()).getNextStartedActivity()).create();
		c.pause().resume();
		waitFor(c.get()::isFinishing);
		assertEquals(MainActivity.class.getName(), next(c.get()));
		return stored("userid");
	}

	@Test
	public void weChatSignInCreatesAccountOnceThenFindsIt() {
		// Sex "2" is stored as given, and the head image URL must come back with its query string
		// intact.
		WXAPIFactory.setAuthCode("wx-code-8", "小八", "http://img.example/8.png?w=132&h=132", "2");
		String id = weChat();
		assertEquals("u" + id, stored("username"));
		assertEquals("小八", stored("nickname"));
		assertEquals("2", api("userInfo", "userid=" + id).get("sex").getAsString());
		assertEquals("小八", api("userInfo", "userid=" + id).get("nickname").getAsString());
		assertEquals("http://img.example/8.png?w=132&h=132", api("userInfo", "userid=" + id).get("headimg").getAsString());
		assertNotNull(cookie());
		// A repeat sign-in with the same code must return the same userid.
		assertEquals(id, weChat());
	}
}
