// Stand-in for ShareSDK's authorize page layout: a LinearLayout holding the progress bar d_3.
package cn.sharesdk.framework.authorize;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class RegisterView extends LinearLayout {

	final View d_3;

	public RegisterView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		d_3 = new View(context);
		addView(d_3, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
