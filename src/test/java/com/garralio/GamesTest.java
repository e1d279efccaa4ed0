/*
 * Tests GamesActivity, which plays a game in a web view, through its JavaScript bridge object
 * registered as Play68app; it also covers the pay screen, the general web screen and the treaty
 * screen. start() points the app at the server, fixes portrait orientation before setup and idles
 * the main looper. js() calls a bridge method by name through reflection, the way page script
 * would. Cookies are put in the app's SQLite cookie table before a game opens, and Billing's paid
 * flag is reset after each test.
 */
package com.garralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.garralio.activity.GamesActivity;
import com.garralio.activity.Login_Activity;
import com.garralio.activity.MainActivity;
import com.garralio.activity.PayActivity;
import com.garralio.activity.PhoneRegister_Activity;
import com.garralio.activity.UserTreaty_Activity;
import com.garralio.activity.WebActivity;
import com.garralio.fragment.Fragment_games_paiwei;
import com.garralio.fragment.Fragment_games_shequ;
import com.garralio.fragment.Fragment_xingxi;
import com.garralio.until.MySQLiteHelper;
import com.garralio.until.PalyUrl;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import billing.Billing;
import cn.sharesdk.onekeyshare.OnekeyShare;

/** Playing a game (GamesActivity and its page bridge), paying, the web pages. */
public class GamesTest extends AppTestBase {

	@After
	public void unpaid() {
		// Resetting the flag keeps a paid run from carrying over into the next test.
		Billing.setPaid(false);
	}

	private static GamesActivity open(String... extras) {
		Intent it = new Intent(context(), GamesActivity.class);
		// Extras alternate key and value; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < extras.length; i += 2) it.putExtra(extras[i], extras[i + 1]);
		return open(it);
	}

	private static GamesActivity open(Intent it) {
		return start(it).get();
	}

	private static ActivityController<GamesActivity> start(Intent it) {
		useServer();
		ActivityController<GamesActivity> c = Robolectric.buildActivity(GamesActivity.class, it);
		// Set before setup so the activity starts in portrait. Tests can then see horizontal games
		// switch to landscape.
		c.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // as the manifest declares
		c.setup();
		idle();
		return c;
	}

	private static GamesActivity game() {
		return open("games_url", "http://x/", "game_name", "方块消除", "code", "fkxc");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The platform view inside the X5 stand-in, the frame's child. */
	private static WebView web(Activity a, int frame) {
		// The frame's first child wraps the platform WebView as its own first child.
		return (WebView) ((ViewGroup) ((ViewGroup) a.findViewById(frame)).getChildAt(0)).getChildAt(0);
	}

	/** Calls Play68app's method as the page does. */
	private static void js(GamesActivity a, String name, Object... args) throws Exception {
		// Calls each public method with this name on the registered bridge. Idling afterwards runs
		// any UI work the method posted to the main looper.
		Object bridge = shadowOf(web(a, R.id.games_webview)).getJavascriptInterface("Play68app");
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				m.invoke(bridge, args);
			}
		}
		idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void cookie(String name, String value) {
		ContentValues c = new ContentValues();
		c.put("name", name);
		c.put("value", value);
		// Adds a name/value row to the cookies table of gameid.db, which the game screen copies
		// into CookieManager.
		new MySQLiteHelper(context(), "gameid.db", null, 1).getWritableDatabase().insert("cookies", null, c);
	}

	private static Fragment shown(GamesActivity a) {
		// Returns the first visible fragment, skipping null entries, or null when none is shown.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f != null && f.isVisible()) return f;
		return null;
	}

	@Test
	public void opensGameWithAgentCookiesOrientationAndBackCloses() {
		cookie("SID", "s42");
		// The SID cookie stored before opening must reach CookieManager for the game host. The URL
		// gets ?version=1, the user agent ends with " Play68", and horizontal "1" turns the screen
		// to landscape.
		GamesActivity a = open("games_url", "http://x/", "game_name", "星际射手", "code", "xjss", "horizontal", "1");
		WebView w = web(a, R.id.games_webview);
		assertEquals(PalyUrl.getUrl() + "play/xjss?version=1", shadowOf(w).getLastLoadedUrl());
		assertTrue(w.getSettings().getUserAgentString().endsWith(" Play68"));
		assertTrue(CookieManager.getInstance().getCookie(PalyUrl.getUrl()).contains("SID=s42"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		assertEquals("星际射手", text(a, R.id.games_name));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows a toast; the second finishes the screen.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing());

		// With type "url", the given address is loaded with the version appended and the screen
		// stays portrait.
		GamesActivity u = open("games_url", "http://127.0.0.1/ev", "game_name", "活动", "type", "url");
		assertEquals("http://127.0.0.1/ev?version=1", shadowOf(web(u, R.id.games_webview)).getLastLoadedUrl());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, u.getRequestedOrientation());
	}

	@Test
	public void getGameIdFetchesNameNoticesAndRanking() throws Exception {
		String other = signIn();
		api("playedGame", "userid=" + signIn() + "&gameid=5"); // the signed-in user plays first: rank 1
		api("playedGame", "userid=" + other + "&gameid=5");
		ActivityController<GamesActivity> c = start(new Intent(context(), GamesActivity.class)
				.putExtra("games_url", PalyUrl.getUrl() + "play/jskb").putExtra("type", "url"));
		GamesActivity a = c.get();
		js(a, "getGameId", "5");
		waitFor(() -> text(a, R.id.games_name).length() > 0 && text(a, R.id.notice_content).length() > 0);
		assertEquals("极速狂飙", text(a, R.id.games_name));
		String nick = api("userInfo", "userid=" + other).get("nickname").getAsString();
		// The notice names the other player, then two characters, then second place.
		assertTrue(text(a, R.id.notice_content).matches(nick + "..第2名"));
		Fragment ranks = a.getSupportFragmentManager().findFragmentById(R.id.fl_games);
		assertTrue(ranks instanceof Fragment_games_paiwei);
		// The ranking fragment lists both players.
		assertEquals(2, ((ListView) ranks.getView()).getAdapter().getCount());
		api("playedGame", "userid=" + other + "&gameid=5"); // played more now: rank 2 -> 1
		js(a, "getGameId", "5"); // as the 5-minute refresh does
		waitFor(() -> text(a, R.id.notice_content).matches(nick + "..第1名"));
		// Reads the private refresh timer. After destroy, Timer.schedule throws
		// IllegalStateException because the timer has been cancelled.
		Timer refresh = field(a, GamesActivity.class, "timer");
		c.pause().stop().destroy(); // closing the game stops the 5-minute refresh
		assertThrows(IllegalStateException.class, () -> refresh.schedule(new TimerTask() {
			public void run() {
			}
		}, 1000));
	}

	@Test
	public void bridgeShowsPanelSharesAndNavigates() throws Exception {
		GamesActivity a = game();
		// show("1") reveals the side panel.
		js(a, "show", "1");
		assertTrue(a.findViewById(R.id.ll_games).isShown());
		// initShare stores the data that the share button uses; a null icon is accepted.
		js(a, "initShare", "http://s/1", "标题", "描述", "");
		a.findViewById(R.id.iv_games_fx).performClick();
		assertEquals("标题", OnekeyShare.lastShown.params.get("title"));
		js(a, "initShare", "http://s/3", "T3", "D3", null); // a page without an icon
		a.findViewById(R.id.iv_games_fx).performClick();
		assertEquals("T3", OnekeyShare.lastShown.params.get("title"));
		// WXShare shares at once with the page link, and its image is the fixed icon address
		// asserted below, not the page's.
		js(a, "WXShare", "http://s/2", "T2", "D2", "http://s/icon.php?x=1");
		assertEquals("http://s/2", OnekeyShare.lastShown.params.get("url"));
		assertEquals("http://www.gamesite.example/resources/images/icon.png", OnekeyShare.lastShown.params.get("imageUrl"));

		// GotoShouye asks for confirmation first; the positive button starts MainActivity.
		js(a, "GotoShouye");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// GotoGames starts another game screen, whose link also gets the version appended.
		js(a, "GotoGames", "星际射手", "http://s/g");
		Intent g = shadowOf(a).getNextStartedActivity();
		assertEquals("http://s/g?version=1", shadowOf(web(open(g), R.id.games_webview)).getLastLoadedUrl());
	}

	@Test
	public void gotoLoginReloadsCookiesAndPageOnlyOnResultOne() throws Exception {
		GamesActivity a = game();
		// GotoLogin starts the login screen. Result 1 copies the newly stored cookie and reloads
		// the page exactly once.
		js(a, "GotoLogin");
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(Login_Activity.class.getName(), login.getComponent().getClassName());
		cookie("PHPSESSID", "after");
		shadowOf(a).receiveResult(login, 1, null);
		assertTrue(CookieManager.getInstance().getCookie(PalyUrl.getUrl()).contains("PHPSESSID=after"));
		assertEquals(1, shadowOf(web(a, R.id.games_webview)).getReloadInvocations());
		// Any other login result finishes the game screen.
		js(a, "GotoLogin");
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 0, null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void refreshButtonReloadsThePage() {
		GamesActivity a = game();
		a.findViewById(R.id.iv_games_sx).performClick();
		assertEquals(1, shadowOf(web(a, R.id.games_webview)).getReloadInvocations());
	}

	@Test
	public void payRefusesMissingFieldsAndReloadsOnlyWhenPaid() throws Exception {
		GamesActivity a = game();
		// Each row differs from a valid call in one argument, the first row in the first argument
		// and so on. Each gives error codes 1001 to 1006 in turn, and no screen starts.
		Object[][] bad = { { "null", 1, "i", "n", 6f, 1 }, { "2", 0, "i", "n", 6f, 1 }, { "2", 1, "", "n", 6f, 1 },
				{ "2", 1, "i", null, 6f, 1 }, { "2", 1, "i", "n", 0f, 1 }, { "2", 1, "i", "n", 6f, 0 } };
		String[] codes = { "1001", "1002", "1003", "1004", "1005", "1006" };
		for (int i = 0; i < bad.length; i++) {
			js(a, "pay", bad[i]);
			assertEquals("支付错误：" + codes[i], ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(a).getNextStartedActivity());
		}
		// A valid call opens PayActivity, whose first child names the item and whose second child
		// pays through Billing. The game page reloads only when the result comes back paid.
		for (boolean paid : new boolean[] { false, true }) {
			Billing.setPaid(paid);
			js(a, "pay", "2", 1, "gem", "宝石", 6f, 2);
			Intent order = shadowOf(a).getNextStartedActivity();
			PayActivity p = Robolectric.buildActivity(PayActivity.class, order).setup().get();
			ViewGroup root = (ViewGroup) ((ViewGroup) p.findViewById(android.R.id.content)).getChildAt(0);
			assertTrue(((TextView) root.getChildAt(0)).getText().toString().startsWith("宝石"));
			root.getChildAt(1).performClick();
			assertEquals("gem", Billing.lastOrder.getString("itemid"));
			shadowOf(a).receiveResult(order, shadowOf(p).getResultCode(), null);
			assertEquals(paid ? 1 : 0, shadowOf(web(a, R.id.games_webview)).getReloadInvocations());
		}
	}

	@Test
	public void sidePanelTabsAndChatDot() {
		GamesActivity a = game();
		// The ranking tab shows first. The community tab lists activities with the game's contest
		// at row 1.
		assertTrue(shown(a) instanceof Fragment_games_paiwei);
		a.findViewById(R.id.rb_games_shequ).performClick();
		idle();
		assertTrue(shown(a) instanceof Fragment_games_shequ);
		ListView acts = (ListView) shown(a).getView().findViewById(R.id.comment_list);
		waitFor(() -> acts.getAdapter() != null && acts.getAdapter().getCount() > 2);
		assertEquals("消除大赛", ((TextView) acts.getAdapter().getView(1, null, acts).findViewById(R.id.activ_game_name)).getText().toString());
		View dot = a.findViewById(R.id.iv_games_point);
		// A chat broadcast lights the dot while another tab is shown.
		context().sendBroadcast(new Intent("com.garralio.chat").putExtra("msg", "{}"));
		idle();
		assertEquals(View.VISIBLE, dot.getVisibility());
		// Opening the messages tab hides the dot, and further broadcasts while it is shown keep
		// the dot hidden.
		a.findViewById(R.id.rb_games_xinxi).performClick();
		idle();
		assertTrue(shown(a) instanceof Fragment_xingxi);
		assertEquals(View.GONE, dot.getVisibility());
		context().sendBroadcast(new Intent("com.garralio.chat").putExtra("msg", "{}"));
		idle();
		assertEquals(View.GONE, dot.getVisibility());
	}

	@Test
	public void communityTabSaysWhenAPageFailsAndAPullLoadsIt() throws Exception {
		Object api = field(server, server.getClass(), "api");
		Map<String, JsonObject> acts = field(api, api.getClass(), "activities");
		synchronized (api) {
			// The keys added here are removed in finally so later tests see the original
			// activities.
			for (int i = 0; i < 3; i++) acts.put("x" + i, acts.get("1")); // six activities: two pages of five
		}
		try {
			GamesActivity a = game();
			// Going offline after the game opens makes the community tab's first load fail with a
			// toast.
			offline();
			a.findViewById(R.id.rb_games_shequ).performClick();
			waitFor(() -> "请求数据失败".equals(ShadowToast.getTextOfLatestToast()));
			ListView list = (ListView) shown(a).getView().findViewById(R.id.comment_list);
			useServer();
			GiftsTest.drag(list, 400);
			// A pull while online loads the first page of five.
			waitFor(() -> list.getCount() == 7); // header, five activities, footer
			offline();
			// Resetting toasts ensures the earlier failure toast cannot satisfy the next wait.
			ShadowToast.reset();
			// The footer's load-more, offline, must report the failure again.
			list.getAdapter().getView(6, null, list).performClick();
			waitFor(() -> "请求数据失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			synchronized (api) {
				acts.keySet().removeIf(k -> k.startsWith("x"));
			}
		}
	}

	@Test
	public void messagePanelTabsAreNotDoubledWhenRecreated() {
		useServer();
		ActivityController<GamesActivity> c = Robolectric.buildActivity(GamesActivity.class, new Intent(context(), GamesActivity.class)
				.putExtra("games_url", "http://x/").putExtra("game_name", "方块消除").putExtra("code", "fkxc"));
		c.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		c.setup().get().findViewById(R.id.rb_games_xinxi).performClick();
		idle();
		c.get().findViewById(R.id.hy).performClick(); // the friends tab
		idle();
		c.recreate(); // e.g. the system's language changes
		idle();
		// After recreation, each messages panel must have exactly one visible child tab, not the
		// restored tab plus a new default one.
		for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
			if (!(f instanceof Fragment_xingxi)) continue;
			int shown = 0; // each messages panel shows one tab
			for (Fragment tab : f.getChildFragmentManager().getFragments()) if (tab != null && tab.isVisible()) shown++;
			assertEquals(1, shown);
		}
	}

	@Test
	public void shortcutReopensTheGame() {
		GamesActivity a = open("games_url", "http://x/", "game_name", "星际射手", "code", "xjss", "horizontal", "1",
				"icon_url", "http://127.0.0.1:" + server.port() + "/img/game2_s.png");
		// The control button reveals the add button. Adding sends an INSTALL_SHORTCUT broadcast
		// once the icon has been fetched from the server.
		a.findViewById(R.id.zm_control).performClick();
		a.findViewById(R.id.zm_add).performClick();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		waitFor(() -> !sent.isEmpty() && sent.get(sent.size() - 1).getAction().endsWith("INSTALL_SHORTCUT"));
		Intent s = sent.get(sent.size() - 1);
		// The shortcut carries the game name, the icon as a Bitmap, and an intent with the app's
		// shortcut action.
		assertEquals("星际射手", s.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertTrue(s.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON) instanceof Bitmap);
		Intent it = s.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals("com.garralio.intent.action.SHORTCUT", it.getAction());
		// Resolving that action to an activity and opening it must load the same game link.
		String target = context().getPackageManager().resolveActivity(it, 0).activityInfo.name;
		GamesActivity again = open(it.setClassName(context(), target));
		assertEquals(PalyUrl.getUrl() + "play/xjss?version=1", shadowOf(web(again, R.id.games_webview)).getLastLoadedUrl());
	}

	@Test
	public void webPageAndTreaty() throws Exception {
		WebActivity w = Robolectric.buildActivity(WebActivity.class,
				new Intent(context(), WebActivity.class).putExtra("web_url", "http://s/page")).setup().get();
		// The general web screen loads web_url as given, without a version suffix.
		assertEquals("http://s/page", shadowOf(web(w, R.id.fl_web)).getLastLoadedUrl());
		PhoneRegister_Activity reg = Robolectric.buildActivity(PhoneRegister_Activity.class).setup().get();
		// The treaty link on the register screen opens the treaty screen, which loads xieyi.html
		// from the assets.
		reg.findViewById(R.id.tv_zc_user_xy).performClick();
		UserTreaty_Activity u = Robolectric.buildActivity(UserTreaty_Activity.class,
				shadowOf(reg).getNextStartedActivity()).setup().get();
		assertEquals("file:///android_asset/xieyi.html", shadowOf((WebView) u.findViewById(R.id.wv_xy)).getLastLoadedUrl());
		assertTrue(new String(context().getAssets().open("xieyi.html").readAllBytes(), "UTF-8").contains("用户注册协议"));
		// The back button finishes the treaty screen.
		u.findViewById(R.id.it_xy_fanhui).performClick();
		assertTrue(u.isFinishing());
	}
}
