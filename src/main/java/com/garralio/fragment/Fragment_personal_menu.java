/*
 * Shows the personal menu: the stored nickname and avatar when a user id exists, plus tiles that
 * open login, Two_Activity, a game category list, feedback or About68_Activity. onCreateView
 * inflates the layout and registers this fragment as the click listener of every tappable view.
 * onStart reloads user info each time the fragment starts, and onClick dispatches by view id. The
 * user id is read from ShareUserinfo again before each login-dependent action.
 */
package com.garralio.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralio.R;
import com.garralio.activity.About68_Activity;
import com.garralio.activity.FL_feedbackActivity;
import com.garralio.activity.Games_Classify_Activity;
import com.garralio.activity.Login_Activity;
import com.garralio.activity.Two_Activity;
import com.garralio.until.DisplayImageOfVolley;
import com.garralio.until.ShareUserinfo;

@SuppressLint("NewApi")
public class Fragment_personal_menu extends Fragment implements View.OnClickListener {

	private View view;

	private ImageView gr_erweima, user_icon;
	private TextView user_name, p_regiest;
	private RelativeLayout fl_Card, fl_RPG, fl_JJC, fl_TAB, fl_STG, fl_ACT, fl_onhook, fl_SLG;
	private LinearLayout fl_contact, fl_feedback;
	/**
	 * An empty string means no user is logged in; it is refreshed in onStart and again in the
	 * login-dependent click cases.
	 */
	private String userid;

	public Fragment_personal_menu() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	@SuppressLint("CutPasteId")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.personal_menu, container, false);

		p_regiest = (TextView) view.findViewById(R.id.head_sign);
		fl_feedback = (LinearLayout) view.findViewById(R.id.fl_feedback);
		user_icon = (ImageView) view.findViewById(R.id.civ);
		// p_regiest and user_name both refer to the same head_sign view, so the label showing the
		// nickname is also the one that opens login when tapped.
		user_name = (TextView) view.findViewById(R.id.head_sign);
		gr_erweima = (ImageView) view.findViewById(R.id.erweima_image);
		fl_Card = (RelativeLayout) view.findViewById(R.id.fl_Card);
		fl_RPG = (RelativeLayout) view.findViewById(R.id.fl_RPG);
		fl_JJC = (RelativeLayout) view.findViewById(R.id.fl_JJC);
		fl_TAB = (RelativeLayout) view.findViewById(R.id.fl_TAB);
		fl_STG = (RelativeLayout) view.findViewById(R.id.fl_STG);
		fl_ACT = (RelativeLayout) view.findViewById(R.id.fl_ACT);
		fl_onhook = (RelativeLayout) view.findViewById(R.id.fl_onhook);
		fl_SLG = (RelativeLayout) view.findViewById(R.id.fl_SLG);
		fl_contact = (LinearLayout) view.findViewById(R.id.fl_contact);
		// Every view registered here is handled by this fragment's onClick switch on view id.
		p_regiest.setOnClickListener(this);
		fl_feedback.setOnClickListener(this);
		gr_erweima.setOnClickListener(this);
		fl_Card.setOnClickListener(this);
		fl_RPG.setOnClickListener(this);
		fl_JJC.setOnClickListener(this);
		fl_TAB.setOnClickListener(this);
		fl_STG.setOnClickListener(this);
		fl_ACT.setOnClickListener(this);
		fl_onhook.setOnClickListener(this);
		fl_SLG.setOnClickListener(this);
		fl_contact.setOnClickListener(this);

		return view;

	}

	@Override
	public void onStart() {

		super.onStart();
		System.out.println("pponStart");
		// Read on every start, so a login finished in another activity shows up here when the user
		// comes back.
		userid = ShareUserinfo.getUserid(getActivity());
		if (!userid.equals("")) {
			// onStart already runs on the UI thread, so runOnUiThread executes this block at once
			// rather than posting it.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					String nickname = ShareUserinfo.getNickName(getActivity());
					System.out.println("分类页面拿到的昵称");
					String iconurl = ShareUserinfo.getIconURL(getActivity());
					user_name.setText(nickname);
					// A null or empty icon URL falls back to the dlq_grdl drawable; otherwise the
					// image is loaded through Volley, with dlq_grdl passed as its default
					// resource.
					if (iconurl != null && !iconurl.equals(""))
						DisplayImageOfVolley.getInstance().DisplayImage(getActivity(), iconurl, user_icon,
								R.drawable.dlq_grdl);
					else {
						user_icon.setImageResource(R.drawable.dlq_grdl);
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.head_sign:

			userid = ShareUserinfo.getUserid(getActivity());
			// Opens login only when no user id is stored; a tap while logged in does nothing.
			if (userid.equals("")) {
				Intent registeIntent = new Intent();
				registeIntent.setClass(getActivity(), Login_Activity.class);
				startActivity(registeIntent);
				// 实现自定义的切换动画
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);
			}
			break;

		case R.id.erweima_image:
			Intent twoIntent = new Intent();
			twoIntent.setClass(getActivity(), Two_Activity.class);
			startActivity(twoIntent);
			// 实现自定义的切换动画
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);
			break;

		// Each category tile passes a fixed category name to intent_fun. Games_Classify_Activity
		// receives only that string, so this switch alone defines which tile opens which category.
		case R.id.fl_Card:
			intent_fun("休闲益智");
			break;
		case R.id.fl_RPG:
			intent_fun("射击游戏");
			break;
		case R.id.fl_JJC:
			intent_fun("动作游戏");
			break;
		case R.id.fl_TAB:
			intent_fun("体育竞技");
			break;
		case R.id.fl_STG:
			intent_fun("赛车游戏");
			break;
		case R.id.fl_ACT:
			intent_fun("休闲棋牌");
			break;
		case R.id.fl_SLG:
			intent_fun("角色扮演");
			break;
		case R.id.fl_onhook:
			intent_fun("网游");
			break;

		case R.id.fl_feedback:

			userid = ShareUserinfo.getUserid(getActivity());
			// An empty user id shows a toast asking the user to log in; otherwise the id is passed
			// to the feedback screen as the "userid" extra.
			if (userid.equals("") || userid == null) {
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_LONG).show();
			} else {

				Intent feedbackIntent = new Intent();
				feedbackIntent.setClass(getActivity(), FL_feedbackActivity.class);
				feedbackIntent.putExtra("userid", userid);
				startActivity(feedbackIntent);
				// 实现自定义的切换动画
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);
			}
			break;
		case R.id.fl_contact:
			Intent intent = new Intent();
			intent.setClass(getActivity(), About68_Activity.class);
			startActivity(intent);
			// 实现自定义的切换动画
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);
			break;

		}
	}

	/**
	 * Opens Games_Classify_Activity with the given name as the "classifyname" extra and uses the
	 * same slide-in transition as the other launches.
	 */
	public void intent_fun(String parameter) {

		Intent intent = new Intent();
		intent.setClass(getActivity(), Games_Classify_Activity.class);
		intent.putExtra("classifyname", parameter);
		startActivity(intent);
		System.out.println("传递的参数：" + parameter);
		// 实现自定义的切换动画
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);

	}

	@Override
	public void onStop() {

		super.onStop();
		System.out.println("pp_onstop");

	}

	@Override
	public void onResume() {

		super.onResume();
		System.out.println("pp_onResume");

	}

}
