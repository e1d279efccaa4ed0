// Stand-in for QQ sign-in: no QQ app is reached; login signs in the identity a test set, else is cancelled.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private static String openId, accessToken, expiresIn, nickname, gender, figureUrl;

	private final QQToken token = new QQToken();

	/** Test hook: the QQ account that login signs in from now on; a null openId makes login answer onCancel. */
	public static void setIdentity(String openId, String accessToken, String expiresIn, String nickname,
			String gender, String figureUrl) {
		Tencent.openId = openId;
		Tencent.accessToken = accessToken;
		Tencent.expiresIn = expiresIn;
		Tencent.nickname = nickname;
		Tencent.gender = gender;
		Tencent.figureUrl = figureUrl;
	}

	/** The profile of the set identity when the token is its own, else null. */
	public static JSONObject profileOf(QQToken token) {
		if (openId == null || !openId.equals(token.openId) || !accessToken.equals(token.accessToken)) {
			return null;
		}
		return json("nickname", nickname, "gender", gender, "figureurl_qq_2", figureUrl);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** Answers on the main thread, after the caller returns. */
	public int login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject answer = openId == null ? null
				: json("access_token", accessToken, "expires_in", expiresIn, "openid", openId);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (answer == null) {
				listener.onCancel();
			} else {
				listener.onComplete(answer);
			}
		});
		return 0;
	}

	public void logout(Context context) {
		token.accessToken = null;
		token.openId = null;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.accessToken = accessToken;
	}

	public void setOpenId(String openId) {
		token.openId = openId;
	}

	public QQToken getQQToken() {
		return token;
	}

	private static JSONObject json(String... keysAndValues) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				json.put(keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return json;
	}
}
