/*
 * Covers the activity centre and winner list, the home bulletin and its close-for-a-day choice,
 * the bulletin history, the monthly sign-in dialog and the invitation reward dialog, using
 * GiftsTest's helpers to open screens, read rows, drag lists and check started intents. Tests that
 * change the server's data do so under its api lock and restore it in finally blocks, so later
 * tests see the original lists. Others switch the app offline to check the failure toast, then
 * back to the server to check that a pull loads the data.
 */
package com.garralio;

import static com.garralio.GiftsTest.drag;
import static com.garralio.GiftsTest.next;
import static com.garralio.GiftsTest.open;
import static com.garralio.GiftsTest.row;
import static com.garralio.GiftsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Map;

import com.garralio.activity.ActivCenter_Activity;
import com.garralio.activity.BulletinDetailActivity;
import com.garralio.activity.GamesActivity;
import com.garralio.activity.HistoryBulletin_Activity;
import com.garralio.activity.MainActivity;
import com.garralio.activity.PlayerDetailActivity;
import com.garralio.activity.WinnerList_Activity;
import com.garralio.dialog.BulletinDialog;
import com.garralio.dialog.CloseBulletinDialog;
import com.garralio.dialog.InvitationDialog;
import com.garralio.dialog.PrizeDialog;
import com.garralio.dialog.RuleDialog;
import com.garralio.dialog.SignInDialog;
import com.garralio.dialog.SignSucDialog;
import com.garralio.until.ShareUserinfo;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.onekeyshare.OnekeyShare;

public class EventsTest extends AppTestBase {

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> c) {
		// Idling first lets pending fragment transactions run. The method returns the first
		// fragment of type c, or null when none is attached.
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : a.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return (T) f;
		return null;
	}

	/**
	 * The popup most recently shown anywhere in the app.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * The list's adapter is set only once the entries have loaded, so callers can count rows right
	 * away.
	 */
	private static HistoryBulletin_Activity history() {
		HistoryBulletin_Activity h = open(HistoryBulletin_Activity.class);
		waitFor(() -> ((ListView) h.findViewById(R.id.lv_history_bulletin)).getAdapter() != null);
		return h;
	}

	private static void tap(FragmentActivity a, int listId, int position) {
		((ListView) a.findViewById(listId)).performItemClick(null, position, 0);
	}

	@Test
	public void activityCentreOpensGamesAndWinners() {
		signIn();
		ActivCenter_Activity centre = open(ActivCenter_Activity.class);
		ListView list = centre.findViewById(R.id.acitv_list);
		waitFor(() -> list.getCount() == 5); // header, three activities, footer
		// Row 3 is an activity that has not started yet, row 2 opens its game, and row 1 opens its
		// winner list.
		row(list, 3).findViewById(R.id.activ_item).performClick();
		assertEquals("即将开始！", ShadowToast.getTextOfLatestToast());
		row(list, 2).findViewById(R.id.activ_item).performClick();
		assertEquals("http://127.0.0.1:" + server.port() + "/play/rzpk", next(centre, GamesActivity.class).getStringExtra("games_url"));
		row(list, 1).findViewById(R.id.activ_item).performClick();
		// The winner screen is built from the intent the centre started, so it gets the same
		// extras.
		WinnerList_Activity winners = Robolectric.buildActivity(WinnerList_Activity.class, next(centre, WinnerList_Activity.class)).setup().get();

		// A pull of 400 first drops the list to header and footer only, then it refills to five.
		// The footer then reports that there is no more.
		drag(list, 400);
		assertEquals(2, list.getCount());
		waitFor(() -> list.getCount() == 5);
		list.getAdapter().getView(4, null, list).performClick();
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());

		// The winner list shows the first winner's name and prize, and a tap opens that player's
		// page.
		ListView l = winners.findViewById(R.id.winner_list);
		waitFor(() -> l.getAdapter() != null);
		assertEquals("消除大赛获奖名单", text(winners, R.id.winner_list_derc));
		assertEquals("小明", text(row(l, 0), R.id.winner_item_name));
		assertEquals("100金币", text(row(l, 0), R.id.winner_item_jiangping));
		l.performItemClick(null, 0, 0);
		assertEquals("10001", next(winners, PlayerDetailActivity.class).getStringExtra("id"));
	}

	/** A winner with no head image, bound to a row that showed another winner's, shows none. */
	@Test
	public void recycledWinnerRowDropsThePreviousHeadImage() throws Exception {
		// Appends two winners to activity 2 under the server's lock: 10001, whose image URL is
		// known, then a new phone account without a head image.
		Object api = field(server, server.getClass(), "api");
		JsonArray winners = ((Map<String, JsonObject>) field(api, api.getClass(), "activities")).get("2").getAsJsonArray("winners");
		JsonObject plain = new JsonObject(), known = new JsonObject();
		plain.addProperty("userid", signIn()); // a phone account has no head image
		known.addProperty("userid", "10001");
		synchronized (api) {
			winners.add(known);
			winners.add(plain);
		}
		try {
			WinnerList_Activity w = open(WinnerList_Activity.class, "activ_id", "2");
			ListView l = w.findViewById(R.id.winner_list);
			waitFor(() -> l.getChildCount() == 2);
			// Row 0 loads 10001's image.
			SimpleDraweeView head = l.getChildAt(0).findViewById(R.id.winner_item_icon);
			assertTrue(String.valueOf(head.getController()).contains("/img/u10001.png")); // the image this row loads
			// Rebinding that same row view to position 1 must replace the controller, so the
			// earlier image is no longer loaded.
			l.getAdapter().getView(1, l.getChildAt(0), l);
			assertFalse(String.valueOf(head.getController()).contains("/img/u10001.png"));
		} finally {
			// The finally block restores the shared list even when an assertion fails.
			synchronized (api) {
				winners.remove(plain);
				winners.remove(known);
			}
		}
	}

	@Test
	public void activityCentreFailsThenAPullLoadsIt() {
		signIn();
		// The first load fails while offline. Once the server is back, only a pull is needed to
		// load the list.
		offline();
		ActivCenter_Activity centre = open(ActivCenter_Activity.class);
		waitFor(() -> "请求数据失败".equals(ShadowToast.getTextOfLatestToast()));
		useServer();
		ListView list = centre.findViewById(R.id.acitv_list);
		drag(list, 400);
		waitFor(() -> list.getCount() == 5); // header, three activities, footer
	}

	@Test
	public void homeBulletinListsValidEntriesAndClosingKeepsItAwayADay() {
		signIn();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The bulletin dialog appears on its own after the main screen opens; four entries are
		// listed.
		waitFor(() -> fragment(home, BulletinDialog.class) != null);
		BulletinDialog bulletin = fragment(home, BulletinDialog.class);
		assertEquals(4, ((ListView) bulletin.getDialog().findViewById(R.id.lv_bulletin)).getCount());
		// Closing asks first. Choosing not to show the bulletin again dismisses it and stores the
		// current time as system_time.
		bulletin.getDialog().findViewById(R.id.iv_bulletin_close).performClick();
		CloseBulletinDialog ask = fragment(home, CloseBulletinDialog.class);
		ask.getDialog().findViewById(R.id.iv_no_bulletin_close).performClick();
		assertNull(fragment(home, BulletinDialog.class));
		assertTrue(System.currentTimeMillis() - ShareUserinfo.getLong(context(), "system_time") < 60000);

		// A new main screen waits 1.5 s of wall time and must still show no bulletin on the same
		// day.
		MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
		long until = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > until);
		assertNull(fragment(later, BulletinDialog.class));
		// Moving the stored time back 25 hours, more than a day, brings the bulletin back.
		ShareUserinfo.putLong(context(), "system_time", System.currentTimeMillis() - 25 * 3600 * 1000L);
		MainActivity nextDay = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> fragment(nextDay, BulletinDialog.class) != null);
	}

	@Test
	public void historyListsAllEntriesAndEachOpensItsPage() {
		signIn();
		HistoryBulletin_Activity h = history();
		// Entry 0 opens the sign-in dialog and entry 1 opens the invitation dialog once its data
		// arrives. Entry 3 is an open event and entry 4 an ended one.
		assertEquals(5, ((ListView) h.findViewById(R.id.lv_history_bulletin)).getCount());
		tap(h, R.id.lv_history_bulletin, 0);
		assertTrue(fragment(h, SignInDialog.class) != null);
		tap(h, R.id.lv_history_bulletin, 1);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof InvitationDialog);

		tap(h, R.id.lv_history_bulletin, 3);
		BulletinDetailActivity open = Robolectric.buildActivity(BulletinDetailActivity.class, next(h, BulletinDetailActivity.class)).setup().get();
		// The open event's join button starts its game.
		open.findViewById(R.id.bt_bulletindialog_canjia).performClick();
		assertEquals("http://127.0.0.1:" + server.port() + "/play/rzpk", next(open, GamesActivity.class).getStringExtra("games_url"));
		tap(h, R.id.lv_history_bulletin, 4);
		BulletinDetailActivity ended = Robolectric.buildActivity(BulletinDetailActivity.class, next(h, BulletinDetailActivity.class)).setup().get();
		// The ended event's button says so and starts nothing.
		assertEquals("活动已结束", text(ended, R.id.bt_bulletindialog_canjia));
		ended.findViewById(R.id.bt_bulletindialog_canjia).performClick();
		assertNull(shadowOf(ended).getNextStartedActivity());
	}

	@Test
	public void signInShowsTheMonthAndSignsOncePerDay() {
		signIn();
		HistoryBulletin_Activity h = history();
		tap(h, R.id.lv_history_bulletin, 0);
		SignInDialog sign = fragment(h, SignInDialog.class);
		View v = sign.getView();
		// A fresh account shows the sign-in label and 0 days. The day 1 cell holds its number as a
		// TextView, while day 7 holds another view whose tap shows the box in the popup. Tapping
		// day 1 shows its reward count.
		waitFor(() -> text(v, R.id.tv_signin).equals("今天签到"));
		assertEquals("0", text(v, R.id.tv_signin_day));
		FrameLayout day1 = v.findViewById(R.id.fl_day1), day7 = v.findViewById(R.id.fl_day7);
		assertEquals("1", ((TextView) day1.getChildAt(0)).getText().toString());
		assertFalse(day7.getChildAt(0) instanceof TextView);
		day7.performClick();
		assertEquals(View.VISIBLE, popup().getContentView().findViewById(R.id.ll_box).getVisibility());
		day1.performClick();
		assertEquals(" × 5", text(popup().getContentView(), R.id.tv_tv_pop_num));

		// Signing in switches the button to close, shows SignSucDialog with the reward, and counts
		// 1 day. Day 1 gets the signed background and loses its click listener.
		v.findViewById(R.id.tv_signin).performClick();
		waitFor(() -> text(v, R.id.tv_signin).equals("关闭"));
		Dialog won = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SignSucDialog).findFirst().get();
		assertEquals("获取微币 x 5", text(won, R.id.desc));
		assertEquals("1", text(v, R.id.tv_signin_day));
		assertEquals(R.drawable.sgin_day_bg, shadowOf(day1.getChildAt(0).getBackground()).getCreatedFromResId());
		assertFalse(day1.hasOnClickListeners());
		// Once signed in, the button closes the dialog.
		v.findViewById(R.id.tv_signin).performClick();
		assertNull(fragment(h, SignInDialog.class));

		// Opening the dialog again the same day shows the close label at once.
		tap(h, R.id.lv_history_bulletin, 0);
		View again = fragment(h, SignInDialog.class).getView();
		waitFor(() -> text(again, R.id.tv_signin).equals("关闭"));
	}

	@Test
	public void signInDialogOutlivesAnEarlyCloseAndARotation() {
		signIn();
		ActivityController<HistoryBulletin_Activity> c = Robolectric.buildActivity(HistoryBulletin_Activity.class).setup();
		waitFor(() -> ((ListView) c.get().findViewById(R.id.lv_history_bulletin)).getAdapter() != null);
		FragmentManager fm = c.get().getSupportFragmentManager();
		tap(c.get(), R.id.lv_history_bulletin, 0);
		fm.executePendingTransactions(); // shown and closed with the main looper held: the answer comes after
		View closed = fm.getFragments().get(0).getView();
		// The close button is pressed before the status answer arrives. The answer must still
		// reach the detached view without failing.
		closed.findViewById(R.id.iv_signin_gg).performClick();
		fm.executePendingTransactions();
		waitFor(() -> text(closed, R.id.tv_signin).equals("今天签到"));

		// Reopening and then recreating the activity restores the dialog fragment, which loads its
		// status again.
		tap(c.get(), R.id.lv_history_bulletin, 0);
		c.recreate();
		View v = fragment(c.get(), SignInDialog.class).getView();
		waitFor(() -> text(v, R.id.tv_signin).equals("今天签到"));
		v.findViewById(R.id.tv_signin).performClick();
		ShadowDialog.getLatestDialog().cancel(); // back on "加载中...", then close before the sign-in's answer
		v.findViewById(R.id.iv_signin_gg).performClick();
		c.get().getSupportFragmentManager().executePendingTransactions();
		// The sign-in answer arrives after the dialog has closed and must still show
		// SignSucDialog.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof SignSucDialog);
	}

	@Test
	public void invitationRewardIsDrawnOnceAndTheListReloads() {
		// friend is created first, then me, who invited friend. The dialog reports 1 invitee and 0
		// gold claimed.
		String friend = signIn(), me = signIn();
		api("addInvitation", "userid=" + me + "&invitee=" + friend);
		HistoryBulletin_Activity h = history();
		tap(h, R.id.lv_history_bulletin, 1);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof InvitationDialog);
		Dialog inv = ShadowDialog.getLatestDialog();
		assertEquals("已邀请1位好友，累计领取0金币", text(inv, R.id.num));
		ListView list = inv.findViewById(R.id.list);
		View r = row(list, 0);
		// The first reward's icon shows. Tapping its badge shows a popup with the amount and the
		// condition.
		assertEquals(View.VISIBLE, r.findViewById(R.id.ll_icon1).getVisibility());
		r.findViewById(R.id.iv_byxz).performClick();
		assertEquals("×30", text(popup().getContentView(), R.id.gold));
		assertEquals("好友连续登录3天", text(popup().getContentView(), R.id.desc));

		// Tapping the other reward claims 10 gold. The total, a toast and PrizeDialog all reflect
		// it, and its button shares a link carrying me's id.
		r.findViewById(R.id.iv_qtxz).performClick();
		waitFor(() -> text(inv, R.id.num).endsWith("累计领取10金币"));
		assertTrue(ShadowToast.showedToast("领奖成功"));
		Dialog prize = ShadowDialog.getLatestDialog();
		assertTrue(prize instanceof PrizeDialog && prize.isShowing());
		assertEquals("10金币", text(prize, R.id.desc));
		prize.findViewById(R.id.getPrize).performClick();
		assertTrue(OnekeyShare.lastShown.params.get("url").toString().endsWith("userid=" + me));
		prize.findViewById(R.id.close).performClick();
		assertFalse(prize.isShowing());
		// A fresh bind of row 0 has no listener on the claimed reward, but the old view r keeps
		// its listener, so tapping it asks the server and gets the already-claimed toast.
		assertFalse(row(list, 0).findViewById(R.id.iv_qtxz).hasOnClickListeners());
		r.findViewById(R.id.iv_qtxz).performClick(); // a second tap on the row as it was
		waitFor(() -> ShadowToast.showedToast("奖励已经领取过了"));

		// The rule button opens RuleDialog and the close button hides the invitation dialog.
		inv.findViewById(R.id.rule).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof RuleDialog);
		inv.findViewById(R.id.close).performClick();
		assertFalse(inv.isShowing());
	}

	@Test
	public void invitationShareToQQReachesTheDialogsListeners() {
		String me = signIn();
		tap(history(), R.id.lv_history_bulletin, 1);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof InvitationDialog);
		// The share button opens a platform list with QQ at index 1.
		ShadowDialog.getLatestDialog().findViewById(R.id.invitation).performClick();
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(list.isShowing());
		assertEquals("QQ", list.getListView().getAdapter().getItem(1));
		// Events are cleared so the assertion counts only this click, which must log
		// invitation_share twice and share to QQ with the fixed title and a download link for me.
		MobclickAgent.events.clear();
		shadowOf(list).clickOnItem(1);
		assertEquals(Arrays.asList("invitation_share", "invitation_share"), MobclickAgent.events);
		assertEquals("QQ", OnekeyShare.lastShown.platform);
		assertEquals("数千小游戏只需7M！手机秒变游戏王！腾讯手机管家强烈推荐！", OnekeyShare.lastShown.params.get("title"));
		assertTrue(OnekeyShare.lastShown.params.get("url").toString().endsWith("download&userid=" + me));
	}
}
