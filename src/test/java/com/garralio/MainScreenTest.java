/*
 * Drives the main activity and the screens it opens under Robolectric against the local server,
 * covering tab switching, the drawer, search, invitations, the home banners and sign-in dialog,
 * and the paged game grids. Each test builds a fresh MainActivity through main() and acts on views
 * by id. It then lets replies and posted work arrive through waitFor, idleFor or the shadow looper
 * before asserting. Started screens are only read from the shadow's started-activity queue, so a
 * test that needs the target screen builds it itself from that intent. Games added by addGames
 * live in the server's shared games map and are removed by cleanUp after every test.
 */
package com.garralio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.garralio.activity.*;
import com.garralio.dialog.*;
import com.garralio.fragment.*;
import com.garralio.until.ContactP;
import com.garralio.until.MySQLiteHelper;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The main screen, the home tab and the game lists. */
public class MainScreenTest extends AppTestBase {

	/**
	 * Keys added by addGames are "10" followed by a counter, so they have at least three
	 * characters; removing every key longer than two characters leaves only ids of one or two
	 * characters.
	 */
	@After
	public void cleanUp() throws Exception {
		// Takes the same monitor as addGames, the object whose lock PersonalTest also holds to
		// hold back server answers, so the removal does not interleave with other code locking it.
		synchronized (stub()) {
			games().keySet().removeIf(id -> id.length() > 2);
		}
	}

	/**
	 * Delegates to the overload that takes the class to search, passing the object's runtime
	 * class; the unchecked result is cast to whatever type the caller assigns it to.
	 */
	private static <T> T field(Object o, String name) throws Exception {
		return field(o, o.getClass(), name);
	}

	/**
	 * The server's "api" field, used here both as a lock and as the owner of the games and logins
	 * maps.
	 */
	private static Object stub() throws Exception {
		return field(server, "api");
	}

	/**
	 * The live map of game id to JSON record; the list tests rely on entries added here appearing
	 * in later list replies.
	 */
	private static Map<String, JsonObject> games() throws Exception {
		return field(stub(), "games");
	}

	/** Adds n copies of game 1 to the stand-in (removed after the test), so that lists get a second page. */
	private static void addGames(int n) throws Exception {
		// Every added id maps to the same JsonObject as game 1, so new entries differ only by key;
		// for n = 5 the keys are 100 to 104.
		synchronized (stub()) {
			for (int i = 0; i < n; i++) games().put("10" + i, games().get("1"));
		}
	}

	private static MainActivity main() {
		// useServer runs before the build so the activity's startup requests go to the server;
		// setup() takes the activity through create, start, resume and visible.
		useServer();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static <T extends Fragment> T fragment(MainActivity a, Class<T> c) {
		// Only an attached, non-hidden fragment counts, so a tab fragment hidden by a switch is
		// reported as null, which is how the tab test checks that a switch hid the previous tab.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (c.isInstance(f) && f.isAdded() && !f.isHidden()) return c.cast(f);
		}
		return null;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// The always-true condition ends waitFor on its first check; the call is there so that
		// work queued by the click gets a chance to run before the caller asserts.
		waitFor(() -> true);
	}

	private static void idleFor(long ms) {
		// Advances the main looper's clock by ms and runs every task due within that span, such as
		// banner rotation or drawer animation steps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static Intent next(Activity a) {
		// Removes and returns the next intent the activity started, or null if there is none, so
		// each started screen can be read only once.
		return shadowOf(a).getNextStartedActivity();
	}

	private static GridView loaded(View root, int id, int count) {
		GridView g = root.findViewById(id);
		// count is a lower bound, so callers that need an exact size assert it separately after
		// this returns.
		waitFor(() -> g.getAdapter() != null && g.getAdapter().getCount() >= count);
		return g;
	}

	private static String name(GridView g, int i) {
		// Assumes the grid's adapter holds ContactP items; any other item type throws
		// ClassCastException here.
		return ((ContactP) g.getAdapter().getItem(i)).getAllgame_sname();
	}

	/** Taps grid cell i and returns the game screen it opens. */
	private static Intent tap(Activity a, GridView g, int i) {
		// The view is null and the id equals the position; the assertion below fails if the click
		// started anything other than GamesActivity.
		g.performItemClick(null, i, i);
		Intent game = next(a);
		assertEquals(GamesActivity.class.getName(), game.getComponent().getClassName());
		return game;
	}

	private static void pullUp(View v) {
		long t = SystemClock.uptimeMillis();
		// Each row is {action, y}, with the action stored as a float so both values fit one array.
		// The sequence is a down at y 300, moves to 250 and then 0, and an up at 0: an upward drag
		// of 300 pixels at x 100, with every event sharing one timestamp.
		for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_MOVE, 0}, {MotionEvent.ACTION_UP, 0}}) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 100, e[1], 0));
		}
		waitFor(() -> true);
	}

	/** A finger on v: down at ys[0], moved through the others, up at the last. */
	static void swipe(View v, float... ys) {
		long t = SystemClock.uptimeMillis();
		// Sends ys.length + 1 events, 10 ms apart: index 0 is DOWN at ys[0], the middle ones are
		// MOVEs, and the last repeats the final y as UP. For ys {20, 150} that gives DOWN 20, MOVE
		// 150, UP 150. ys must hold at least one value, since index ys.length - 1 is read.
		for (int i = 0; i <= ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i < ys.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, 100, ys[Math.min(i, ys.length - 1)], 0));
		}
	}

	/** Pulls the page's grid down to refresh it and scrolls the grid with a touch that comes in the same frame. */
	private static void refreshThenScroll(View page) {
		// The refresh pull drags from y 20 down to 400 and is not waited on, so the refresh is
		// still under way when the scroll comes.
		swipe(page.findViewById(R.id.wanguo_lin), 20, 150, 280, 400);
		// Posting the grid swipe makes it a separate main-looper task that runs right after the
		// pull, while the refresh it started is still in progress.
		new Handler(Looper.getMainLooper()).post(() -> swipe(page.findViewById(R.id.allgames_list), 250, 220, 180, 140, 100, 60, 20));
		waitFor(() -> true);
	}

	private static int played(String userid) {
		// The number of games the server has recorded as played by this user, taken from the
		// gamesList array of the playedGameList reply.
		return api("playedGameList", "userid=" + userid).getAsJsonArray("gamesList").size();
	}

	@Test
	public void tabsSwitchFragmentsAndMessagesNeedSignIn() {
		MainActivity a = main();
		assertNotNull(fragment(a, Fragment_shouye.class));
		click(a, R.id.all_game);
		assertNotNull(fragment(a, Fragment_littlegame.class));
		click(a, R.id.shequ);
		assertNotNull(fragment(a, Fragment_libao.class));
		// Signed out, the messages tab shows a toast and adds no fragment; after signIn the same
		// tab shows Fragment_xingxi, and switching to the personal tab hides the community tab.
		click(a, R.id.xinxi);
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		assertNull(fragment(a, Fragment_xingxi.class));
		click(a, R.id.geren);
		assertNotNull(fragment(a, Fragment_geren.class));
		assertNull(fragment(a, Fragment_libao.class));
		signIn();
		click(a, R.id.xinxi);
		assertNotNull(fragment(a, Fragment_xingxi.class));
	}

	@Test
	public void menuButtonOpensDrawer() {
		MainActivity a = main();
		click(a, R.id.bt_person_menu);
		DrawerLayout d = a.findViewById(R.id.mDrawerLayout);
		// Robolectric draws no frames: computeScroll is what each frame calls while the drawer slides.
		for (int i = 0; i < 100 && !d.isDrawerOpen(Gravity.RIGHT); i++) {
			idleFor(20);
			d.computeScroll();
		}
		assertTrue(d.isDrawerOpen(Gravity.RIGHT));
	}

	@Test
	public void searchDialogNeedsKeyword() {
		MainActivity a = main();
		click(a, R.id.bt_search);
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		EditText et = d.findViewById(R.id.search_message);
		// An empty keyword through the IME search action must toast and start nothing.
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());
		assertNull(next(a));
		et.setText("仙侠");
		TextView button = d.findViewById(R.id.search_cancel_btn);
		// Once text is entered the button reads 搜索, and clicking it starts Search_Activity with
		// the keyword as input_message.
		assertEquals("搜索", button.getText().toString());
		button.performClick();
		Intent search = next(a);
		assertEquals(Search_Activity.class.getName(), search.getComponent().getClassName());
		assertEquals("仙侠", search.getStringExtra("input_message"));
	}

	@Test
	public void inviterFromApkIsSentOnceOnSignInWithLoginRecordOncePerDay() throws Exception {
		String inviter = signIn();
		// Clearing userinfo drops the inviter's stored login, so the next start reads the
		// invitation while no user is signed in.
		context().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().clear().commit();
		File apk = File.createTempFile("app", ".apk");
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(apk))) {
			// The apk is a zip holding one entry named from the inviter id; sourceDir is pointed
			// at it so main() reads this file, and the chat_invitation_suc event shows the inviter
			// was found.
			z.putNextEntry(new ZipEntry("META-INF/68_" + inviter + "_1"));
		}
		context().getApplicationInfo().sourceDir = apk.getPath();
		// Cleared so the assertion below sees only events from this start.
		MobclickAgent.events.clear();
		main();
		assertTrue(MobclickAgent.events.contains("chat_invitation_suc"));
		String invitee = signIn();
		// The login broadcast sends the stored inviter, giving the inviter exactly one job in
		// invitation_list, and records today's login for the invitee.
		context().sendBroadcast(new Intent("com.garralio.login_suc"));
		waitFor(() -> api("invitation_list", "userid=" + inviter).getAsJsonArray("jobList").size() == 1);
		Map<String, ?> logins = field(stub(), "logins");
		waitFor(() -> logins.containsKey(invitee));
		// Signed in as another user: the inviter, already sent, and today's record are not sent again.
		String other = signIn();
		// Nine items on the home grid of this fresh start mark the point after which neither a
		// second invitation nor another login may have been sent.
		loaded(fragment(main(), Fragment_shouye.class).getView(), R.id.gridview, 9);
		assertEquals(1, api("invitation_list", "userid=" + inviter).getAsJsonArray("jobList").size());
		assertFalse(logins.containsKey(other));
	}

	private static Fragment_shouye home() {
		// Stores the current time as system_time in userinfo before each fresh MainActivity, then
		// returns its visible home fragment.
		context().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putLong("system_time", System.currentTimeMillis()).commit();
		return fragment(main(), Fragment_shouye.class);
	}

	@Test
	public void bannersRotateAndOpenGameInvitationOrSignIn() throws Exception {
		signIn();
		context().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putLong("qd_time", 99991231).commit(); // today's sign-in dialog: shown
		Fragment_shouye f = home();
		ViewPager pager = (ViewPager) ((ViewGroup) f.getView().findViewById(R.id.lunboLayout)).getChildAt(0);
		// All three banners must be loaded before the rotation timing starts.
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
		// One second of main-looper time moves the pager from the first banner to item 1.
		idleFor(1000);
		assertEquals(1, pager.getCurrentItem());
		// ivList holds the banner image views in page order: index 2 opens the xxcs game page, 1
		// shows SignInDialog and 0 shows InvitationDialog.
		List<ImageView> banners = field(f, "ivList");
		banners.get(2).performClick();
		assertEquals(server.hostApi().replaceAll("index.*", "play/xxcs"), next(f.getActivity()).getStringExtra("games_url"));
		banners.get(1).performClick();
		waitFor(() -> true);
		assertTrue(f.getActivity().getSupportFragmentManager().getFragments().stream().anyMatch(x -> x instanceof SignInDialog));
		banners.get(0).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof InvitationDialog);
	}

	@Test
	public void homeShowsSignInOnceADayAndNewYearEnvelopeOpensItsPage() {
		Fragment_shouye f = home();
		MainActivity a = (MainActivity) f.getActivity();
		// The first start of the day shows SignInDialog; a second MainActivity built right after
		// it shows none.
		assertNotNull(fragment(a, SignInDialog.class));
		MainActivity again = main();
		waitFor(() -> true);
		assertNull(fragment(again, SignInDialog.class));
		TextView state = f.getView().findViewById(R.id.djs_time);
		// The envelope's state text reads 立即领取 before the tap, which then opens the newyear page.
		waitFor(() -> "立即领取".equals(state.getText().toString()));
		f.getView().findViewById(R.id.hongbao).performClick();
		assertEquals(server.hostApi().replaceAll("index.*", "newyear"), next(a).getStringExtra("games_url"));
	}

	@Test
	public void popularGridPagesThroughGameList() throws Exception {
		addGames(5);
		View home = home().getView();
		// With five more games the first page holds 10 items, and the second page brings the grid
		// to at least 14.
		GridView g = loaded(home, R.id.gridview, 10);
		assertEquals(10, g.getAdapter().getCount());
		TextView more = home.findViewById(R.id.pull_to_load_text);
		SharedPreferences hosts = context().getSharedPreferences("server_api", Context.MODE_PRIVATE);
		String url = hosts.getString("apiUrl", "");
		hosts.edit().putString("apiUrl", "http://127.0.0.1:1/").commit(); // the network is down
		more.performClick();
		// A failed load must restore the 查看更多 label so the user can try again.
		waitFor(() -> "查看更多".equals(more.getText().toString()));
		hosts.edit().putString("apiUrl", url).commit();
		more.performClick();
		loaded(home, R.id.gridview, 14);
		// After the last page the load-more text is hidden.
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void playedStripShowsUsersGamesAndOpensPlayedList() {
		// Records game 2 on the server as played by the newly signed-in user before the home
		// screen loads.
		api("playedGame", "userid=" + signIn() + "&gameid=2");
		View home = home().getView();
		loaded(home, R.id.gv_gridview, 1);
		assertEquals(View.VISIBLE, home.findViewById(R.id.played).getVisibility());
		home.findViewById(R.id.tv_show_allgames).performClick();
		assertEquals(PlayedGame_Activity.class.getName(), next((Activity) home.getContext()).getComponent().getClassName());
		signIn();
		View empty = home().getView();
		// A second new user has played nothing, so the played strip becomes hidden.
		waitFor(() -> empty.findViewById(R.id.played).getVisibility() == View.GONE);
	}

	@Test
	public void allGamesPullUpLoadsNextPageUntilLast() throws Exception {
		addGames(5);
		MainActivity a = main();
		click(a, R.id.all_game);
		View list = fragment(a, Fragment_littlegame.class).getView();
		// Pages hold 12 here; with the added games the first pull-up brings the grid to 13, which
		// is the last page, so the load-more text hides and a second pull-up adds nothing.
		GridView g = loaded(list, R.id.allgames_list, 12);
		assertEquals(12, g.getAdapter().getCount());
		// The grid is scrolled to its end before the pull-up, and idleFor lets the scroll settle.
		g.setSelection(11);
		idleFor(100);
		pullUp(list.findViewById(R.id.wanguo_lin));
		loaded(list, R.id.allgames_list, 13);
		assertEquals(View.GONE, list.findViewById(R.id.pull_to_load_text).getVisibility());
		pullUp(list.findViewById(R.id.wanguo_lin));
		waitFor(() -> true);
		assertEquals(13, g.getAdapter().getCount());
		// Cell 1 carries its name, code, a horizontal flag of 1 and the play URL built from the
		// host API for that code.
		Intent game = tap(a, g, 1);
		assertEquals("星际射手", game.getStringExtra("game_name"));
		assertEquals("xjss", game.getStringExtra("code"));
		assertEquals("1", game.getStringExtra("horizontal"));
		assertEquals(server.hostApi().replaceAll("index.*", "play/xjss"), game.getStringExtra("games_url"));
		g.setSelection(0);
		idleFor(100);
		refreshThenScroll(list);
		// A refresh from the top reloads only the first page even with a scroll during it, so the
		// count drops from 13 back to 12.
		waitFor(() -> g.getAdapter().getCount() == 12);
	}

	@Test
	public void categoryReadMoreTappedTwiceLoadsThePageOnce() throws Exception {
		addGames(12); // 14 puzzle games: pages of 12 and 2
		MainActivity a = main();
		a.findViewById(R.id.fl_Card).performClick();
		Games_Classify_Activity c = Robolectric.buildActivity(Games_Classify_Activity.class, next(a)).setup().get();
		GridView g = loaded(c.getWindow().getDecorView(), R.id.games_classify_list, 12);
		TextView more = c.findViewById(R.id.pull_to_load_text);
		more.performClick();
		// Two taps before any reply must fetch the second page once: the count reaches 14 and does
		// not grow to 16.
		more.performClick();
		waitFor(() -> g.getAdapter().getCount() >= 14 && "查看更多".equals(more.getText().toString()));
		// Waits one wall-clock second so that a duplicate page would have time to arrive before
		// the final count.
		long until = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > until);
		assertEquals(14, g.getAdapter().getCount());
	}

	@Test
	public void searchShowsHitsOrNoResultWithAllGames() {
		String user = signIn();
		Search_Activity s = Robolectric.buildActivity(Search_Activity.class,
				new Intent(context(), Search_Activity.class).putExtra("input_message", "仙侠")).setup().get();
		GridView hits = loaded(s.getWindow().getDecorView(), R.id.search_list, 1);
		assertEquals("仙侠传说", name(hits, 0));
		assertEquals("xxcs", tap(s, hits, 0).getStringExtra("code"));
		// Opening a game from the search results also records it on the server as played by the
		// signed-in user.
		waitFor(() -> played(user) == 1);
		((EditText) s.findViewById(R.id.search_message)).setText("不存在的游戏");
		click(s, R.id.search_cancel_btn);
		// A keyword with no match shows the nodata view, hides the hit grid and shows
		// Fragment_allgame in the allGmaes container.
		waitFor(() -> s.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, hits.getVisibility());
		Fragment all = s.getSupportFragmentManager().findFragmentById(R.id.allGmaes);
		assertTrue(all instanceof Fragment_allgame);
		loaded(all.getView(), R.id.allgames_list, 9);
		// A refresh with an overlapping scroll must still leave at least nine games in the
		// embedded list.
		refreshThenScroll(all.getView());
		loaded(all.getView(), R.id.allgames_list, 9);
	}

	@Test
	public void menuCategoriesOpenTheirGames() {
		MainActivity a = main();
		int[] items = {R.id.fl_Card, R.id.fl_RPG, R.id.fl_JJC, R.id.fl_TAB, R.id.fl_STG, R.id.fl_ACT, R.id.fl_onhook, R.id.fl_SLG};
		// The first game expected for each category, in the same order as the ids above.
		String[] first = {"方块消除", "星际射手", "忍者跑酷", "街头篮球", "极速狂飙", "欢乐斗地主", "三国争霸", "仙侠传说"};
		for (int i = 0; i < items.length; i++) {
			a.findViewById(items[i]).performClick();
			Games_Classify_Activity c = Robolectric.buildActivity(Games_Classify_Activity.class, next(a)).setup().get();
			assertEquals(first[i], name(loaded(c.getWindow().getDecorView(), R.id.games_classify_list, 1), 0));
		}
	}

	@Test
	public void playedGamesComeFromLocalTableWhenSignedOutAndServerWhenSignedIn() {
		MainActivity a = main();
		click(a, R.id.all_game);
		View list = fragment(a, Fragment_littlegame.class).getView();
		// Signed out, tapping cell 3 opens a game with no user to record it against.
		tap(a, loaded(list, R.id.allgames_list, 8), 3);
		ContentValues gone = new ContentValues(); // a game the server no longer has, played last
		gone.put("gameid", "99");
		gone.put("time", System.currentTimeMillis() + 60000);
		// The extra row's time is a minute ahead, making it the latest entry, yet the list still
		// starts with the tapped game.
		new MySQLiteHelper(context(), "gameid.db", null, 1).getWritableDatabase().insert("gameid", null, gone);
		PlayedGame_Activity local = Robolectric.buildActivity(PlayedGame_Activity.class).setup().get();
		assertEquals("街头篮球", name(loaded(local.getWindow().getDecorView(), R.id.palyed_list, 1), 0));
		String user = signIn();
		tap(a, loaded(list, R.id.allgames_list, 8), 4);
		waitFor(() -> played(user) == 1);
		PlayedGame_Activity remote = Robolectric.buildActivity(PlayedGame_Activity.class).setup().get();
		GridView g = loaded(remote.getWindow().getDecorView(), R.id.palyed_list, 1);
		// Once signed in the list comes from the server, where only the game tapped at cell 4 is
		// recorded.
		assertEquals("极速狂飙", name(g, 0));
	}

	@Test
	public void playedListFailsThenAPullLoadsIt() {
		api("playedGame", "userid=" + signIn() + "&gameid=2");
		// offline() makes the first load fail with the 请求数据失败 toast; after useServer, a drag on
		// played_lin reloads the list and shows the game recorded earlier.
		offline();
		PlayedGame_Activity p = Robolectric.buildActivity(PlayedGame_Activity.class).setup().get();
		waitFor(() -> "请求数据失败".equals(ShadowToast.getTextOfLatestToast()));
		useServer();
		GiftsTest.drag(p.findViewById(R.id.played_lin), 400);
		assertEquals("星际射手", name(loaded(p.getWindow().getDecorView(), R.id.palyed_list, 1), 0));
	}
}
