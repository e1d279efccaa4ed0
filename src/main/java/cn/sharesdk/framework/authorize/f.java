/*
 * Abstract base for SSO handlers: it keeps the e it was built with, the SSOListener from e.a(),
 * and a request code set through a(int); subclasses supply a().
 */
package cn.sharesdk.framework.authorize;

import android.content.Intent;

/** sso授权的方式处理器 */
public abstract class f {

	protected int b;
	protected SSOListener c;
	protected e a_4;

	public f(e authorizer) {
		this.a_4 = authorizer;
		c = authorizer.a().getSSOListener();
	}

	public abstract void a();

	// 设置请求码
	public void a(int requestCode) {
		this.b = requestCode;
	}

	public void a(int requestCode, int resultCode, Intent data) {

	}

	protected void a(Intent intent) {

	}


}
