// Stand-in for ShareSDK's one-key share: show() lists the platforms in a plain dialog. A tap hands a view
// tagged with that Platform to the button listener, keeps its name with what is shared and reports the
// share complete; dismissing the list reports it cancelled. No platform is called.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

public class OnekeyShare {

	/** The platform names the app's listeners test for. */
	private static final String[] PLATFORMS = { Wechat.NAME, "QQ", "QZONE" };

	/** ShareSDK's share action, passed to the callback. */
	private static final int ACTION_SHARE = 9;

	/** The share last shown, with its params. */
	public static OnekeyShare lastShown;

	public final HashMap<String, Object> params = new HashMap<String, Object>();

	/** The name of the platform tapped in the list, null until one is. */
	public String platform;

	private PlatformActionListener callback;

	private PlatformListFakeActivity.OnShareButtonClickListener buttonListener;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setOnShareButtonClickListener(PlatformListFakeActivity.OnShareButtonClickListener listener) {
		buttonListener = listener;
	}

	public void show(final Context context) {
		lastShown = this;
		new AlertDialog.Builder(context).setItems(PLATFORMS, (dialog, which) -> {
			Platform plat = ShareSDK.getPlatform(PLATFORMS[which]);
			if (buttonListener != null) {
				View v = new View(context);
				v.setTag(plat);
				buttonListener.onClick(v, new ArrayList<Object>());
			}
			platform = plat.getName();
			if (callback != null) callback.onComplete(plat, ACTION_SHARE, new HashMap<String, Object>());
		}).setOnCancelListener(dialog -> {
			if (callback != null) callback.onCancel(null, ACTION_SHARE);
		}).show();
	}
}
