/*
 * Callback taking an int view value when a view change is reported.
 */
package com.garralio.until;

public interface OnViewChangeListener {
	void OnViewChange(int view);
}
