/*
 * A screenless relay: onCreate hands its starting intent to the WeChat API with itself as the
 * handler, then finishes at once, so an answer is only taken while that handleIntent call runs.
 */
package com.garralio.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.garralio.activity.Login_Activity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat's answer to the sign-in: the auth code goes to Login_Activity.wxcode, whose onResume
 * goes on with it.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Other answer types are ignored; a sign-in answer overwrites any earlier code.
		if (resp instanceof SendAuth.Resp) {
			Login_Activity.wxcode = ((SendAuth.Resp) resp).code;
		}
	}
}
