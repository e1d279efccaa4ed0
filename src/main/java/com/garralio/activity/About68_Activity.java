/*
 * About screen. onCreate loads the about68 layout without a title, pads the title bar under a
 * translucent status bar, hooks up the back button and adds "V " plus the version name to the
 * version label. The back button and the hardware back key both finish with the same slide-out
 * animation. onResume and onPause report page visits to MobclickAgent.
 */
package com.garralio.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralio.R;
import com.garralio.tools.Util;
import com.garralio.until.tibarHerght;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

public class About68_Activity extends Activity implements View.OnClickListener {
	private TextView tv_version_name;
	private LinearLayout about68_tibar;
	private ImageButton about68_fanhui;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 	
		setContentView(R.layout.about68);
		about68_tibar=(LinearLayout) findViewById(R.id.about68_tibar);
		about68_fanhui=(ImageButton) findViewById(R.id.about68_fanhui);		
		// Runs after about68_tibar is found, since it sets that view's padding.
		initSystemBar();
		about68_fanhui.setOnClickListener(this);
		
		tv_version_name= (TextView) findViewById(R.id.tv_version_name);
		// Appends to the label's layout text, so a label reading "Version " with version name 1.2
		// shows "Version V 1.2".
		tv_version_name.setText(tv_version_name.getText().toString()+"V "+Util.getVersionName(this));
		
	}

	/******************
	 * 设置沉沉式状态栏需要的信息
	 */
	private void initSystemBar() {
		// Only from API 19 on is the status bar made translucent. A top padding of the status bar's
		// height keeps the title bar from sitting under it.
		if (Build.VERSION.SDK_INT >= 19) {// android 4.4以上可以使用
			tibarHerght.setTranslucentStatus(this, true);
			about68_tibar.setPadding(0, tibarHerght.getStatusBarHeight(this), 0, 0);
		}
		 /**********
         * 设置沉沉式状态栏需要的信息
         */
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        // The tint is applied on every API level, not only from 19.
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.popcolor);// 通知栏所需颜色
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about68_fanhui:
			finish();
			// Called right after finish so the exit uses these animations instead of the default
			// ones.
			overridePendingTransition(R.anim.stop_x, R.anim.out_to_right);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.stop_x, R.anim.out_to_right);
		}
		// The key event still goes to super after finish.
		return super.onKeyDown(keyCode, event);
	}

	/***********
	 * 统计分析  开始页面
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
