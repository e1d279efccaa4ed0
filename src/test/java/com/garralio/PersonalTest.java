/*
 * Exercises the personal tab, its drawer entries, the account, phone, feedback, about and QR share
 * screens, and the push message receivers, under Robolectric against the local server. Tests
 * create accounts through server api calls and write the user id into the userinfo preferences the
 * app reads, with nanoTime suffixes keeping nicknames and phone numbers distinct between runs.
 * Screens are opened directly with buildActivity(...).setup(), and started screens are read from
 * the shadow's queue. The push tests read and reset the static fields of XGPushManager,
 * MiPushClient and OnekeyShare to see what the app registered or shared.
 */
package com.garralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.garralio.activity.About68_Activity;
import com.garralio.activity.Account_szActivity;
import com.garralio.activity.BoundPhone_Activity;
import com.garralio.activity.FL_feedbackActivity;
import com.garralio.activity.GamesActivity;
import com.garralio.activity.Login_Activity;
import com.garralio.activity.MainActivity;
import com.garralio.activity.Two_Activity;
import com.garralio.until.MyApplication;
import com.garralio.until.MyCookieStore;
import com.tencent.android.tpush.XGPushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.java_websocket.WebSocket;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.onekeyshare.OnekeyShare;

public class PersonalTest extends AppTestBase {

	/** A QQ-style account on the stand-in (sex 2, an avatar, no phone), stored as the signed-in user by id alone. */
	private static String qqUser(String nickname) throws Exception {
		useServer();
		// A fresh openid on each call makes every call create a new account; only the userid is
		// stored, so the app must fetch the nickname and other fields itself.
		String id = api("autoRegister", "userinfo=" + enc("{\"openid\":\"o" + System.nanoTime() + "\",\"nickname\":\"" + nickname
				+ "\",\"sex\":\"2\",\"headimgurl\":\"img/me.png\"}")).get("userid").getAsString();
		prefs().edit().putString("userid", id).commit();
		return id;
	}

	private static SharedPreferences prefs() {
		return context().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	/**
	 * Builds activity c with intent i and runs it through setup(); callers pass null when the
	 * screen needs no extras.
	 */
	private static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** The main screen with the personal tab showing. */
	private static MainActivity personalTab() {
		// Clears the static socket so callers can wait for the new activity to set it.
		MainActivity.ws = null;
		MainActivity a = open(MainActivity.class, null);
		a.findViewById(R.id.geren).performClick();
		// Runs the tasks the tab switch posted before the activity is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static String started(Activity a, int click) {
		a.findViewById(click).performClick();
		// Throws NullPointerException if the click started nothing.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static long volleyThreads() {
		// Counts live Volley NetworkDispatcher threads across the whole JVM, so a screen that
		// leaves a request queue running raises the number.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	private static void toast(String s) {
		waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void personalTabShowsProfileThenSignsOut() throws Exception {
		// A nickname unique to this run: p followed by up to five digits.
		String nick = "p" + System.nanoTime() % 100000;
		String id = qqUser(nick);
		api("signIn", "userid=" + id);
		MainActivity a = personalTab();
		// The tab start opens the chat socket; it is kept to check that sign-out closes it.
		waitFor(() -> MainActivity.ws != null);
		// A push account, a tag and a cookie are registered so that sign-out has state to clear.
		XGPushManager.registerPush(a, id);
		XGPushManager.setTag(a, "2");
		BasicClientCookie c = new BasicClientCookie("SID", "x");
		c.setDomain("127.0.0.1");
		c.setPath("/");
		new MyCookieStore(a).addCookie(c);
		waitFor(() -> text(a, R.id.user_name).equals(nick));
		// After the signIn call for this id, the weibi field shows 5.
		assertEquals("5", text(a, R.id.weibi));
		// The sex of 2 set by qqUser selects the gr_xhdp image.
		assertEquals(R.drawable.gr_xhdp, shadowOf(((ImageView) a.findViewById(R.id.sex_image)).getDrawable()).getCreatedFromResId());
		// geren_lan3 is hidden while signed in and becomes visible after sign-out.
		assertEquals(View.GONE, a.findViewById(R.id.geren_lan3).getVisibility());

		WebSocket chat = MainActivity.ws;
		a.findViewById(R.id.logout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().cancel(); // changed their mind: pushes still come
		assertEquals(id, XGPushManager.account);
		assertTrue(XGPushManager.tags.contains("2"));
		a.findViewById(R.id.logout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming signs out: userid is cleared, the push account becomes "*" and the tag is
		// dropped, the chat socket closes and the cookies table in gameid.db is emptied.
		ShadowDialog.getLatestDialog().findViewById(R.id.loyout_counts).performClick();
		assertEquals("", prefs().getString("userid", ""));
		assertEquals("*", XGPushManager.account);
		assertFalse(XGPushManager.tags.contains("2"));
		assertFalse(chat.isOpen());
		assertEquals(0, DatabaseUtils.queryNumEntries(context().openOrCreateDatabase("gameid.db", Context.MODE_PRIVATE, null), "cookies"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.geren_lan3).getVisibility());
		assertEquals(Login_Activity.class.getName(), started(a, R.id.regist_gr));
	}

	@Test
	public void profileErrorReplyOrOneAfterExitLeavesTheStoredLogin() throws Exception {
		useServer();
		prefs().edit().putString("userid", "99999999").putString("nickname", "老玩家").commit(); // the server knows no such user
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.get().findViewById(R.id.geren).performClick();
		// After the server's reply for the unknown user, the stored userid and nickname are
		// unchanged.
		settle();
		assertEquals("99999999", prefs().getString("userid", ""));
		assertEquals("老玩家", prefs().getString("nickname", ""));

		qqUser("e" + System.nanoTime() % 100000);
		synchronized (field(server, server.getClass(), "api")) { // the answers come after the user left
			c.pause().resume(); // back on the screen: the profile is asked again
			c.get().findViewById(R.id.logout).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.loyout_app).performClick(); // leaves the app
			c.pause().stop().destroy();
		}
		// Releasing the lock lets the held replies arrive after the activity is destroyed; the
		// test passes if settle returns without an exception.
		settle();
	}

	@Test
	public void drawerItemsOpenTheirScreensAndAvatarLoads() throws Exception {
		String id = qqUser("d" + System.nanoTime() % 100000);
		// The avatar URL points at an image on the local server by its port.
		prefs().edit().putString("iconurl", "http://127.0.0.1:" + server.port() + "/img/me.png").commit();
		MainActivity a = open(MainActivity.class, null);
		ImageView icon = a.findViewById(R.id.civ);
		waitFor(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() > ((BitmapDrawable) icon.getDrawable()).getBitmap().getHeight()); // the served image is wide, the layout's square
		assertEquals(Two_Activity.class.getName(), started(a, R.id.erweima_image));
		// Each Two_Activity shows the avatar; after three are opened the dispatcher count must
		// fall back to at most its earlier value.
		long before = volleyThreads();
		for (int k = 0; k < 3; k++) open(Two_Activity.class, null); // each shows the avatar too
		waitFor(() -> volleyThreads() <= before);
		assertEquals(About68_Activity.class.getName(), started(a, R.id.fl_contact));
		a.findViewById(R.id.fl_feedback).performClick();
		Intent fb = shadowOf(a).getNextStartedActivity();
		assertEquals(FL_feedbackActivity.class.getName(), fb.getComponent().getClassName());
		// The feedback screen receives the signed-in user's id in its intent.
		assertEquals(id, fb.getStringExtra("userid"));
		a.findViewById(R.id.fl_RPG).performClick();
		// Category items in the drawer pass the category's display name; for fl_RPG it is 射击游戏.
		assertEquals("射击游戏", shadowOf(a).getNextStartedActivity().getStringExtra("classifyname"));
	}

	@Test
	public void accountNicknameIsCheckedSavedOrRefused() throws Exception {
		String id = qqUser("a" + System.nanoTime() % 100000);
		MainActivity m = personalTab();
		waitFor(() -> !text(m, R.id.user_name).isEmpty());
		m.findViewById(R.id.zhanghaoshezhi).performClick();
		Account_szActivity a = open(Account_szActivity.class, shadowOf(m).getNextStartedActivity());
		assertEquals(text(m, R.id.user_name), text(a, R.id.sz_nickname));
		type(a, R.id.input_name, "a");
		a.findViewById(R.id.message_save).performClick();
		// One character is below the 2 to 12 length range and is refused with a toast.
		assertEquals("请输入2-12位中文字母数字的组合", ShadowToast.getTextOfLatestToast());
		type(a, R.id.input_name, "小明");
		a.findViewById(R.id.message_save).performClick();
		// 小明 is already taken on the server, so the save is refused after the reply.
		toast("昵称已存在，请您重新输入");
		// The numeric suffix keeps the new nickname unique between runs.
		String nick = "新名 " + System.nanoTime() % 10000;
		type(a, R.id.input_name, nick);
		a.findViewById(R.id.message_save).performClick();
		waitFor(a::isFinishing);
		// A successful save finishes the screen and updates the label, the server record and the
		// stored nickname.
		assertEquals(nick, text(a, R.id.sz_nickname));
		assertEquals(nick, api("userInfo", "userid=" + id).get("nickname").getAsString());
		assertEquals(nick, prefs().getString("nickname", ""));
	}

	@Test
	public void boundPhoneShowsNumberOrBindsOne() throws Exception {
		signIn();
		// A phone sign-in stores the number under username, and the bound phone screen shows it.
		String phone = prefs().getString("username", "");
		BoundPhone_Activity b = open(BoundPhone_Activity.class, null);
		waitFor(() -> text(b, R.id.bd_phone_num).equals(phone));

		String id = qqUser("b" + System.nanoTime() % 100000);
		BoundPhone_Activity a = open(BoundPhone_Activity.class, null);
		type(a, R.id.phone_number, "12345");
		a.findViewById(R.id.phone_setup).performClick();
		toast("手机号码格式不正确");
		// The account from qqUser has no phone, so the bind form bd_one stays visible after the
		// format error.
		assertEquals(View.VISIBLE, a.findViewById(R.id.bd_one).getVisibility());
		// 137 followed by 10000000 plus a remainder below 89999999, which gives eight digits when
		// nanoTime is non-negative; a remainder of 12345 gives 13710012345.
		String good = "137" + (10000000 + System.nanoTime() % 89999999);
		type(a, R.id.phone_number, good);
		a.findViewById(R.id.phone_setup).performClick();
		waitFor(() -> text(a, R.id.bd_phone_num).equals(good));
		// Binding hides the form and stores the number on the server under mobile.
		assertEquals(View.GONE, a.findViewById(R.id.bd_one).getVisibility());
		assertEquals(good, api("userInfo", "userid=" + id).get("mobile").getAsString());
	}

	@Test
	public void feedbackAboutAndQrShare() throws Exception {
		String id = signIn();
		FL_feedbackActivity f = open(FL_feedbackActivity.class, new Intent().putExtra("userid", id));
		f.findViewById(R.id.about68_sure).performClick();
		// Empty feedback is refused with a toast.
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		type(f, R.id.input_feedback, "好玩 & 快");
		type(f, R.id.input_contact, "qq 123");
		f.findViewById(R.id.about68_sure).performClick();
		toast("提交成功！");
		// Both inputs are cleared after a successful submit; joining them checks both in one
		// assertion.
		assertEquals("", text(f, R.id.input_feedback) + text(f, R.id.input_contact));

		assertEquals("版本号：V 1.0", text(open(About68_Activity.class, null), R.id.tv_version_name));

		Two_Activity t = open(Two_Activity.class, null);
		assertEquals(prefs().getString("nickname", ""), text(t, R.id.erwm_name));
		// Reset so the assertion below sees only the share started by this click.
		OnekeyShare.lastShown = null;
		t.findViewById(R.id.erwm_share).performClick();
		assertEquals("http://cdn.minigames.example/downloadpage/", OnekeyShare.lastShown.params.get("url"));
	}

	private static Intent push(String rand, String game) {
		return new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").putExtra("content", "{\"errcode\":0,\"type\":1,\"data\":{\"rand\":\""
				+ rand + "\",\"title\":\"新游戏\",\"url\":\"http://g/" + game + "\",\"name\":\"G\",\"icon\":\"http://127.0.0.1:" + server.port()
				+ "/img/g.png\",\"horizontal\":\"0\"}}");
	}

	@Test
	public void xgMessagePostsNotificationOncePerRand() throws Exception {
		NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		context().sendBroadcast(push("1234", "1"));
		waitFor(() -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The notification uses noti_layout, and its PendingIntent opens GamesActivity with the
		// game's URL.
		assertEquals(R.layout.noti_layout, n.contentView.getLayoutId());
		Intent game = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(GamesActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("http://g/1", game.getStringExtra("games_url"));
		context().sendBroadcast(push("1234", "1"));
		// The repeated rand must post nothing; the sleep and idle give a second notification time
		// to appear before the count is checked.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(nm).size());
		context().sendBroadcast(push("23", "2")); // another game: each notification keeps its own
		waitFor(() -> shadowOf(nm).size() == 2);
		assertEquals("http://g/1", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("games_url"));
	}

	@Test
	public void xiaomiMessageOpensGame() {
		// The same content under the Xiaomi action with clicked set to true starts GamesActivity
		// from the application context.
		Intent i = push("9", "1").setAction("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("clicked", true);
		context().sendBroadcast(i);
		shadowOf(Looper.getMainLooper()).idle();
		Intent game = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GamesActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("http://g/1", game.getStringExtra("games_url"));
	}

	@Test
	public void applicationBindsUserToXgOrMiPush() throws Exception {
		String id = signIn();
		prefs().edit().putString("sex", "1").commit();
		MyApplication app = (MyApplication) context();
		// Cleared so the tag seen below comes from this onCreate.
		XGPushManager.tags.clear();
		// Re-running onCreate with a stored userid and sex binds the user to XGPushManager; once
		// ro.miui.ui.version.name is set, the next onCreate binds the account and the sex topic to
		// MiPushClient.
		app.onCreate();
		assertEquals(id, XGPushManager.account);
		assertTrue(XGPushManager.tags.contains("1"));
		ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
		app.onCreate();
		assertTrue(MiPushClient.accounts.contains(id));
		assertTrue(MiPushClient.topics.contains("1"));
	}
}
