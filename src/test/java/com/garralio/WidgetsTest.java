package com.garralio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garralio.activity.My_FriendActivity;
import com.garralio.activity.PlayerDetailActivity;
import com.garralio.entity.SortModel;
import com.garralio.tools.CharacterParser;
import com.garralio.tools.PinyinComparator;
import com.garralio.view.ADViewPager;
import com.garralio.view.SideBar;
import com.garralio.view.deletelistview.SwipeMenuItem;
import com.garralio.view.deletelistview.SwipeMenuListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The list, index and banner widgets and the name sorting that the screens rest on. */
public class WidgetsTest extends AppTestBase {
	private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<Object> got = new ArrayList<>();

	private static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void show(View v) {
		act.setContentView(v);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void xListViewClickAtPositionOpensItemBefore() {
		String first = signIn(), second = signIn(), me = signIn();
		api("addFriend", "userid=" + me + "&friendid=" + first);
		api("addFriend", "userid=" + me + "&friendid=" + second);
		My_FriendActivity screen = Robolectric.buildActivity(My_FriendActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.friend_list);
		waitFor(() -> list.getCount() == 4);
		list.performItemClick(list.getChildAt(2), 2, 0);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(PlayerDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(second, next.getStringExtra("id"));
	}

	@Test
	public void sideBarTouchGivesLetterOfItsSlot() {
		SideBar bar = new SideBar(act, null);
		TextView shown = new TextView(act);
		bar.setTextView(shown);
		bar.setOnTouchingLetterChangedListener(got::add);
		bar.layout(0, 0, 30, 270);
		touch(bar, MotionEvent.ACTION_DOWN, 10, 5);
		touch(bar, MotionEvent.ACTION_MOVE, 10, 135);
		touch(bar, MotionEvent.ACTION_MOVE, 10, 269);
		assertEquals(Arrays.asList("A", "N", "#"), got);
		assertEquals("#", shown.getText().toString());
		touch(bar, MotionEvent.ACTION_UP, 10, 269);
		assertEquals(View.INVISIBLE, shown.getVisibility());
	}

	@Test
	public void swipedRowDeleteReportsItsPosition() {
		SwipeMenuListView list = new SwipeMenuListView(act, null);
		list.setMenuCreator(menu -> {
			SwipeMenuItem delete = new SwipeMenuItem(act);
			delete.setBackground(new ColorDrawable(0xffff0000));
			delete.setWidth(90);
			menu.addMenuItem(delete);
		});
		list.setOnMenuItemClickListener((position, menu, index) -> got.add(position + "/" + index) && false);
		list.setAdapter(new ArrayAdapter<>(act, android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
		show(list);
		ViewGroup row = (ViewGroup) list.getChildAt(1);
		float y = row.getTop() + row.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, 250, y);
		touch(list, MotionEvent.ACTION_MOVE, 100, y);
		touch(list, MotionEvent.ACTION_UP, 100, y);
		assertEquals(90, row.getScrollX());
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
		assertEquals(Arrays.asList("1/0"), got);
		assertEquals(0, row.getScrollX());
	}

	@Test
	public void namesSortByPinyinWithOthersLast() {
		CharacterParser parser = CharacterParser.getInstance();
		assertEquals("xiaoAzhan", parser.getSelling("小A站"));
		assertEquals("lvbob2", parser.getSelling("绿bob2"));
		List<SortModel> friends = new ArrayList<>();
		for (String letter : new String[] { "#", "Z", "A" }) {
			SortModel m = new SortModel();
			m.setSortLetters(letter);
			friends.add(m);
		}
		friends.sort(new PinyinComparator());
		assertEquals("A Z #", friends.get(0).getSortLetters() + " " + friends.get(1).getSortLetters() + " "
				+ friends.get(2).getSortLetters());
	}

	@Test
	public void bannerClickReportsRealIndexAsItRotates() {
		ADViewPager pager = new ADViewPager(act, null);
		List<ImageView> pages = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			pages.add(new ImageView(act));
		}
		show(pager);
		pager.setAdapter(pages, 1000L, (p, index) -> got.add(index), true);
		for (int second = 1; second <= 3; second++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			pages.get(pager.getCurrentItem()).performClick();
		}
		assertEquals(Arrays.asList(1, 2, 0), got);
	}
}
