// Stand-in for QQ's user-info request: answers the profile of the identity a test set on Tencent.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	/** Answers on the main thread: nickname, gender, figureurl_qq_2, or an error when the token is not signed in. */
	public void getUserInfo(final IUiListener listener) {
		final JSONObject profile = Tencent.profileOf(token);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (profile == null) {
				listener.onError(new UiError());
			} else {
				listener.onComplete(profile);
			}
		});
	}
}
