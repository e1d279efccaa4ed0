// Stand-in for ShareSDK's SSO authorize page: holds the helper.
package cn.sharesdk.framework.authorize;

public class e {

	private final AuthorizeHelper helper;

	public e(AuthorizeHelper helper) {
		this.helper = helper;
	}

	public AuthorizeHelper a() {
		return helper;
	}
}
