/*
 * Shows a single message passed in intent extras: the sender's name, the message text and an
 * avatar image. Tapping the avatar opens PlayerDetailActivity for the "userid" extra, passed as
 * "id". The back arrow closes the screen directly, while the hardware back key also plays a
 * slide-out animation.
 */
package com.garralio.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garralio.R;
import com.garralio.until.tibarHerght;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

public class Show_News_Activity extends Activity implements View.OnClickListener {
	private TextView news_name;
	private TextView news_msg;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LinearLayout shownews_tibar;
	private ImageView shownews_back;
	private SimpleDraweeView avatarView;
	/**
	 * Read from the extras in onCreate before init wires the avatar click. It is forwarded
	 * unchanged as the "id" extra.
	 */
	private String userid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.show_news);
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		userid = getIntent().getStringExtra("userid");
		init();
		initSystemBar();
	}

	private void init() {

		shownews_tibar = (LinearLayout) findViewById(R.id.shownew_bar);
		news_name = (TextView) findViewById(R.id.news_names);
		news_msg = (TextView) findViewById(R.id.new_msg);
		shownews_back = (ImageView) findViewById(R.id.xinxi_fanhui);
		avatarView = (SimpleDraweeView) findViewById(R.id.avatar);
		Intent intent = getIntent();
		String news_names = intent.getStringExtra("news_name");
		String news_msgs = intent.getStringExtra("news_msg");
		String avatar = intent.getStringExtra("avatar");
		// The caller must supply an "avatar" extra, because Uri.parse throws NullPointerException
		// on null. The parsed URI is handed to the SimpleDraweeView to load.
		avatarView.setImageURI(Uri.parse(avatar));
		System.out.println("拿到的游戏地址" + news_names);
		// If no name is passed, the text from the layout is kept.
		if (news_names != null) {
			System.out.println("Games_Classify_Activity  :" + news_name);
			news_name.setText(news_names);
		}
		// A missing message falls back to a fixed default text.
		if (news_msgs != null) {
			news_msg.setText(news_msgs);
		} else {
			news_msg.setText("我的消息");
		}
		// Both listeners are handled by this activity's onClick, which tells them apart by view
		// id.
		shownews_back.setOnClickListener(this);
		avatarView.setOnClickListener(this);
	}

	private void initSystemBar() {
		// From API 19 the status bar is translucent, so the title bar is padded down by the status
		// bar's height.
		if (Build.VERSION.SDK_INT >= 19) {
			tibarHerght.setTranslucentStatus(this,true);
			shownews_tibar.setPadding(0, tibarHerght.getStatusBarHeight(this), 0, 0);
        }
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.popcolor);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back arrow closes the screen without the exit animation that the hardware back key
		// plays.
		case R.id.xinxi_fanhui:
			finish();
			break;
		case R.id.avatar:
			// Opens the sender's detail screen with the user id that came in with this message.
			Intent intent = new Intent(this,PlayerDetailActivity.class);
			intent.putExtra("id", userid);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键：关闭页面并播放退出动画
			finish();
			overridePendingTransition(R.anim.stop_x, R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the analytics pause in onPause.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
