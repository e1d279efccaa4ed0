/*
 * Shows the stored user's nickname and avatar, and offers a share sheet with fixed promotional
 * content. Views are looked up in onCreate, and ShareSDK is initialised there before the share
 * button is wired. onStart reloads the nickname and avatar from stored user info each time the
 * screen becomes visible. The share button builds the OnekeyShare dialog; the back arrow and back
 * key close the screen with a slide-out animation.
 */
package com.garralio.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.garralio.R;
import com.garralio.until.DisplayImageOfVolley;
import com.garralio.until.ShareUserinfo;
import com.garralio.until.tibarHerght;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

public class Two_Activity extends Activity implements View.OnClickListener{
	private ImageView erwm_fanhui;
	private TextView erwm_name;
	private ImageView erwm_icon;
	private LinearLayout erwm_bar;
	private ImageView erwm_share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.two_weima);
		
		erwm_bar = (LinearLayout) findViewById(R.id.erwm_bar);
		erwm_fanhui = (ImageView) findViewById(R.id.erwm_fanhui);
		erwm_icon = (ImageView) findViewById(R.id.erwm_icon);
		erwm_name = (TextView) findViewById(R.id.erwm_name);
		erwm_share = (ImageView) findViewById(R.id.erwm_share);
		// Called after erwm_bar is looked up, because it pads that bar.
		initSystemBar();
		
		
		// Initialised before the share listener is set, so showShare always runs after the SDK is
		// ready.
		ShareSDK.initSDK(this);
		
		erwm_fanhui.setOnClickListener(this);
		erwm_share.setOnClickListener(this);
	}

	private void initSystemBar() {
		if (Build.VERSION.SDK_INT >= 19) {
			tibarHerght.setTranslucentStatus(this,true);
			erwm_bar.setPadding(0, tibarHerght.getStatusBarHeight(this), 0, 0);
        }
		 SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.popcolor);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.erwm_fanhui:
			finish();
			overridePendingTransition(R.anim.stop_x, R.anim.out_to_right);
			break;
		case R.id.erwm_share:
			showShare();
			break;
		default:
			break;
		}
	}
	 
	@Override
	public void onStart() {
		super.onStart();
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				String nickname = ShareUserinfo.getNickName(Two_Activity.this);
				String iconurl = ShareUserinfo.getIconURL(Two_Activity.this);
				
				erwm_name.setText(nickname);
				// A null or empty URL shows the default drawable. The same drawable is also the
				// placeholder given to the image loader.
				if(iconurl!=null&&!iconurl.equals("")){
					DisplayImageOfVolley.getInstance().DisplayImage(Two_Activity.this, iconurl, erwm_icon, R.drawable.dlq_grdl);
				}else{
					
					erwm_icon.setImageResource(R.drawable.dlq_grdl);
				}
							
			}
		});
	}
	
	
	private void showShare() {
		 // The share content is fixed: title, text, image, links and site name do not depend on
		 // the user.
		 OnekeyShare oks = new OnekeyShare();
		 // Turns off single sign-on through installed client apps during authorization.
		 oks.disableSSOWhenAuthorize();
		  
		 oks.setTitle("趣玩乐园数百款游戏即点即玩，还不赶紧任性一下~");
		 oks.setTitleUrl("http://cdn.minigames.example/downloadpage/");
		 oks.setText("最好玩的小游戏就在趣玩乐园");
		 oks.setImageUrl("http://www.minigames.example/resources/images/xiangq/batton_shouqi.png");
		 oks.setUrl("http://cdn.minigames.example/downloadpage/");
		 // The comment field is set to empty text.
		 oks.setComment("");
		 oks.setSite("趣玩乐园");
		 oks.setSiteUrl("http://cdn.minigames.example/downloadpage/");
		 oks.show(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key finishes with the same exit animation as the back arrow, and the
		// super call then runs as well.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.stop_x, R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	} 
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
