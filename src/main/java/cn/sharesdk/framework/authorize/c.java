/*
 * Click handler that opens the address in the string resource ssdk_website with an ACTION_VIEW
 * intent. If the resource id is not above 0, or the string is empty, nothing starts.
 */
package cn.sharesdk.framework.authorize;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.mob.tools.utils.R;

/** 进入sharesdk官网的网址页面 */
class c implements View.OnClickListener {

	final RegisterView a;

	c(RegisterView registerView) {
		a = registerView;
	}

	@Override
	public void onClick(View v) {
		// Any Throwable, such as no app to open the intent, is passed to d.a().w instead of
		// leaving onClick.
		try {
			int resId = R.getStringRes(v.getContext(), "ssdk_website");
			String url = null;
			if(resId > 0)
			{
				url = v.getResources().getString(resId);
			}
			
			if (!TextUtils.isEmpty(url)) {
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				v.getContext().startActivity(it);
			}
		} catch(Throwable t) {
			cn.sharesdk.framework.utils.d.a().w(t);
		}
	}

}
