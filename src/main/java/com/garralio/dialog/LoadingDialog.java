/*
 * A title-less dialog whose spinner and padded text line are laid out once, in the constructor.
 * show(text, cancelable, listener) resets the text and cancel behaviour before each display, so
 * one instance can serve different waits.
 */
package com.garralio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garralio.tools.Util;

// A spinner with a line of text, built in code.
public class LoadingDialog extends Dialog {

	private TextView message;

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16dp in pixels, used for the outer padding and for the gap between spinner and text.
		int pad = Util.dip2px(context, 16);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		message = new TextView(context);
		message.setPadding(pad, 0, 0, 0);
		layout.addView(message);
		setContentView(layout);
	}

	public void show(String text, boolean cancelable, DialogInterface.OnCancelListener l) {
		message.setText(text);
		setCancelable(cancelable);
		setOnCancelListener(l);
		show();
	}
}
