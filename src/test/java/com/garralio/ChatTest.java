/*
 * Drives the chat features through Robolectric: the messages tab's conversation list with
 * swipe-to-delete, the friends list and its letter sidebar, the chat screen, socket reconnection,
 * player search, the paged friends screen, the player page and the news screen. Peer opens a
 * WebSocket as another user to the chat address that the host API call returns, so messages from
 * other users reach the app's MainActivity socket through the same server. Tests create the other
 * accounts with user() before calling signIn() for the account whose screens they open. The
 * helpers open activities, check the next started intent, and poll views until asynchronous
 * answers have been applied.
 */
package com.garralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garralio.activity.ChatSearch_Activity;
import com.garralio.activity.Chat_Activity;
import com.garralio.activity.GamesActivity;
import com.garralio.activity.MainActivity;
import com.garralio.activity.My_FriendActivity;
import com.garralio.activity.PlayerDetailActivity;
import com.garralio.activity.Show_News_Activity;
import com.garralio.data.news_Data;
import com.garralio.tools.Util;
import com.garralio.tools.news_Adapter;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatTest extends AppTestBase {

	/** Another user's chat socket, as the stand-in sees it. */
	static class Peer extends WebSocketClient {
		/**
		 * Binary frames received, in arrival order. The list is copy-on-write because the client's
		 * reader thread adds to it while the test thread polls its size.
		 */
		final List<String> got = new CopyOnWriteArrayList<>();

		/**
		 * Connects as the given user id and blocks until the handshake ends, so say() can send
		 * straight away.
		 */
		Peer(String id) throws Exception {
			super(new URI("ws://" + api("host", "").get("chat_url").getAsString() + "/websocket?client=androidapp&userid=" + id), new Draft_17());
			connectBlocking();
		}

		/**
		 * Takes the frame count before sending and waits until it grows past that count. If got
		 * held 1 frame, say() returns once a 2nd frame has arrived, so a frame that came earlier
		 * is never taken as the answer.
		 */
		void say(String to, String text) {
			int n = got.size();
			send(Util.getJson(text, to));
			waitFor(() -> got.size() > n);
		}

		/**
		 * Only binary frames are recorded, decoded with Util.getString; text frames go to the
		 * empty onMessage(String).
		 */
		public void onMessage(ByteBuffer b) {
			got.add(Util.getString(b));
		}

		/**
		 * These callbacks are required by WebSocketClient and do nothing here.
		 */
		public void onOpen(ServerHandshake h) {}
		public void onMessage(String s) {}
		public void onClose(int c, String r, boolean remote) {}
		public void onError(Exception e) {}
	}

	/** Moves the stand-in's last stored message back in time. */
	static void ageLastMessage(long secs) throws Exception {
		// Takes the server's api object and its msgs list and subtracts secs from the last
		// message's time field. The work is done under the api object's lock so the list does not
		// change meanwhile; an empty list would throw IndexOutOfBoundsException.
		Object api = field(server, server.getClass(), "api");
		synchronized (api) {
			List<?> msgs = (List<?>) field(api, api.getClass(), "msgs");
			Object m = msgs.get(msgs.size() - 1);
			Field t = m.getClass().getDeclaredField("time");
			t.setAccessible(true);
			t.setLong(m, t.getLong(m) - secs);
		}
	}

	/**
	 * The nickname gets the id appended, which keeps it unique across accounts;
	 * searchFindsPlayerOrSaysNoFriend searches for exactly that string.
	 */
	static String user(String nickname) {
		String id = signIn();
		api("updateNickname", "userid=" + id + "&nickname=" + nickname + id);
		return id;
	}

	/**
	 * Waits for the static chat socket to exist and be open, because messages only reach the app
	 * once it is connected.
	 */
	static MainActivity main() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> MainActivity.ws != null && MainActivity.ws.isOpen());
		return main;
	}

	/**
	 * setup() runs the activity through create, start and resume with the given intent.
	 */
	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The screen that a started, which must be a c. */
	static Intent next(Activity a, Class<?> c) {
		// Throws NullPointerException if nothing was started; otherwise it asserts the target
		// class and returns the intent so callers can check its extras.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The view once the fragment holding it is shown. */
	static <T extends View> T view(Activity a, int id) {
		// Polls because the view belongs to a fragment that is added after a tab click, not
		// straight away.
		waitFor(() -> a.findViewById(id) != null);
		return a.findViewById(id);
	}

	static String text(Activity a, int id) {
		// Searches from the decor view so views inside any fragment of the window are found.
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void messagesTabListsConversationsDeletesAndOpensChat() throws Exception {
		// b and c are created before a. c sends one message and b sends two, so a has two
		// conversations, and b's is the newer with 2 unread.
		String b = user("乙"), c = user("丙"), a = signIn();
		Peer other = new Peer(c);
		other.say(a, "你好");
		Peer peer = new Peer(b);
		peer.say(a, "在吗");
		peer.say(a, "回个话");
		MainActivity main = main();
		// The messages list holds a fixed first row plus one row per conversation: 3 here.
		main.findViewById(R.id.xinxi).performClick();
		ListView list = view(main, R.id.lv_swipemenu_listview);
		waitFor(() -> list.getChildCount() == 3);
		assertEquals("官方客服", text(list.getChildAt(0), R.id.news_item_name));
		// Row 1 is b's conversation, the most recent one, showing its last message and the unread
		// count.
		View row = list.getChildAt(1);
		assertEquals("回个话", text(row, R.id.news_item_message));
		assertEquals("2", text(row, R.id.tv_point));
		((ViewGroup) row).getChildAt(0).performClick();
		// The row's first child is its content, not the swipe menu, and clicking it opens the chat
		// with b.
		assertEquals(b, next(main, Chat_Activity.class).getStringExtra("from_id"));

		// The fixed first row refuses deletion and only shows a toast.
		swipeAndDelete(list, 0);
		assertEquals("客服信息不能删除哦~", ShadowToast.getTextOfLatestToast());
		swipeAndDelete(list, 1);
		waitFor(() -> list.getCount() == 2);
		assertEquals("消息已删除", ShadowToast.getTextOfLatestToast());
		// a reload answered before the delete is shown before the delete's answer comes
		main.sendBroadcast(new Intent("com.garralio.chat_faihui"));
		shadowOf(Looper.getMainLooper()).idle();
		waitForAnswer();
		swipeAndDelete(list, 1);
		waitFor(() -> list.getCount() == 1);
		// The server's own list for a also has one entry left.
		assertEquals(1, api("talkMessageList", "userid=" + a).getAsJsonArray("messageList").size());
		// The peers are closed so their sockets do not outlive the test.
		peer.close();
		other.close();
	}

	@Test
	public void friendsSortedByPinyinSideBarJumpsAndInviteShares() {
		// The seven names cover Chinese names under A and Z, a Latin name, and names starting with
		// digits. The list count of 9 is a header row, seven friends and a footer row that states
		// the total.
		String[] ids = {user("张三"), user("Bob"), user("9号"), user("周五"), user("阿明"), user("8号"), user("7号")};
		String a = signIn();
		for (String f : ids) api("addFriend", "userid=" + a + "&friendid=" + f);
		MainActivity main = main();
		main.findViewById(R.id.xinxi).performClick();
		view(main, R.id.hy).performClick();
		ListView list = view(main, R.id.list);
		waitFor(() -> list.getCount() == 9);
		StringBuilder letters = new StringBuilder();
		// Records each friend row's section letter, or "-" when hidden. "ABZ-#--" means A, then B
		// (the Latin name, also checked at row 2), then Z shown on its first row only, then #
		// shown once for the three digit names.
		for (int i = 1; i <= 7; i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView letter = (TextView) ((ViewGroup) row).getChildAt(0);
			letters.append(letter.getVisibility() == View.VISIBLE ? letter.getText() : "-");
			if (i == 2) assertTrue(text(row, R.id.frinend_name).startsWith("Bob"));
		}
		assertEquals("ABZ-#--", letters.toString());
		assertEquals("共有7位好友", ((TextView) list.getAdapter().getView(8, null, list)).getText().toString());

		// Clearing lastShown ensures the assertion sees only the share that this click starts.
		OnekeyShare.lastShown = null;
		list.getChildAt(0).findViewById(R.id.addNew).performClick();
		assertTrue(((String) OnekeyShare.lastShown.params.get("url")).endsWith("index.php?r=APPApi/download&friend=1&userid=" + a));

		View bar = main.findViewById(R.id.sidebar);
		long t = SystemClock.uptimeMillis();
		// Presses a point 25.5/27 of the way down the sidebar, which the assertions show selects
		// Z. The letter dialog shows Z and the list jumps so its first visible row is the first Z
		// friend.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 25.5f / 27, 0));
		waitFor(() -> true);
		assertEquals("Z", text(main, R.id.dialog));
		assertTrue(text(list.getChildAt(0), R.id.frinend_name).startsWith("张三"));
		// Lifting the finger hides the letter dialog again.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, bar.getHeight() * 25.5f / 27, 0));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.dialog).getVisibility());
	}

	@Test
	public void chatSendsOverTheSocketAndReloadsWithTimeRows() throws Exception {
		// b is created before a, and MainActivity runs beside the chat screen so the app's socket
		// is open for sending.
		String b = user("丙"), a = signIn();
		MainActivity main = main();
		Chat_Activity chat = open(Chat_Activity.class, new Intent().putExtra("type", 1).putExtra("to_userid", b).putExtra("nickname", "丙"));
		ListView list = chat.findViewById(R.id.lv_chat_listview);
		Peer peer = new Peer(b);
		peer.say(a, "早上好");
		// The incoming message must appear in the open chat and also light the messages dot on the
		// main screen.
		waitFor(() -> list.getCount() == 1 && main.findViewById(R.id.iv_xinxi_point).getVisibility() == View.VISIBLE);
		// Ages the received message by 301 seconds so that a time row appears before the reply:
		// three rows are expected, the other user's message, the time, then the user's own
		// message.
		ageLastMessage(301);
		((EditText) chat.findViewById(R.id.et_chat)).setText("你好");
		chat.findViewById(R.id.bt_chat_send).performClick();
		waitFor(() -> list.getCount() == 3);
		assertEquals("早上好", text(list.getAdapter().getView(0, null, list), R.id.tv_chatlist_other_msg));
		// Time rows end with a space and HH:MM.
		assertTrue(text(list.getAdapter().getView(1, null, list), R.id.tv_chatlist_time).matches(".* \\d\\d:\\d\\d"));
		assertEquals("你好", text(list.getAdapter().getView(2, null, list), R.id.tv_chatlist_me_msg));
		// The first frame peer got answered its own say(); the second carries the app's message.
		waitFor(() -> peer.got.size() == 2);
		assertTrue(peer.got.get(1).contains("你好"));
		peer.close();
	}

	@Test
	public void chatRefusesEmptyEmojiLinksAndSendingWithoutSocket() {
		signIn();
		Chat_Activity chat = open(Chat_Activity.class, new Intent().putExtra("type", 1).putExtra("to_userid", "10001"));
		EditText et = chat.findViewById(R.id.et_chat);
		// Each case pairs an input with the toast it must cause: empty text, a surrogate-pair
		// emoji, a web address from a non-support user, and a valid message. The text must stay in
		// the box after each refusal.
		String[][] cases = {{"", "不能发空消息"}, {"好\uD83D\uDE00", "暂不支持表情哦"}, {"来 www.game.com 玩", "非客服无法发送网址"},
				{"你好", "发送失败"}}; // no main screen here, so no chat socket
		for (String[] c : cases) {
			et.setText(c[0]);
			chat.findViewById(R.id.bt_chat_send).performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			assertEquals(c[0], et.getText().toString());
		}
	}

	@Test
	public void socketReconnectsWhenDropped() throws Exception {
		signIn();
		MainActivity main = main();
		// Closing the open socket must lead the app to open a new one without any user action.
		WebSocket first = MainActivity.ws;
		first.close();
		waitFor(() -> MainActivity.ws != first && MainActivity.ws != null && MainActivity.ws.isOpen());
		// signed out (Fragment_geren) and in again: the heartbeat must still reconnect
		MainActivity.resetChat();
		// After the reset, the login broadcast alone must bring the socket back.
		main.sendBroadcast(new Intent("com.garralio.login_suc"));
		waitFor(() -> MainActivity.ws != null && MainActivity.ws.isOpen());
		WebSocket second = MainActivity.ws;
		second.close();
		waitFor(() -> MainActivity.ws != second && MainActivity.ws != null && MainActivity.ws.isOpen());
		// a connection that the chat server never answers is closed when the app connects again
		try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			// Points the stored chat address at a local socket that accepts connections but never
			// answers the handshake. Port 0 takes any free port, with a backlog of 5.
			context().getSharedPreferences("server_api", Context.MODE_PRIVATE).edit().putString("chatUrl", "127.0.0.1:" + silent.getLocalPort()).commit();
			main.sendBroadcast(new Intent("com.garralio.login_suc"));
			shadowOf(Looper.getMainLooper()).idle();
			// Blocks until the app's connection attempt arrives.
			Socket pending = silent.accept();
			// A second login broadcast starts a new connection, which must close the pending one.
			// The read loop ends only at end of stream, and otherwise throws
			// SocketTimeoutException after 10 s and fails the test.
			main.sendBroadcast(new Intent("com.garralio.login_suc"));
			shadowOf(Looper.getMainLooper()).idle();
			pending.setSoTimeout(10000);
			while (pending.getInputStream().read() != -1) {
			}
		}
	}

	@Test
	public void searchFindsPlayerOrSaysNoFriend() throws Exception {
		// The typed search text equals this user's unique nickname, so exactly this player is
		// found.
		String b = user("寻");
		signIn();
		ChatSearch_Activity search = open(ChatSearch_Activity.class, new Intent());
		EditText et = search.findViewById(R.id.et_chat_search);
		ListView list = search.findViewById(R.id.lv_chat);
		et.setText("寻" + b);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals(b, next(search, Chat_Activity.class).getStringExtra("to_userid"));
		// A search that matches nobody shows the no-friend panel and hides the list.
		et.setText("查无此人");
		waitFor(() -> search.findViewById(R.id.ll_chat_nofriend).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
		// typed on before the answer to "寻..." came: that answer must not show once it does
		Object api = field(server, server.getClass(), "api");
		synchronized (api) {
			et.setText("寻" + b);
			shadowOf(Looper.getMainLooper()).idle();
		}
		waitForAnswer();
		et.setText("查无此人");
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void myFriendsPageByFifteenAndOpenPlayerPage() {
		// 16 friends exceed the first page of 15. The first load gives 17 items: a header, 15
		// friends and a footer.
		String[] ids = new String[16];
		for (int i = 0; i < 16; i++) ids[i] = signIn();
		String a = signIn();
		for (String f : ids) api("addFriend", "userid=" + a + "&friendid=" + f);
		My_FriendActivity friends = open(My_FriendActivity.class, new Intent());
		ListView list = friends.findViewById(R.id.friend_list);
		waitFor(() -> list.getCount() == 17);
		View footer = list.getAdapter().getView(16, null, list);
		// The footer click loads the 16th friend, giving 18 items, and the footer collapses to
		// height 0. Position 16 is then the last friend, ids[15].
		footer.performClick();
		waitFor(() -> list.getCount() == 18);
		assertEquals(0, footer.getLayoutParams().height);
		list.performItemClick(null, 16, 0);
		assertEquals(ids[15], next(friends, PlayerDetailActivity.class).getStringExtra("id"));
		// A pull of 500 reloads the first page only, giving 17 items again, and the footer can
		// load the rest once more.
		GiftsTest.drag(list, 500);
		waitFor(() -> list.getCount() == 17);
		footer.performClick();
		waitFor(() -> list.getCount() == 18);
	}

	@Test
	public void playerPageAddsFriendDuangsOnceADayAndOpensGame() {
		// p has played game 2, so that game's name and play link appear on p's page.
		String p = signIn();
		api("playedGame", "userid=" + p + "&gameid=2");
		String a = signIn();
		PlayerDetailActivity page = open(PlayerDetailActivity.class, new Intent().putExtra("id", p));
		TextView duangs = page.findViewById(R.id.duang);
		waitFor(() -> text(page, R.id.nickname).length() > 0);
		// Adding the friend shows a toast, and the server then reports is_friend as 1 for a and p.
		page.findViewById(R.id.add).performClick();
		waitFor(() -> "添加好友成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", api("userSpecifics", "userid=" + a + "&friendid=" + p).get("is_friend").getAsString());
		// The first Duang raises the count to 1 and reports 4 left today. A second Duang to the
		// same player on the same day is refused.
		page.findViewById(R.id.send).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.duang).performClick();
		waitFor(() -> "1".equals(duangs.getText().toString()));
		assertEquals("成功发送，今天还可以Duang4次~", ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.send).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.duang).performClick();
		waitFor(() -> "您今天已Duang过该玩家".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("星际射手", text(page, R.id.g1_name));
		page.findViewById(R.id.g1_btn).performClick();
		assertTrue(next(page, GamesActivity.class).getStringExtra("games_url").endsWith("/play/xjss"));
	}

	@Test
	public void newsShowsSenderAndOpensTheirPage() {
		Show_News_Activity news = open(Show_News_Activity.class, new Intent().putExtra("news_name", "小明")
				.putExtra("news_msg", "一起玩").putExtra("avatar", "").putExtra("userid", "10001"));
		assertEquals("小明", text(news, R.id.news_names));
		assertEquals("一起玩", text(news, R.id.new_msg));
		news.findViewById(R.id.avatar).performClick();
		assertEquals("10001", next(news, PlayerDetailActivity.class).getStringExtra("id"));
	}

	/** A long press on a message row opens the mark dialog and nothing else. */
	@Test
	public void longPressOnAMessageMarksItWithoutOpeningIt() {
		Show_News_Activity a = open(Show_News_Activity.class, new Intent().putExtra("avatar", ""));
		// A single news item marked unread, with a sender id, is bound through news_Adapter
		// directly.
		news_Data d = new news_Data("小明", "一起玩", "12:00");
		d.setId("1");
		d.setMy_icon("");
		d.setRead_state("0");
		d.setFrom_id("10001");
		d.setM_cat("1");
		d.setNews_type("1");
		// The row becomes the whole content view so it is attached to a window and receives real
		// touch handling.
		View row = new news_Adapter(a, new ArrayList<>(List.of(d)), 100).getView(0, null, new ListView(a));
		a.setContentView(row);
		View left = row.findViewById(R.id.news_item_left);
		long t = SystemClock.uptimeMillis();
		// The press is held for one second of looper time, past the platform's long-press delay,
		// before the finger lifts.
		left.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		left.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The release must not also count as a tap that opens the item.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** Swipes the row left as a finger does and taps the delete button it uncovers. */
	static void swipeAndDelete(ListView list, int row) {
		View r = list.getChildAt(row);
		// Starts 10 px from the list's right edge at the row's vertical middle. It moves left 60
		// px per step for five steps, then lifts 300 px left of the start, like a finger flinging
		// the row open.
		float y = r.getTop() + r.getHeight() / 2f, x = list.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x - 60 * i, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 6, MotionEvent.ACTION_UP, x - 300, y, 0));
		// The menu is the row's second child. The row must be scrolled by exactly the menu's
		// non-zero width, so the menu is fully shown, before its first button is clicked.
		ViewGroup menu = (ViewGroup) ((ViewGroup) r).getChildAt(1);
		assertTrue(r.getScrollX() == menu.getWidth() && menu.getWidth() > 0);
		menu.getChildAt(0).performClick();
	}
}
