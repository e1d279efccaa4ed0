package com.garralio.view.deletelistview;

import java.util.ArrayList;
import java.util.List;

/** The buttons shown right of a swiped row, in order: the index reported on a click is the order here. */
public class SwipeMenu {

	final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
