// Stand-in for the QQ connect SDK: the app's QQ access token and openid.
package com.tencent.connect.auth;

public class QQToken {

	public String accessToken;
	public String openId;
}
