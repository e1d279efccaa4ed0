// Stand-in for Tencent XG push: keeps the account and tags given; no push server is asked.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class XGPushManager {

	/** The account last bound ("*" unbinds). */
	public static String account;
	public static final Set<String> tags = new HashSet<String>();

	/** Registers; with no push server nothing answers the callback. */
	public static void registerPush(Context context, XGIOperateCallback callback) {
	}

	public static void registerPush(Context context, String account) {
		XGPushManager.account = account;
	}

	public static void setTag(Context context, String tag) {
		tags.add(tag);
	}

	public static void deleteTag(Context context, String tag) {
		tags.remove(tag);
	}

	/** The clicked notification the activity was started from: its intent's custom_content extra, else null. */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		String customContent = activity.getIntent().getStringExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT);
		return customContent == null ? null : new XGPushClickedResult(customContent);
	}
}
