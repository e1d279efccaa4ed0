/*
 * Passes the "msg" string extra of each broadcast, or null when it is absent, to the callback
 * given in the constructor.
 */
package com.garralio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ChatReceiver extends BroadcastReceiver {
	private ChatCallback callback;
	public ChatReceiver(ChatCallback callback){
		this.callback = callback;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String msg = intent.getStringExtra("msg");
		callback.onGetMsg(msg);
	}

}
