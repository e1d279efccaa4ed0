// Stand-in for the QQ connect SDK: the app's QQ access token and openid.
package com.tencent.connect.auth;

public class QQToken {

	public final String appId;
	public String accessToken;
	public String expiresIn;
	public String openId;

	public QQToken(String appId) {
		this.appId = appId;
	}
}
