// Stand-in for WeChat sign-in: WeChat counts as installed only once a test set an auth code, which it then hands back,
// with the user that the stand-in of WeChat's web API tells for that code.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

	private static final String EXTRA_CODE = "wx_auth_code";

	private static String authCode;
	private static String[] user;

	/**
	 * Test hook: the code WeChat's sign-in answers from now on, and the user (nickname, headimgurl, sex 1/2/0) that
	 * WeChat's web API (stand-in in stubs/server) tells for it; null code: WeChat is not installed.
	 */
	public static void setAuthCode(String code, String nickname, String headimgurl, String sex) {
		authCode = code;
		user = new String[] {nickname, headimgurl, sex};
	}

	/** For the stand-in of WeChat's web API: the user set with this code, or null for any other code. */
	public static String[] user(String code) {
		return code != null && code.equals(authCode) ? user : null;
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return authCode != null;
			}

			/** Without WeChat answers false; else starts the app's wxapi.WXEntryActivity with the answer. */
			@Override
			public boolean sendReq(BaseReq req) {
				if (authCode == null) {
					return false;
				}
				Intent intent = new Intent();
				intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
				intent.putExtra(EXTRA_CODE, authCode);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra(EXTRA_CODE)) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.code = intent.getStringExtra(EXTRA_CODE);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
