/*
 * Shows the signed-in user's profile screen and routes taps on its rows to other screens or
 * actions. On each resume it first fills the header from values already stored through
 * ShareUserinfo, then posts the stored user id to the server and saves and shows the reply.
 * Login-only rows re-read the stored user id on every tap and show a toast when it is empty. The
 * logout dialog can clear the "userinfo" preferences, the push account, the cookies and the server
 * session, or just close the host activity. The views bound in onCreateView must exist before
 * onResume, initSystemBar or any click handler uses them.
 */
package com.garralio.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.garralio.R;
import com.garralio.activity.About68_Activity;
import com.garralio.activity.Account_szActivity;
import com.garralio.activity.ActivCenter_Activity;
import com.garralio.activity.BoundPhone_Activity;
import com.garralio.activity.Login_Activity;
import com.garralio.activity.MainActivity;
import com.garralio.activity.My_FriendActivity;
import com.garralio.activity.PlayerDetailActivity;
import com.garralio.dialog.SignInDialog;
import com.garralio.tools.Util;
import com.garralio.until.AsyncHttpClientProxy;
import com.garralio.until.DisplayImageOfVolley;
import com.garralio.until.MyCookieStore;
import com.garralio.until.PalyUrl;
import com.garralio.until.ShareUserinfo;
import com.garralio.until.tibarHerght;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tencent.android.tpush.XGPushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The annotation suppresses the lint check for fragments without a no-argument constructor; the
 * host activity comes in through the constructor below instead.
 */
@SuppressLint("ValidFragment")
public class Fragment_geren extends Fragment implements View.OnClickListener {
	@SuppressWarnings("unused")
	private Context context;
	private ImageView qq_icon;
	/**
	 * weibi holds the value the server returns under "gold" and is shown in weibiView.
	 */
	private String username,weibi;
	private TextView user_name,login_out,weibiView;
	private ImageView user_sex;
	/**
	 * geren_lan1 and geren_lan2 are shown when a user is logged in and geren_lan3 when not;
	 * updateUI and the logout handler switch them.
	 */
	private RelativeLayout geren_lan1, geren_lan2, geren_lan3,account_sz,account_fri,peo_bangphone,peo_libao,peo_huizhang,peo_huodong,peo_about68,pro_mrqd;
	private View view;
	/**
	 * userid holds whatever was last read from storage, so it can lag behind the stored value
	 * until one of the re-reads below runs.
	 */
	private String userid,nickname;
	/**
	 * Used only to call showTab when the gift row is tapped.
	 */
	private MainActivity mainActivity;
	private ImageView denglu;

	@SuppressLint("ValidFragment")
	public Fragment_geren(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.geren, container, false);
		denglu = (ImageView) view.findViewById(R.id.regist_gr);
		geren_lan1 = (RelativeLayout) view.findViewById(R.id.geren_lan1);
		geren_lan2 = (RelativeLayout) view.findViewById(R.id.geren_lan2);
		geren_lan3 = (RelativeLayout) view.findViewById(R.id.geren_lan3);
		account_sz = (RelativeLayout) view.findViewById(R.id.zhanghaoshezhi);
		account_fri = (RelativeLayout) view.findViewById(R.id.peo_friend);
		peo_bangphone = (RelativeLayout) view.findViewById(R.id.peo_bangphone);
		peo_libao = (RelativeLayout) view.findViewById(R.id.peo_libao);
		peo_huizhang = (RelativeLayout) view.findViewById(R.id.peo_huizhang);
		peo_huodong = (RelativeLayout) view.findViewById(R.id.peo_huodong);
		peo_about68 = (RelativeLayout) view.findViewById(R.id.peo_about68);
		pro_mrqd = (RelativeLayout) view.findViewById(R.id.mrqd);
		qq_icon = (ImageView) view.findViewById(R.id.me_touxiang);
		user_name = (TextView) view.findViewById(R.id.user_name);
		user_sex = (ImageView) view.findViewById(R.id.sex_image);
		login_out = (TextView) view.findViewById(R.id.logout);
		weibiView = (TextView) view.findViewById(R.id.weibi);
		// Every listener is this fragment, so onClick tells the rows apart by view id; the
		// geren_lan rows get no listener.
		denglu.setOnClickListener(this);
		account_sz.setOnClickListener(this);
		account_fri.setOnClickListener(this);
		peo_bangphone.setOnClickListener(this);
		login_out.setOnClickListener(this);
		peo_libao.setOnClickListener(this);
		peo_huizhang.setOnClickListener(this);
		peo_huodong.setOnClickListener(this);
		peo_about68.setOnClickListener(this);
		pro_mrqd.setOnClickListener(this);
		qq_icon.setOnClickListener(this);
		// Runs after geren_lan1 is bound, because initSystemBar pads that view.
		initSystemBar();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		System.out.println("Fragment_geren ,onStart"+userid);
	}

	@Override
	public void onResume() {
		super.onResume();
		// updateUI shows cached values at once, and getUserInfo overwrites them when the reply
		// arrives; running both on each resume refreshes the header after returning from login or
		// settings screens.
		updateUI();
		getUserInfo();
	}
	
	/**
	 * 初始化进入应用需设置的UI
	 */
	private void updateUI(){
		nickname = ShareUserinfo.getNickName(getActivity());
		userid = ShareUserinfo.getUserid(getActivity());
		username = ShareUserinfo.getUSername(getActivity());
		weibi = ShareUserinfo.getWeibi(getActivity());
		// The profile block is shown when either the id or the nickname is non-empty; when both
		// are empty, the three rows keep their previous visibility.
		if (!userid.equals("") || !nickname.equals("")){
			// This is called from onResume on the main thread, so the runnable runs immediately
			// rather than being queued.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					String iconurl = ShareUserinfo.getIconURL(getActivity());
					String sex =  ShareUserinfo.getSex(getActivity());
					//登录成功后显示用户信息
					user_name.setText(nickname);
					if (iconurl != null && !iconurl.equals("")) {
						DisplayImageOfVolley.getInstance().DisplayImage(getActivity(), iconurl, qq_icon, R.drawable.dlq_grdl);
					} else {
						qq_icon.setImageResource(R.drawable.dlq_grdl);
					}
					// Both a text value and a numeric code are accepted, e.g. "1" picks the male
					// icon. This path never sets the icon visible again, so once hidden it stays
					// hidden until getUserInfo shows it.
					if (sex.equals("男") || sex.equals("1")) {
						user_sex.setImageResource(R.drawable.man_xhdp);
					} else if (sex.equals("女") || sex.equals("2")) {
						user_sex.setImageResource(R.drawable.gr_xhdp);
					} else {
						user_sex.setVisibility(View.GONE);
					}
					// An empty weibi leaves whatever text weibiView already had.
					if (!Util.empty(weibi)) {
						weibiView.setText(weibi);
					}
				}
			});
			geren_lan1.setVisibility(View.VISIBLE);
			geren_lan2.setVisibility(View.VISIBLE);
			geren_lan3.setVisibility(View.GONE);
		}
	}
	//申请透明栏沉浸状态
	private void initSystemBar() {	
		// Translucent status bars need API 19 (KitKat) or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			tibarHerght.setTranslucentStatus(getActivity(), true);
			// This adds the status bar's height as top padding so the header clears the translucent
			// status bar. It applies only where translucent status is available.
			geren_lan1.setPadding(0, tibarHerght.getStatusBarHeight(getActivity()), 0, 0);
		}
		// The tint manager is set up on every API level and colours the status bar area with
		// popcolor.
		SystemBarTintManager tintManager = new SystemBarTintManager(
				getActivity());
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.popcolor);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// 注销
		case R.id.logout:
			// This only opens the choice dialog. Stored data and the push account are cleared only
			// if the user picks the account option there.
			logout();
			break;
		// 用户头像
		case R.id.me_touxiang:			
			 // The stored id is passed as read, even when it is empty because no one is logged in.
			 Intent detailIntent = new Intent(getActivity(), PlayerDetailActivity.class);
			 detailIntent.putExtra("id", userid);	
			 startActivity(detailIntent);
			 getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);		
			 break;
		// 注册
		case R.id.regist_gr:
			intent = new Intent();
			intent.setClass(getActivity(), Login_Activity.class);
			// Login_Activity receives this extra with the same string as both key and value.
			intent.putExtra("youxi", "youxi");
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);
			break;
		// 账号设置
		case R.id.zhanghaoshezhi:
			// This local shadows the nickname field and is read fresh from storage, then passed
			// under the key "username".
			String nickname = ShareUserinfo.getNickName(getActivity());
			// The user id is re-read from storage on each tap, so a logout done on this screen is
			// seen here.
			userid = ShareUserinfo.getUserid(getActivity());
			if (userid.equals("")){
				Toast.makeText(getActivity(), "请先登录！", Toast.LENGTH_LONG).show();
			} else {
				intent = new Intent();
				intent.setClass(getActivity(), Account_szActivity.class);
				intent.putExtra("username", nickname);
				startActivity(intent);
				System.out.println("传递的参数："+nickname);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);
			}
			break;
		// 绑定手机
		case R.id.peo_bangphone:
			userid = ShareUserinfo.getUserid(getActivity());
			if (userid.equals("")) {
				Toast.makeText(getActivity(), "请先登录！", Toast.LENGTH_LONG).show();
			} else {
				intent = new Intent();
				intent.setClass(getActivity(), BoundPhone_Activity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);
			}
			break;
		// 我的朋友
		case R.id.peo_friend:
			userid = ShareUserinfo.getUserid(getActivity());
			if (userid.equals("")) {
				Toast.makeText(getActivity(), "请先登录！", Toast.LENGTH_LONG).show();
			} else {
				intent = new Intent();
				intent.setClass(getActivity(), My_FriendActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);
			}
			break;
		case R.id.peo_libao:
			userid = ShareUserinfo.getUserid(getActivity());
			if (userid.equals("")) {
				Toast.makeText(getActivity(), "请先登录！", Toast.LENGTH_LONG).show();
			} else {
				// The gift row switches a tab in the host activity instead of starting a new
				// screen.
				mainActivity.showTab();
			}
			break;
		// 徽章
		case R.id.peo_huizhang:
			// The badge row only shows a toast.
			Toast.makeText(getActivity(), "暂未开放！", Toast.LENGTH_LONG).show();
			break;
		// 每日签到
		case R.id.mrqd:
			 final SignInDialog dialog = new SignInDialog(getActivity());
			 dialog.show(getActivity().getSupportFragmentManager(),null);
			 // Forces the dialog fragment's transaction to run now, so its Dialog exists; without
			 // this, getDialog() on the next line would still be null.
			 getActivity().getSupportFragmentManager().executePendingTransactions();
			 dialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					// The dialog fragment's own listener, replaced here, removes the fragment.
					dialog.onDismiss(arg0);
					// Refetches the profile once the sign-in dialog closes.
					getUserInfo();
				}
			});
			break;
		// The activity-centre and about rows need no login check.
		case R.id.peo_huodong:
			intent = new Intent();
			intent.setClass(getActivity(), ActivCenter_Activity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);
			break;
		case R.id.peo_about68:
			intent = new Intent();
			intent.setClass(getActivity(), About68_Activity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);
			break;
		}
	}
    // 退出登录
	public void logout() {
		// Builds a custom dialog with two choices: log out of the account (loyout_counts) or leave
		// the app (loyout_app).
		final Dialog loyout_dialog = new Dialog(getActivity(), R.style.Custom_Progress);
		loyout_dialog.setContentView(R.layout.logout_dialog);
		LinearLayout loyout_counts = (LinearLayout) loyout_dialog.findViewById(R.id.loyout_counts);
		LinearLayout loyout_app = (LinearLayout) loyout_dialog.findViewById(R.id.loyout_app);
		loyout_counts.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//隐藏用户头像
				geren_lan1.setVisibility(View.GONE);
				geren_lan2.setVisibility(View.GONE);
				geren_lan3.setVisibility(View.VISIBLE);
				//清除存储的数据
				SharedPreferences share = getActivity().getSharedPreferences(
						"userinfo", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = share.edit();
				// Only these keys are removed; the "username" and "weibi" values written by
				// getUserInfo stay stored.
				editor.remove("nickname");
				editor.remove("sex");
				editor.remove("iconurl");
				editor.remove("actuserinfo");
				editor.remove("userid");
				editor.remove("bd_phone");
				// commit writes synchronously, so the login-gated rows see an empty user id right
				// after this.
				editor.commit();
				// Uses MiPush on MIUI devices and XG push on all others, so the same choice
				// decides which service is cleared.
				if(Util.isMIUI()){
					// The userid field still holds the id read before the removal above, so the
					// account being unset is the one that was just logged out.
					MiPushClient.unsetUserAccount(getActivity(), userid, null);
					MiPushClient.unsubscribe(getActivity(), "0", null);
					MiPushClient.unsubscribe(getActivity(), "1", null);
					MiPushClient.unsubscribe(getActivity(), "2", null);
				}else{
					//继续启用TPush，这样可以使用TPush的推送功能		
					XGPushManager.registerPush(getActivity(), "*");
					XGPushManager.deleteTag(getActivity(), "0");
					XGPushManager.deleteTag(getActivity(), "1");
					XGPushManager.deleteTag(getActivity(), "2");
				}
				//清除存储的Cookie
				MyCookieStore mycook = new MyCookieStore(getActivity());
				mycook.delCookie();
				mycook.close();
				//发送退出登录的请求
				String url = PalyUrl.getUrl() + "index.php?r=APPApi/logout";
				System.out.println("请求清理。。。。。。。。。。。。。。。。。。。。。。。。。"+url);
				// Both outcomes of the logout request are ignored; local state is cleared whether
				// or not the server answers.
				AsyncHttpClientProxy.getJson(getActivity(), url,
						new AsyncHttpClientProxy.iAsyncHttpClientProxyListener() {

							@Override
							public void successHandler(JSONObject resultJsonObject) {
								System.out.println("请求清理.........................");
							}

							@Override
							public void failureHandleer(VolleyError error) {

							}
						});
				loyout_dialog.dismiss();
			}
		
		});
		// This option finishes the host activity but keeps the stored login data.
		loyout_app.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loyout_dialog.dismiss();
				getActivity().finish();
			
			}
		});
		loyout_dialog.show();
		// Runs as soon as the dialog is shown, before the user picks either option.
		MainActivity.resetChat();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	//向服务器请求用户信息
	private void getUserInfo(){
		// The id is re-read here, and the request is sent even when it is empty.
		userid = ShareUserinfo.getUserid(getActivity());
		String requestUrl = PalyUrl.getUrl()+ "index.php?r=APPApi/userInfo";
		Map<String,String> map = new HashMap<String,String>();
		map.put("userid",userid);
		Util.sendRequest(getActivity(), Request.Method.POST, requestUrl, map, new Util.AsyncListener(){

			@Override
			public void onException(Object exceptionInfo) {
				// The screen may have closed while the request was out.
				if (getActivity() == null) {
					return;
				}
				Util.showToast(getActivity(),"请求数据出现错误", Toast.LENGTH_LONG);
			}

			@Override
			public void onComplete(JSONObject jsonObject) {
				if (getActivity() == null) {
					return;
				}
				// These locals shadow the fields, so the reply updates storage and views but not
				// the fields; the next updateUI reads them from storage again.
				String nickname = "",userid = "",username = "",weibi = "",iconurl = "", sex = "";
				// Keys are read in order. If one is missing, e.g. in an error reply, nothing is
				// saved or shown, so the stored login stays.
				try {
					nickname = jsonObject.getString("nickname");
					userid = jsonObject.getString("id");
					username = jsonObject.getString("username");
					weibi = jsonObject.getString("gold");
					iconurl = jsonObject.getString("headimg");
					sex = jsonObject.getString("sex");
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				//存储用户数据到本地
				SharedPreferences share = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = share.edit();
				editor.putString("nickname", nickname);
				editor.putString("userid", userid);
				editor.putString("username", username);
				editor.putString("weibi", weibi);
				editor.putString("iconurl", iconurl);
				editor.putString("sex", sex);
				editor.commit();
				//显示请求结果
				user_name.setText(nickname);
				if (iconurl != null && !iconurl.equals("")) {
					DisplayImageOfVolley.getInstance().DisplayImage(getActivity(), iconurl, qq_icon, R.drawable.dlq_grdl);
				} else {
					qq_icon.setImageResource(R.drawable.dlq_grdl);
				}
				if (sex.equals("男") || sex.equals("1")) {
					// Unlike updateUI, this path makes the sex icon visible again, so an icon
					// hidden earlier comes back.
					user_sex.setVisibility(View.VISIBLE);
					user_sex.setImageResource(R.drawable.man_xhdp);
				} else if (sex.equals("女") || sex.equals("2")) {
					user_sex.setVisibility(View.VISIBLE);
					user_sex.setImageResource(R.drawable.gr_xhdp);
				} else {
					user_sex.setVisibility(View.GONE);
				}
				if (!Util.empty(weibi)) {
					weibiView.setText(weibi);
				}
			}
			
		});
	}
	
}
