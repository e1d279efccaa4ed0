/*
 * Counts down on a button: each tick disables it and shows the remaining seconds with the first
 * two characters in red, and finish sets the request-code text, re-enables it and restores the bg
 * background.
 */
package com.garralio.until;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

public class TimeCountUtil extends CountDownTimer {
	private Button btn;
	private int nobg;
	private int bg;

	public TimeCountUtil(long millisInFuture, long countDownInterval,
			Button btn, int bg, int nobg) {
		super(millisInFuture, countDownInterval);
		this.btn = btn;
		this.bg = bg;
		this.nobg = nobg;
	}

	@SuppressLint("NewApi")
	@Override
	public void onTick(long millisUntilFinished) {
		btn.setClickable(false);
		// Seconds come from dividing by 999: 59000 ms gives 59, and 5000 ms gives 5, so the red
		// span then covers "5秒".
		btn.setText(millisUntilFinished / 999+"秒后再试");
		btn.setBackgroundResource(this.nobg);
		Spannable span = new SpannableString(btn.getText().toString());  //获取按钮上的文字
		span.setSpan(new ForegroundColorSpan(Color.RED), 0, 2,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		btn.setText(span);
	}

	@SuppressLint("NewApi")
	@Override
	public void onFinish() {
		btn.setText("获取验证码");
		btn.setClickable(true);
		btn.setBackgroundResource(this.bg);
	}
}
