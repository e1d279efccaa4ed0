package com.garralio.view.deletelistview;

/** Fills the menu of one row; called once for each row view the list builds. */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
