/*
 * Robolectric tests that drive the gift screens against the test server inherited from
 * AppTestBase: the main gift tab, the gift page, the gift centre and the per-game gift list.
 * On-screen text is checked against answers fetched from the same API through api(). Tests change
 * server state by signing in fresh users and handing out codes, and moreGiftGames edits the
 * server's private maps by reflection. cleanUp undoes those additions after each test by dropping
 * every game and gift id longer than two characters. Small static helpers open activities with
 * string extras, build list rows, read text, check the next started activity and send vertical
 * drags.
 */
package com.garralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garralio.activity.GamesActivity;
import com.garralio.activity.Games_Gift_Ativity;
import com.garralio.activity.GetLiBao_Activity;
import com.garralio.activity.GiftCenter_Activity;
import com.garralio.activity.MainActivity;
import com.garralio.fragment.Fragment_GiftCorrelation;
import com.garralio.fragment.Fragment_GiftDetails;
import com.garralio.server.StubServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;

public class GiftsTest extends AppTestBase {

	/**
	 * Reads the private field api of the shared server; the returned object serves both as a lock
	 * and as the holder of the games and gifts maps.
	 */
	private static Object stub() throws Exception {
		return field(server, StubServer.class, "api");
	}

	@After
	public void cleanUp() throws Exception {
		Object api = stub();
		// Takes the same lock moreGiftGames holds while filling these maps. Added ids are "100",
		// "101" and so on, three characters or more, so removing keys longer than two keeps the
		// short ids the tests use, such as "1" and "4".
		synchronized (api) {
			((Map<String, ?>) field(api, api.getClass(), "games")).keySet().removeIf(id -> id.length() > 2);
			((Map<String, ?>) field(api, api.getClass(), "gifts")).keySet().removeIf(id -> id.length() > 2);
		}
	}

	/** Gives n copies of game 1 a copy of gift 1 on the stand-in (removed after the test), so that the gift centre gets a second page. */
	private static void moreGiftGames(int n) throws Exception {
		Object api = stub();
		Map<String, JsonObject> games = field(api, api.getClass(), "games");
		Map<String, Object> gifts = field(api, api.getClass(), "gifts");
		// The nested Gift class has a no-argument constructor made accessible here, so the test
		// can create extra records of the same type the gifts map holds.
		Constructor<?> k = Class.forName("com.garralio.server.Api$Gift").getDeclaredConstructor();
		k.setAccessible(true);
		synchronized (api) {
			for (int i = 0; i < n; i++) {
				Object g = k.newInstance();
				// Copies the seed JSON of gift "1", so each new gift starts with the same content;
				// deepCopy keeps the edits below from changing gift 1 itself.
				JsonObject s = GiftsTest.<JsonObject>field(gifts.get("1"), g.getClass(), "seed").deepCopy();
				// For i = 0 both the gift id and its game become "100"; with n = 8 the ids run
				// "100" to "107".
				s.addProperty("id", "10" + i);
				s.addProperty("game", "10" + i);
				Field f = g.getClass().getDeclaredField("seed");
				f.setAccessible(true);
				f.set(g, s);
				// The new game id maps to the very JsonObject of game 1, so the added games share
				// game 1's data rather than holding copies.
				games.put("10" + i, games.get("1"));
				gifts.put("10" + i, g);
			}
		}
	}

	/** Hands out the gift's codes to fresh users until none is left. */
	private static void exhaust(String giftid) {
		// Loops while the gift's remaining count in sheng_libao is not "0"; each pass requests the
		// gift for a newly signed-in user.
		while (!"0".equals(api("newgameGiftList", "giftid=" + giftid).get("sheng_libao").getAsString())) {
			api("newgameGiftList", "giftid=" + giftid + "&userid=" + signIn());
		}
	}

	/**
	 * Extras come as name/value pairs, so ("mLiBaoID", "1", "is_get", "0") puts two extras and the
	 * array length must be even; setup() runs the activity through create, start and resume.
	 */
	static <T extends Activity> T open(Class<T> c, String... extras) {
		Intent i = new Intent(context(), c);
		for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * Builds the row with no recycled view, so the result is a fresh view made by the adapter, not
	 * necessarily the one on screen.
	 */
	static View row(AbsListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Accepts an Activity, Dialog or View as root; anything else is cast to View, and the found
	 * view must be a TextView.
	 */
	static String text(Object root, int id) {
		View v = root instanceof Activity ? ((Activity) root).findViewById(id)
				: root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/**
	 * Pops the next started intent from the shadow, so each call consumes one start; if nothing
	 * was started, getComponent is called on null.
	 */
	static Intent next(Activity a, Class<?> expected) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Sends a down at y = 300, four moves in equal steps, then an up at 300 + dy; with dy = -400
	 * the moves land at 200, 100, 0 and -100, an upward pull.
	 */
	static void drag(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		for (int k = 1; k <= 4; k++) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 300 + dy * k / 4, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 300 + dy, 0));
	}

	@Test
	public void giftTabShowsEachStateAndOpensAGift() {
		// Leaves gift 4 with no codes and has the new user take gift 2 before the tab opens, so
		// the four rows show different states.
		exhaust("4");
		String me = signIn();
		api("newgameGiftList", "giftid=2&userid=" + me);
		// Tapping the radio button shequ switches to the tab holding mlv_gift; the wait needs the
		// list to exist and to hold four rows.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.shequ)).performClick();
		waitFor(() -> main.findViewById(R.id.mlv_gift) != null && ((ListView) main.findViewById(R.id.mlv_gift)).getCount() == 4);
		ListView list = main.findViewById(R.id.mlv_gift);
		// The expected percentage comes from libaono in the same API answer the screen reads, not
		// from a fixed number.
		JsonObject first = api("newgiftList", "userid=" + me).getAsJsonArray("gamesList").get(0).getAsJsonObject();
		View running = row(list, 0), taken = row(list, 1), notStarted = row(list, 2), ended = row(list, 3);
		assertEquals(first.get("libaono").getAsString() + "%", text(running, R.id.tv_libao_baifen));
		assertEquals("领号", text(running, R.id.tv_libao_linghao));
		assertEquals("已领", text(taken, R.id.tv_libao_linghao));
		assertEquals(View.VISIBLE, notStarted.findViewById(R.id.tv_libao_weikaiqi).getVisibility());
		assertEquals(View.GONE, notStarted.findViewById(R.id.tv_libao_linghao).getVisibility());
		assertEquals(View.VISIBLE, ended.findViewById(R.id.tv_libao_jieshu).getVisibility());
		assertEquals(View.GONE, ended.findViewById(R.id.tv_libao_linghao).getVisibility());

		// one page of four: the "more" line is gone and a pull up says there is no more
		assertEquals(View.GONE, main.findViewById(R.id.pull_to_load_text_gift).getVisibility());
		drag(main.findViewById(R.id.pull_gift), -400); // scrolls to the end
		drag(main.findViewById(R.id.pull_gift), -400); // pulls up there
		// Runs the pending main-looper tasks, so the toast posted by the pull is shown before it
		// is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("没有更多礼包了", ShadowToast.getTextOfLatestToast());
		assertEquals(4, list.getAdapter().getCount());

		running.findViewById(R.id.tv_libao_linghao).performClick();
		Intent gift = next(main, GetLiBao_Activity.class);
		assertEquals("1", gift.getStringExtra("mLiBaoID"));

		drag(main.findViewById(R.id.pull_gift), 400); // scrolls to the top
		drag(main.findViewById(R.id.pull_gift), 400); // pulls down there: the list reloads
		// The reload started by the pull-down and a tap posted into the same looper pass meet; the
		// test only requires that this runs through and the list ends with four rows again.
		new Handler(Looper.getMainLooper()).post(() -> { // a tap on a row, in the same frame
			long t = SystemClock.uptimeMillis();
			float y = list.getChildAt(1).getTop() + 5;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, y, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 30, y, 0));
		});
		waitFor(() -> true);
		waitFor(() -> list.getCount() == 4);
	}

	@Test
	public void giftPageTabsComeBackWhenRecreated() {
		signIn();
		ActivityController<GetLiBao_Activity> c = Robolectric.buildActivity(GetLiBao_Activity.class,
				new Intent(context(), GetLiBao_Activity.class).putExtra("mLiBaoID", "1").putExtra("is_get", "1"));
		GetLiBao_Activity page = c.setup().get();
		waitFor(() -> text(page, R.id.tv_getlibao_name).length() > 0);
		page.findViewById(R.id.tv_xianguan).performClick(); // both tabs made
		shadowOf(Looper.getMainLooper()).idle();
		c.recreate(); // e.g. a turn of the screen
		// After recreation each restored fragment must still show the content of the first load:
		// the goods text in the details tab and the first related gift in the other.
		for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
			if (f instanceof Fragment_GiftDetails) assertEquals("铜钱x1000，体力x50", text(f.getView(), R.id.tv_goods_desc));
			if (f instanceof Fragment_GiftCorrelation) assertEquals("三国争霸节日礼包", text(row((ListView) f.getView().findViewById(R.id.lv_giftcorrelation), 0), R.id.tv_libao_name));
		}
		waitFor(() -> text(c.get(), R.id.tv_getlibao_name).length() > 0);
		// Counting the fragments that are not hidden must give one, so the restored tabs are not
		// both left showing.
		assertEquals(1, c.get().getSupportFragmentManager().getFragments().stream().filter(f -> !f.isHidden()).count()); // no tab over another
	}

	@Test
	public void giftPageGivesOneCodeAndLinksOn() {
		String me = signIn();
		GetLiBao_Activity page = open(GetLiBao_Activity.class, "mLiBaoID", "1", "is_get", "0");
		waitFor(() -> text(page, R.id.tv_getlibao_name).length() > 0);
		// The API is asked for the same user and gift after the page's own request, so the check
		// relies on the same code being returned both times.
		String code = api("newgameGiftList", "giftid=1&userid=" + me).get("gify_no").getAsString();
		assertTrue(code.startsWith("SG-NEW-"));
		assertEquals("兑换码：" + code, text(page, R.id.tv_getlibao_duihuanma));
		// Opening the page again with is_get "1" must show the same code, not hand out another.
		GetLiBao_Activity again = open(GetLiBao_Activity.class, "mLiBaoID", "1", "is_get", "1");
		waitFor(() -> text(again, R.id.tv_getlibao_name).length() > 0);
		assertEquals("兑换码：" + code, text(again, R.id.tv_getlibao_duihuanma));

		assertEquals("铜钱x1000，体力x50", text(page, R.id.tv_goods_desc));
		page.findViewById(R.id.tv_xianguan).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView related = page.findViewById(R.id.lv_giftcorrelation);
		assertEquals(1, related.getAdapter().getCount());
		assertEquals("三国争霸节日礼包", text(row(related, 0), R.id.tv_libao_name));

		assertEquals("周末礼包", text(page, R.id.l2_name));
		page.findViewById(R.id.l2Layout).performClick();
		assertEquals("4", next(page, GetLiBao_Activity.class).getStringExtra("mLiBaoID"));

		again.findViewById(R.id.tv_getlibao_duihuan).performClick();
		Intent game = next(again, GamesActivity.class);
		// The game URL is built from the local server's port; starting the game also finishes the
		// gift page.
		assertEquals("http://127.0.0.1:" + server.port() + "/play/sgzb", game.getStringExtra("games_url"));
		assertTrue(again.isFinishing());
	}

	@Test
	public void giftWithNoCodesLeftOrNoRelatedGifts() {
		exhaust("4");
		signIn();
		GetLiBao_Activity page = open(GetLiBao_Activity.class, "mLiBaoID", "4", "is_get", "0");
		waitFor(() -> text(page, R.id.tv_getlibao_name).length() > 0);
		assertEquals("暂无兑换码", text(page, R.id.tv_getlibao_duihuanma));
		page.findViewById(R.id.tv_xianguan).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// With no related gifts the empty message shows and the list is hidden.
		assertEquals(View.VISIBLE, page.findViewById(R.id.tv_giftcorrelation).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.lv_giftcorrelation).getVisibility());
	}

	@Test
	public void unknownGiftLeavesItsTabsStill() {
		signIn();
		GetLiBao_Activity page = open(GetLiBao_Activity.class, "mLiBaoID", "99", "is_get", "0");
		// An unknown id ends in an error toast; the two tab taps after it must not place any
		// fragment in fl_getlibao.
		waitFor(() -> "礼包id必须".equals(ShadowToast.getTextOfLatestToast()));
		page.findViewById(R.id.tv_xianguan).performClick();
		page.findViewById(R.id.tv_libao_xianqin).performClick();
		assertNull(page.getSupportFragmentManager().findFragmentById(R.id.fl_getlibao));
	}

	@Test
	public void giftCentreLoadMoreFailsThenLoadsAgain() throws Exception {
		moreGiftGames(8); // 11 games with gifts: two pages of 10
		signIn();
		GiftCenter_Activity centre = open(GiftCenter_Activity.class);
		ListView list = centre.findViewById(R.id.gift_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(12, list.getCount()); // header, ten games, footer
		// While offline the footer tap must end in a failure toast, and the footer must return to
		// its idle label so it can be tapped again.
		offline();
		TextView footer = (TextView) row(list, 11);
		footer.performClick();
		waitFor(() -> "请求数据失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("查看更多", footer.getText().toString());
		useServer();
		footer.performClick();
		// Back on the server the second tap loads page two: 11 games minus the 10 already shown
		// adds one row, 12 + 1 = 13.
		waitFor(() -> list.getCount() == 13);
	}

	@Test
	public void giftCentreReceivesACodeThatOpensTheGame() {
		String me = signIn();
		GiftCenter_Activity centre = open(GiftCenter_Activity.class);
		ListView list = centre.findViewById(R.id.gift_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("共3款游戏有礼包", text(centre, R.id.gift_cen_decs));
		// The footer is the last position; with only three games there is no next page, so a tap
		// only shows a toast.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());

		// Position 0 is the header, so position 2 is the second game.
		View xianxia = row(list, 2);
		assertEquals("仙侠传说", text(xianxia, R.id.gift_game_name));
		xianxia.findViewById(R.id.gift_item).performClick();
		Intent i = next(centre, Games_Gift_Ativity.class);
		assertEquals("8", i.getStringExtra("gameid"));

		Games_Gift_Ativity gifts = Robolectric.buildActivity(Games_Gift_Ativity.class, i).setup().get();
		ListView giftList = gifts.findViewById(R.id.games_gift_list);
		waitFor(() -> giftList.getAdapter() != null);
		// Claiming the first gift of game 8 opens a dialog with the code; the later API call for
		// gift 2 relies on the same code coming back for this user.
		row(giftList, 0).findViewById(R.id.game_gift_get).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog cdkey = ShadowDialog.getLatestDialog();
		String code = api("newgameGiftList", "giftid=2&userid=" + me).get("gify_no").getAsString();
		assertEquals(code, text(cdkey, R.id.cdkey));
		cdkey.findViewById(R.id.lblq_ruihuan).performClick();
		assertEquals("http://127.0.0.1:" + server.port() + "/play/xxcs", next(gifts, GamesActivity.class).getStringExtra("games_url"));
		cdkey.onBackPressed();
		assertFalse(cdkey.isShowing());
	}

	@Test
	public void giftCentreAsksASignedOutUserToSignInOnlyOnTap() {
		useServer();
		GiftCenter_Activity centre = open(GiftCenter_Activity.class);
		ListView list = centre.findViewById(R.id.gift_list);
		waitFor(() -> list.getAdapter() != null);
		View xianxia = row(list, 2);
		// No toast appears while a signed-out user only views the list; the sign-in prompt comes
		// with the tap, and no activity starts.
		assertEquals(0, ShadowToast.shownToastCount());
		xianxia.findViewById(R.id.gift_item).performClick();
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(centre).getNextStartedActivity());
	}

	@Test
	public void soldOutGiftShowsTheErrorText() {
		exhaust("4");
		// Game 2's first gift has had its codes used up, so its claim button must give an error
		// toast and no dialog.
		Games_Gift_Ativity gifts = open(Games_Gift_Ativity.class, "userid", signIn(), "gameid", "2", "gamename", "星际射手");
		ListView giftList = gifts.findViewById(R.id.games_gift_list);
		waitFor(() -> giftList.getAdapter() != null);
		assertEquals("星际射手游戏礼包", text(gifts, R.id.title));
		row(giftList, 0).findViewById(R.id.game_gift_get).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("礼包卡号已经领取完毕！", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
