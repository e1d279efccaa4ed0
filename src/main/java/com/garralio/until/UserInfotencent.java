/*
 * Wraps the Tencent SDK UserInfo, forwarding context and QQ token to its constructor unchanged.
 */
package com.garralio.until;

import android.content.Context;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;

public class UserInfotencent extends UserInfo {


	public UserInfotencent(Context context, QQToken qqToken) {
		super(context, qqToken);
	}
}
