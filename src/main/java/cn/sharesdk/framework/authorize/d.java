/*
 * Turns page load progress into the width of RegisterView's d_3 view, scaled from 0 up to the
 * width given to the constructor, and shows that view only while loading is under way.
 */
package cn.sharesdk.framework.authorize;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

/** WebChromeClient来设置进度条 */
class d extends WebChromeClient {

	final RegisterView b;
	final int a;

	d(RegisterView registerView, int maxWidth) {
		super();
		this.b = registerView;
		this.a = maxWidth;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)this.b.d_3.getLayoutParams();
		// Multiplying first keeps integer precision: a = 600 and progress 45 give 27000 / 100 =
		// 270.
		lp.width = a * newProgress / 100;
		this.b.d_3.setLayoutParams(lp);
		// At 0 and at 100 the bar is hidden.
		if (newProgress > 0 && newProgress < 100) {
			this.b.d_3.setVisibility(View.VISIBLE);
		} else {
			this.b.d_3.setVisibility(View.GONE);
		}
	}
}
