/*
 * Nickname settings screen. It shows the username passed in the intent. On save it checks the
 * typed name, URL-encodes it and sends a GET to updateNickname with the stored user id. When the
 * JSON reply has errcode "0", it shows the new name, keeps it under nickname in the userinfo
 * preferences and closes; other codes go to ErrorCode.ErrorShow. The back button and back key
 * finish with a slide-out animation, and onResume and onPause report to MobclickAgent.
 */
package com.garralio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.garralio.tools.Util;
import com.garralio.until.AsyncHttpClientProxy;
import com.garralio.until.CommonTool;
import com.garralio.until.ErrorCode;
import com.garralio.until.PalyUrl;
import com.garralio.until.ShareUserinfo;
import com.garralio.until.tibarHerght;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**账户设置*/
public class Account_szActivity extends Activity implements View.OnClickListener {
	private ImageView account_sz_fh;
	private LinearLayout account_sz_tile;
	private TextView sz_nickname, message_save;
	private EditText inputName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 	
		setContentView(R.layout.account_shezhi);
		account_sz_tile = (LinearLayout) findViewById(R.id.account_sz_tibar);
		account_sz_fh = (ImageView) findViewById(R.id.account_sz_fanhui);
		sz_nickname = (TextView) findViewById(R.id.sz_nickname);
		message_save = (TextView) findViewById(R.id.message_save);
		inputName = (EditText) findViewById(R.id.input_name);
		// Runs after the views are found, since it pads account_sz_tile.
		initSystemBar();
		account_sz_fh.setOnClickListener(this);
		message_save.setOnClickListener(this);
		receive();

	}

	/******************
	 * 设置沉沉式状态栏需要的信息
	 */
	private void initSystemBar() {
		if (Build.VERSION.SDK_INT >= 19) {// android 4.4以上可以使用
			tibarHerght.setTranslucentStatus(this, true);
			account_sz_tile.setPadding(0, tibarHerght.getStatusBarHeight(this), 0, 0);
		}
		 /**********
         * 设置沉沉式状态栏需要的信息
         */
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.popcolor);// 通知栏所需颜色
	}

	public void receive() {
		
		Intent intent = getIntent();
		String username = intent.getStringExtra("username");
		// Without the extra, the label keeps its layout text.
		if (username != null) {
			sz_nickname.setText(username);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_sz_fanhui:
			finish();
			overridePendingTransition(R.anim.stop_x, R.anim.out_to_right);
			break;
		case R.id.message_save:

			final String getName_a = inputName.getText().toString();
			// Empty input stops here with a toast. A length outside 2 to 12 chars shows another
			// toast: 2 and 12 pass, 1 and 13 are refused. Neither case sends a request.
			if (Util.empty(getName_a)) {
				Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();

			} else if (getName_a.length() < 2 || getName_a.length() > 12) {
				Toast.makeText(this, "请输入2-12位中文字母数字的组合", Toast.LENGTH_SHORT).show();
			} else {
				// Encoding keeps characters such as & or spaces in the name from breaking the
				// query string.
				String getName = CommonTool.urlEncode(getName_a);

				final String UserID = ShareUserinfo.getUserid(Account_szActivity.this);
				
				String url = PalyUrl.getUrl()
						+ "index.php?r=APPApi/updateNickname&nickname="
						+ getName + "&userid=" + UserID;
				

			
				// The reply arrives later in a callback, which is why getName_a is final and can
				// be read there.
				AsyncHttpClientProxy.getJson(Account_szActivity.this,url, new AsyncHttpClientProxy.iAsyncHttpClientProxyListener() {

					@Override
					public void successHandler(JSONObject resultJsonObject) {
						try {
							System.out.println("【请求的结果】"+resultJsonObject.toString());
							// The cast needs errcode as a JSON string, and it is compared as text,
							// so only "0" counts as success.
							String code = (String) resultJsonObject.get("errcode");
							System.out.println("code--:" + code);
							if (code.equals("0")) {
								Toast.makeText(Account_szActivity.this, "修改昵称成功", Toast.LENGTH_SHORT).show();
								System.out.println("aaaaaaaaaaaaaaaaaaaa:" + getName_a);
								sz_nickname.setText(getName_a);
								
								// Stores the raw typed name, not the encoded one.
								SharedPreferences share = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
				                SharedPreferences.Editor editor = share.edit();
				                editor.putString("nickname", getName_a);
				               
				                // commit writes synchronously, so the value is saved before finish
				                // closes the screen.
				                editor.commit();
				                System.out.println("返回的数组："+getName_a);
				                finish();
							} else {
								// Non-zero codes are shown through ErrorCode, and the screen stays
								// open.
								ErrorCode.ErrorShow(code, Account_szActivity.this);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}

					// A failed request leaves the screen as it is, with no message.
					@Override
					public void failureHandleer(VolleyError obj) {
						
					}
					
				});
				
			}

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
		// The key event still reaches super after finish.
		return super.onKeyDown(keyCode, event);
	}

	/***********
	 * 统计分析  开始页面
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so MobclickAgent can time the visit.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
