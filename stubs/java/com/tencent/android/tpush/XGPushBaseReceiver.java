// Stand-in for Tencent XG push: hands a received push broadcast to the receiver's callbacks.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * PUSH_MESSAGE (extras content, custom_content) goes to onTextMessage. FEEDBACK goes by its
 * feedback extra: register, unregister, set_tag, delete_tag (with error_code and tag), clicked
 * (with custom_content) or showed.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
	public static final String EXTRA_FEEDBACK = "feedback";
	public static final String EXTRA_ERROR_CODE = "error_code";
	public static final String EXTRA_TAG = "tag";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(EXTRA_CONTENT),
					intent.getStringExtra(EXTRA_CUSTOM_CONTENT)));
		} else if (ACTION_FEEDBACK.equals(intent.getAction())) {
			int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
			String tag = intent.getStringExtra(EXTRA_TAG);
			switch (String.valueOf(intent.getStringExtra(EXTRA_FEEDBACK))) {
			case "register":
				onRegisterResult(context, errorCode, new XGPushRegisterResult());
				break;
			case "unregister":
				onUnregisterResult(context, errorCode);
				break;
			case "set_tag":
				onSetTagResult(context, errorCode, tag);
				break;
			case "delete_tag":
				onDeleteTagResult(context, errorCode, tag);
				break;
			case "clicked":
				onNotifactionClickedResult(context, new XGPushClickedResult(intent.getStringExtra(EXTRA_CUSTOM_CONTENT)));
				break;
			case "showed":
				onNotifactionShowedResult(context, new XGPushShowedResult());
				break;
			default:
				break;
			}
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);
}
