/*
 * Receives the "msg" text that each ChatReceiver broadcast carries.
 */
package com.garralio.receiver;

public interface ChatCallback {
	public void onGetMsg(String msg);
}
