// Stand-in for ShareSDK's web authorize page: holds the helper and finishes the activity it shows in.
package cn.sharesdk.framework.authorize;

import android.app.Activity;

public class g {

	private final Activity activity;
	private final AuthorizeHelper helper;

	public g(Activity activity, AuthorizeHelper helper) {
		this.activity = activity;
		this.helper = helper;
	}

	public AuthorizeHelper a() {
		return helper;
	}

	public void finish() {
		activity.finish();
	}
}
