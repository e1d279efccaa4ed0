/*
 * Feedback form that submits a message and an optional contact string for the user id given in the
 * launch intent. The submit button checks that the contact is at most 64 characters and the
 * message is not empty. It then URL-encodes both values into the query string of a GET request
 * made through AsyncHttpClientProxy.getJson. Both fields are cleared only when the response's
 * errcode is "0". Leaving by the back button or the back key uses the same slide-out animation,
 * and onResume and onPause report the session to analytics.
 */
package com.garralio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.garralio.R;
import com.garralio.tools.Util;
import com.garralio.until.AsyncHttpClientProxy;
import com.garralio.until.PalyUrl;
import com.garralio.until.tibarHerght;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class FL_feedbackActivity extends Activity implements View.OnClickListener{
	private LinearLayout fl_feedback_tibar;
	private ImageView fl_feedback_fanhui;
	private EditText input_msg,input_contact;
	private ImageButton commit;
    private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fl_feefback);
		init();
		initSystemBar();
		Intent intent = getIntent();
	      // userid is read after the views are set up. That is fine because it is used only when
	      // submit is tapped.
	      userid = intent.getStringExtra("userid");
	}

	private void init() {
		fl_feedback_tibar =(LinearLayout) findViewById(R.id.fl_feedback_tibar);
		fl_feedback_fanhui =(ImageView) findViewById(R.id.fl_feedback_fanhui);
		input_msg = (EditText) findViewById(R.id.input_feedback);
		input_contact = (EditText) findViewById(R.id.input_contact);
		commit =(ImageButton) findViewById(R.id.about68_sure);
		fl_feedback_fanhui.setOnClickListener(this);
		commit.setOnClickListener(this);
	}

	private void initSystemBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			tibarHerght.setTranslucentStatus(this, true);
			fl_feedback_tibar.setPadding(0, tibarHerght.getStatusBarHeight(this), 0, 0);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.popcolor);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_feedback_fanhui:
			finish();
			overridePendingTransition(R.anim.stop_x, R.anim.out_to_right);
			break;
		case R.id.about68_sure:
			final String msg = input_msg.getText().toString();
			String contact = input_contact.getText().toString();
			// The length limit is checked before the empty-message check, so an overlong contact
			// is reported even when the message is blank.
			if(contact.length()>64){
				Toast.makeText(this, "联系方式过长！", Toast.LENGTH_LONG).show();
			}else{
				if (Util.empty(msg)) {
					Toast.makeText(this, "内容不能为空！", Toast.LENGTH_LONG).show();
				} else {
					String msg_a = null;
					String contact_a = null;
					// URLEncoder turns spaces into "+" and encodes non-ASCII text as UTF-8 percent
					// escapes; for example "a b" becomes "a+b". UTF-8 is a charset every Java
					// runtime must support, so the catch is not reached in practice.
					try {
						msg_a = URLEncoder.encode(msg,"UTF-8");
						contact_a = URLEncoder.encode(contact,"UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					// Only desc and contact are encoded; userid goes into the query exactly as the
					// intent gave it.
					String url = PalyUrl.getUrl()+ "index.php?r=APPApi/feedback"+"&userid="+userid+"&desc="+msg_a+"&contact="+contact_a;

                   System.out.println("aaaaaaaaaaaaaaaaa:"+url);
					AsyncHttpClientProxy.getJson(this, url, new AsyncHttpClientProxy.iAsyncHttpClientProxyListener() {
						@Override
						public void successHandler(JSONObject resultJsonObject) {
							try {
								String code = resultJsonObject.get("errcode").toString();
								System.out.println("code:"+code);

								// Any errcode other than "0" shows no message, and the typed text
								// stays in both fields.
								if(code.equals("0")){
									Toast.makeText(FL_feedbackActivity.this, "提交成功！", Toast.LENGTH_LONG).show();
									input_msg.setText("");
									input_contact.setText("");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						@Override
						public void failureHandleer(VolleyError error) {
							Toast.makeText(FL_feedbackActivity.this, "提交失败！", Toast.LENGTH_LONG).show();
                        }
					});
				}
			}

			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key gets the same slide-out animation as the on-screen back button. The event
		// is still passed to the superclass afterwards.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.stop_x, R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause below so the analytics library can time how long this
		// screen is in front.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
