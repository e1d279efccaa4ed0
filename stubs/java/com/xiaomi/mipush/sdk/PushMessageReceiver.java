// Stand-in for Xiaomi push: hands a received push broadcast to the receiver's callbacks.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A broadcast with a command extra (or the ERROR action) is a command result: "register" goes to
 * onReceiveRegisterResult, others to onCommandResult. Otherwise it is a message (extras content,
 * description): MESSAGE_ARRIVED goes to onNotificationMessageArrived, RECEIVE_MESSAGE with
 * clicked=true to onNotificationMessageClicked, else to onReceivePassThroughMessage.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
	public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
	public static final String ACTION_ERROR = "com.xiaomi.mipush.ERROR";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_DESCRIPTION = "description";
	public static final String EXTRA_CLICKED = "clicked";
	public static final String EXTRA_COMMAND = "command";

	@Override
	public void onReceive(Context context, Intent intent) {
		String command = intent.getStringExtra(EXTRA_COMMAND);
		if (command != null || ACTION_ERROR.equals(intent.getAction())) {
			if ("register".equals(command)) {
				onReceiveRegisterResult(context, new MiPushCommandMessage());
			} else {
				onCommandResult(context, new MiPushCommandMessage());
			}
			return;
		}
		MiPushMessage message = new MiPushMessage(intent.getStringExtra(EXTRA_CONTENT),
				intent.getStringExtra(EXTRA_DESCRIPTION));
		if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
			onNotificationMessageArrived(context, message);
		} else if (intent.getBooleanExtra(EXTRA_CLICKED, false)) {
			onNotificationMessageClicked(context, message);
		} else {
			onReceivePassThroughMessage(context, message);
		}
	}

	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}

	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
	}
}
