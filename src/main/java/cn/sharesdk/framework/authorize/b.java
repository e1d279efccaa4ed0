/*
 * Base WebViewClient for the authorize page. The constructor copies the redirect URI and
 * AuthorizeListener from the helper that g.a() returns. A load error stops loading, finishes g,
 * then passes a Throwable to the listener.
 */
package cn.sharesdk.framework.authorize;

import android.webkit.WebView;

import com.mob.tools.SSDKWebViewClient;

/** 授权页面登陆的WebViewClient */
public abstract class b extends SSDKWebViewClient {

	protected String b;
	public AuthorizeListener c;
	public g a;

	//构造方法
	public b(g authorizeActivity) {
		a = authorizeActivity;
		AuthorizeHelper helper = authorizeActivity.a();
		
		b = helper.getRedirectUri();
		c = helper.getAuthorizeListener();
	}

	//加载错误时处理
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		view.stopLoading();
		// The listener is read again from a.a() at error time, not taken from field c.
		AuthorizeListener listener = a.a().getAuthorizeListener();
		a.finish();
		if (listener != null) {
			String message = description + " (" + errorCode + "): " + failingUrl;
			listener.onError(new Throwable(message));
		}
	}

}
