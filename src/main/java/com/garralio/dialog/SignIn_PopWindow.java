/*
 * Builds the popup shown when an unsigned calendar day is tapped. It switches between a box panel
 * and a day-reward panel by flag, fills in the description and amount, and sizes itself to its
 * content.
 */
package com.garralio.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garralio.R;

public class SignIn_PopWindow extends PopupWindow {

	@SuppressWarnings("deprecation")
	public SignIn_PopWindow(Context context, String num, String desc, String flag) {
		super(context);

		View view = LayoutInflater.from(context).inflate(R.layout.signin_popwindow, null);
		TextView tv_pop_desc = (TextView) view.findViewById(R.id.tv_pop_desc);
		TextView tv_tv_pop_num = (TextView) view.findViewById(R.id.tv_tv_pop_num);
		LinearLayout ll_day = (LinearLayout) view.findViewById(R.id.ll_day);
		LinearLayout ll_box = (LinearLayout) view.findViewById(R.id.ll_box);
		// flag "1" shows the box panel and ignores num. Any other value shows the day panel with
		// the amount, so num "5" becomes " × 5".
		if ("1".equals(flag)) {
			ll_box.setVisibility(View.VISIBLE);
			ll_day.setVisibility(View.GONE);
		} else {
			ll_box.setVisibility(View.GONE);
			ll_day.setVisibility(View.VISIBLE);
			tv_tv_pop_num.setText(" × " + num);
		}
		tv_pop_desc.setText(desc);
		// Transparent, so only the inflated layout is visible around the popup's edges.
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setContentView(view);
		this.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(false);
	}
}
