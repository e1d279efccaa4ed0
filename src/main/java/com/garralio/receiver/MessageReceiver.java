/*
 * Turns pass-through messages from the push SDK into notifications that open GamesActivity on a
 * game. onTextMessage parses the content as JSON and, only for errcode 0 and type 1, hands its
 * "data" object to showNotification. showNotification drops a rand already seen this month,
 * recorded in the "push" preferences. It then loads the icon with ImageLoader and posts a
 * custom-layout notification from either loader callback, using the loaded bitmap or the play68
 * drawable. The other SDK callbacks do nothing.
 */
package com.garralio.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.format.Time;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garralio.R;
import com.garralio.activity.GamesActivity;
import com.garralio.tools.Util;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
	public static final String LogTag = "TPushReceiver";
	private Intent intent = new Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW");

	// 通知展示
	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {

	}

	// 通知点击回调
	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
	}

	private void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	// 反注册的回调
	@Override
	public void onUnregisterResult(Context context, int errorCode) {

	}

	// 设置标签的回调
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {

	}

	// 删除标签的回调
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {

	}

	// 注册的回调
	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
	}

	// 消息透传的回调
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		String content = message.getContent();
		System.out.println("【touchuan】" + message.getCustomContent());
		System.out.println("【content】" + content);
		// Empty content is skipped; bad JSON, a missing errcode or type, and any type other than 1
		// end without a notification.
		if(!Util.empty(content)) {
			try {
				JSONObject jsonObject = new JSONObject(content);

				if(jsonObject.getInt("errcode") == 0) {
					int type = jsonObject.getInt("type");
					switch (type) {
						case 1:
							showNotification(context, jsonObject.getJSONObject("data"));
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
	private void showNotification(final Context context, JSONObject json) {
		// 同一个月内已收到过的rand不再重复通知
		try {
			// A missing rand, or any error while reading or writing the record, returns before a
			// notification is made.
			String rand = json.getString("rand");
			Time time = new Time();
			time.setToNow();
			SharedPreferences spPush = context.getSharedPreferences("push", Context.MODE_PRIVATE);
			// The key is the year followed by the month, and Time.month counts from 0. Each month
			// therefore starts with an empty record, and earlier months' keys stay stored.
			String date = String.valueOf(time.year) + String.valueOf(time.month);
			String localRand = spPush.getString("date_" + date, "");
			// The stored rands are each followed by ",", so only a whole rand matches.
			if (("," + localRand).contains("," + rand + ",")) {
				return;
			} else {
				SharedPreferences.Editor et = spPush.edit();
				// Each rand is followed by a comma. For example, stored "12,345," and rand "34"
				// give "12,345,34,", and a later "34" then matches inside ",12,345,34,".
				localRand += rand + ",";
				et.putString("date_" + date, localRand);
				// The rand is recorded before the fields below are read, so a message missing
				// title, url, name, icon or horizontal is still marked as seen and shows nothing.
				et.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			final String title = json.getString("title");
			final String url = json.getString("url");
			final String name = json.getString("name");
			final String icon = json.getString("icon");
			final String horizontal = json.getString("horizontal");
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			// The notification is built only inside the complete and failed callbacks, and the two
			// differ only in the icon put in the layout.
			imageLoader.loadImage(icon, Util.getImgOptions(), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
					RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.noti_layout);
					rv.setImageViewBitmap(R.id.icon, loadedImage);
					rv.setTextViewText(R.id.title, title);
					mBuilder.setAutoCancel(true)
							.setSmallIcon(R.drawable.play68)
							.setWhen(System.currentTimeMillis())
							.setTicker(title)
							.setContent(rv);
					Intent resultIntent = new Intent(context, GamesActivity.class);
					resultIntent.putExtra("games_url", url);
					resultIntent.putExtra("game_name", name);
					resultIntent.putExtra("horizontal", horizontal);
					resultIntent.putExtra("type", "活动游戏");
					resultIntent.putExtra("isShortcut", true);
					// Using the url's hash as the request code gives each url its own
					// PendingIntent. With FLAG_UPDATE_CURRENT, a later push for the same url
					// replaces the extras of the earlier one.
					PendingIntent resultPendingIntent =
							PendingIntent.getActivity(
									context,
									url.hashCode(),
									resultIntent,
									PendingIntent.FLAG_UPDATE_CURRENT
							);
					mBuilder.setContentIntent(resultPendingIntent);
					NotificationManager mNotificationManager =
							(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification = mBuilder.build();
					// On API 10 and below, the custom layout is also assigned to contentView
					// directly, so those versions show it too.
					if(Build.VERSION.SDK_INT <= 10) {
						notification.contentView = rv;
					}
					// The millisecond clock cast to int (its low 32 bits, possibly negative) gives
					// each call a new id, so each push adds a notification instead of replacing
					// the last one.
					mNotificationManager.notify((int)System.currentTimeMillis(), notification);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
					RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.noti_layout);
					// Uses the bundled play68 drawable as the icon, so a failed download still
					// produces a notification.
					rv.setImageViewResource(R.id.icon, R.drawable.play68);
					rv.setTextViewText(R.id.title, title);
					mBuilder.setAutoCancel(true)
							.setSmallIcon(R.drawable.play68)
							.setWhen(System.currentTimeMillis())
							.setTicker(title)
							.setContent(rv);
					Intent resultIntent = new Intent(context, GamesActivity.class);
					resultIntent.putExtra("games_url", url);
					resultIntent.putExtra("game_name", name);
					resultIntent.putExtra("horizontal", horizontal);
					resultIntent.putExtra("type", "活动游戏");
					resultIntent.putExtra("isShortcut", true);
					PendingIntent resultPendingIntent =
							PendingIntent.getActivity(
									context,
									url.hashCode(),
									resultIntent,
									PendingIntent.FLAG_UPDATE_CURRENT
							);
					mBuilder.setContentIntent(resultPendingIntent);
					NotificationManager mNotificationManager =
							(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification = mBuilder.build();
					if(Build.VERSION.SDK_INT <= 10) {
						notification.contentView = rv;
					}
					mNotificationManager.notify((int)System.currentTimeMillis(), notification);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
