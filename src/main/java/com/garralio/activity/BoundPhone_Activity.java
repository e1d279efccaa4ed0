/*
 * Lets the logged-in user bind a mobile number to their account. onCreate finds the views and
 * reads the stored userid, and get_phone_state then asks the userInfo endpoint whether a number is
 * already bound. If one is bound, the reply switches the screen from the bd_one panel to bd_two,
 * which shows the number. Tapping phone_setup runs sendPhone_num, which sends the typed number to
 * bindMobile and on success switches to the same bound view. The back icon and the Back key both
 * close the screen with the same slide-out animation.
 */
package com.garralio.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.garralio.R;
import com.garralio.until.AsyncHttpClientProxy;
import com.garralio.until.ErrorCode;
import com.garralio.until.PalyUrl;
import com.garralio.until.ShareUserinfo;
import com.garralio.until.tibarHerght;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class BoundPhone_Activity extends Activity implements View.OnClickListener {
	/**
	 * The code only ever hides bd_one and shows bd_two, never the reverse, so once the bound view
	 * appears it stays for the life of this screen.
	 */
	private LinearLayout bd_one;
	private LinearLayout bd_two	;
	private LinearLayout boundP_tiBar;
	private ImageView bound_fanhui;
	private EditText phone_number;
	private ImageView phone_setup;
	private TextView show_phone;
	/**
	 * Read once in onCreate from ShareUserinfo and appended unencoded to both request URLs.
	 */
	private String userid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bound_phone);
		boundP_tiBar = (LinearLayout) findViewById(R.id.boundP_tiBar);
		bound_fanhui = (ImageView) findViewById(R.id.bound_fanhui);
		phone_number = (EditText) findViewById(R.id.phone_number);
		phone_setup = (ImageView) findViewById(R.id.phone_setup);
		userid = ShareUserinfo.getUserid(this);
		// init assigns bd_one, bd_two and show_phone, which the reply handler of get_phone_state
		// writes to, so these fields must be set before the request is started.
		init();
		initSystemBar();
		get_phone_state();
		bound_fanhui.setOnClickListener(this);
		phone_setup.setOnClickListener(this);
	}
	private void init() {
		bd_one = (LinearLayout) findViewById(R.id.bd_one);
		bd_two = (LinearLayout) findViewById(R.id.bd_two);
		show_phone = (TextView) findViewById(R.id.bd_phone_num);
	}
	/**
	 * Sends a GET to userInfo for the stored userid and reads errcode, isBind and mobile from the
	 * JSON reply; the handler expects errcode as a string value.
	 */
	public void get_phone_state(){
		String url = PalyUrl.getUrl() + "index.php?r=APPApi/userInfo"
				+ "&userid=" + userid;
		AsyncHttpClientProxy.getJson(this, url, new AsyncHttpClientProxy.iAsyncHttpClientProxyListener() {
			
			@Override
			public void successHandler(JSONObject resultJsonObject) {
				try {
					String code = (String) resultJsonObject.get("errcode");
					if(code.equals("0")){
						String isBind = resultJsonObject.getString("isBind");
						String num = resultJsonObject.getString("mobile");
						// Any isBind other than "1" leaves the layout as it is, so the number
						// entry panel stays in place.
						if(isBind.equals("1")){
							bd_one.setVisibility(View.GONE);
							bd_two.setVisibility(View.VISIBLE);
							show_phone.setText(num);
						}
					}else{
						// A non-zero code is handed to ErrorCode.ErrorShow together with this
						// activity.
						ErrorCode.ErrorShow(code,BoundPhone_Activity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			// A failed request is ignored, so the screen keeps its initial layout.
			@Override
			public void failureHandleer(VolleyError error) {
				
			}
		});
		
	}
	
	//沉侵式状态栏
	private void initSystemBar()
	{   
		// Translucent status bars start at API 19. A top padding of the status bar's height
		// pushes the title bar below it.
		if (Build.VERSION.SDK_INT >= 19) {
			tibarHerght.setTranslucentStatus(this, true);
			boundP_tiBar.setPadding(0, tibarHerght.getStatusBarHeight(this), 0, 0);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.popcolor);
	}
	/**
	 * Sends whatever is typed, with no length or format check; Uri.encode escapes it for the query
	 * string, for example "a b+c" becomes "a%20b%2Bc".
	 */
	private void sendPhone_num(){
		String mobile = phone_number.getText().toString();
		String url = PalyUrl.getUrl()
				+ "index.php?r=APPApi/bindMobile"
				+ "&userid=" + userid
				+ "&mobile=" + Uri.encode(mobile);
		AsyncHttpClientProxy.getJson(this, url, new AsyncHttpClientProxy.iAsyncHttpClientProxyListener() {
			
			@Override
			public void successHandler(JSONObject resultJsonObject) {
				try {
					String code = (String) resultJsonObject.get("errcode");
					if(code.equals("0")){
						Toast.makeText(BoundPhone_Activity.this, "绑定成功！", Toast.LENGTH_LONG).show();
						// The number shown is the one echoed in the reply, not the typed text, and
						// the input field is cleared after the switch.
						String num = resultJsonObject.getString("mobile");
						bd_one.setVisibility(View.GONE);
						bd_two.setVisibility(View.VISIBLE);
						phone_number.setText("");
						show_phone.setText(num);
					}else{
						ErrorCode.ErrorShow(code,BoundPhone_Activity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void failureHandleer(VolleyError error) {
				Toast.makeText(BoundPhone_Activity.this, "绑定失败", Toast.LENGTH_LONG).show();
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Dispatches on view id; only the back icon and phone_setup have this listener.
		switch (v.getId()) {
		case R.id.bound_fanhui:
			finish();
			overridePendingTransition(R.anim.stop_x, R.anim.out_to_right);
			break;
		case R.id.phone_setup:
			sendPhone_num();
			break;

		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		//这里重写返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.stop_x, R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	};
	@Override
	public void onResume() {
	    super.onResume();
	    // onResume and onPause report the page to MobclickAgent in matching pairs.
	    MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
}
