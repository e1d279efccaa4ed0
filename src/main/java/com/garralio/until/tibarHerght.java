package com.garralio.until;

import android.app.Activity;
import android.content.res.Resources;
import android.view.WindowManager;

public class tibarHerght {

	public static void setTranslucentStatus(Activity activity, boolean on) {
		if (on) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/** The status bar's height in pixels on this device, the top padding that clears a translucent bar. */
	public static int getStatusBarHeight(Activity activity) {
		Resources res = activity.getResources();
		return res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
	}
}
