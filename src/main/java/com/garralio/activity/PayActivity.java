/*
 * Shows the order from the launching intent (name, price and count) above a single pay button.
 * Tapping it hands the whole extras bundle to Billing.pay, sets result 1 on success or shows a
 * toast otherwise, and finishes in both cases.
 */
package com.garralio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralio.tools.Util;

import billing.Billing;

/**
 * Checkout for an in-game purchase sent by GamesActivity's pay(). Result 1 tells the game page
 * the order was paid; any other way out returns no result.
 */
public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("支付");
		final Intent order = getIntent();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(40, 40, 40, 40);
		TextView orderView = new TextView(this);
		// Missing extras show as "null", 0.0 and 0, the getter defaults; a float price prints with
		// a decimal, e.g. 6 shows as 6.0.
		orderView.setText(order.getStringExtra("name") + "\n价格：" + order.getFloatExtra("price", 0)
				+ "    数量：" + order.getIntExtra("count", 0));
		layout.addView(orderView);
		Button payView = new Button(this);
		payView.setText("支付");
		payView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Billing.pay(order.getExtras())) {
					setResult(1);
				} else {
					Util.showToast(PayActivity.this, "支付未完成", 1);
				}
				// Finishing on both branches means each checkout screen allows exactly one pay
				// attempt.
				finish();
			}
		});
		layout.addView(payView);
		setContentView(layout);
	}
}
