// Stand-in for Xiaomi push: keeps the accounts and topics given; no push server is asked.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class MiPushClient {

	public static final Set<String> accounts = new HashSet<String>();
	public static final Set<String> topics = new HashSet<String>();

	/**
	 * The body is empty here, while Xiaomi's registerPush registers the app with its push service.
	 */
	public static void registerPush(Context context, String appId, String appKey) {
	}

	public static void setUserAccount(Context context, String account, String category) {
		accounts.add(account);
	}

	public static void unsetUserAccount(Context context, String account, String category) {
		accounts.remove(account);
	}

	public static void subscribe(Context context, String topic, String category) {
		topics.add(topic);
	}

	public static void unsubscribe(Context context, String topic, String category) {
		topics.remove(topic);
	}
}
