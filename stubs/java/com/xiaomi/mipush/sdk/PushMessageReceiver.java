// Stand-in for Xiaomi push: hands a received push broadcast to the receiver's callbacks.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A message broadcast (extras content, description): MESSAGE_ARRIVED goes to
 * onNotificationMessageArrived, RECEIVE_MESSAGE with clicked=true to onNotificationMessageClicked,
 * else to onReceivePassThroughMessage. Nothing calls the command callbacks.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_DESCRIPTION = "description";
	public static final String EXTRA_CLICKED = "clicked";

	@Override
	public void onReceive(Context context, Intent intent) {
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
