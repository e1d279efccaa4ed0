/*
 * Handles messages from the MiPush SDK. A pass-through message and a tap on a pushed notification
 * are parsed the same way, and for errcode 0 and type 1 their "data" object goes to openGame.
 * openGame records the rand in the same "push" month record that MessageReceiver uses, then starts
 * GamesActivity at once with no notification of its own. The other callbacks only call the base
 * class or print.
 */
package com.garralio.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.Time;

import com.garralio.activity.GamesActivity;
import com.garralio.tools.Util;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaoMiReceiver extends PushMessageReceiver {
	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		super.onReceivePassThroughMessage(context,message);
		System.out.println("【透传消息Content】" + message.getContent());
		System.out.println("【透传消息Description】" + message.getDescription());
		String content = message.getContent();
		// Empty content, bad JSON, a nonzero errcode and any type but 1 open nothing.
		if(!Util.empty(content)) {
			try {
				JSONObject jsonObject = new JSONObject(content);

				if(jsonObject.getInt("errcode") == 0) {
					int type = jsonObject.getInt("type");
					switch (type) {
						case 1:
							openGame(context, jsonObject.getJSONObject("data"));
							break;
						default:
							break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		super.onNotificationMessageClicked(context,message);
		System.out.println("【用户点击通知栏时触发】" + message.getContent());
		String content = message.getContent();
		if(!Util.empty(content)) {
			try {
				JSONObject jsonObject = new JSONObject(content);

				if(jsonObject.getInt("errcode") == 0) {
					int type = jsonObject.getInt("type");
					switch (type) {
						case 1:
							openGame(context, jsonObject.getJSONObject("data"));
							break;
						default:
							break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		super.onNotificationMessageArrived(context,message);
		System.out.println("【消息到达客户端时触发】" + message.getContent());
	}
	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		super.onCommandResult(context, message);
	}
	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		super.onReceiveRegisterResult(context, message);
	}
	private void openGame(final Context context, JSONObject json) {
		// 记录本月收到过的rand
		try {
			String rand = json.getString("rand");
			Time time = new Time();
			time.setToNow();
			SharedPreferences spPush = context.getSharedPreferences("push", Context.MODE_PRIVATE);
			String date = String.valueOf(time.year) + String.valueOf(time.month);
			String localRand = spPush.getString("date_" + date, "");
			// Unlike MessageReceiver, an already recorded rand does not stop the game from
			// opening; it is only not stored twice. A failure in this step is printed, and the
			// game still opens.
			if (!("," + localRand).contains("," + rand + ",")) {
				SharedPreferences.Editor et = spPush.edit();
				localRand += rand + ",";
				et.putString("date_" + date, localRand);
				et.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// All four fields must be present, or the error is printed and nothing starts. Unlike
			// MessageReceiver, icon goes along as icon_url and no isShortcut extra is set.
			final String url = json.getString("url");
			final String name = json.getString("name");
			final String icon = json.getString("icon");
			final String horizontal = json.getString("horizontal");
			Intent resultIntent = new Intent(context, GamesActivity.class);
			resultIntent.putExtra("games_url", url);
			resultIntent.putExtra("game_name", name);
			resultIntent.putExtra("horizontal", horizontal);
			resultIntent.putExtra("icon_url", icon);
			resultIntent.putExtra("type", "活动游戏");
			// Needed because a receiver's context is not an activity, so the activity must start
			// in a new task.
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(resultIntent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
