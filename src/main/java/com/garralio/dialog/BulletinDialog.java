/*
 * Shows a title-less dialog fragment with a transparent window that lists bulletin images, built
 * from a list handed to the constructor. onCreateView inflates the layout, then initData keeps
 * only entries whose is_valid is "0", and initEvent wires the close button, the history link and
 * list item taps. An item tap either calls back to the host, opens a sign-in dialog or starts a
 * detail activity. The close button dismisses this dialog and opens CloseBulletinDialog. A counter
 * shared by the item and history handlers decides whether closing is reported as an analytics
 * event.
 */
package com.garralio.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garralio.R;
import com.garralio.activity.BulletinDetailActivity;
import com.garralio.activity.HistoryBulletin_Activity;
import com.garralio.bean.BulletinDetail_Bean;
import com.garralio.tools.Bulletin_Adapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 公告dialog
 */
@SuppressLint("ValidFragment")
public class BulletinDialog extends DialogFragment implements View.OnClickListener {
	private ImageView iv_bulletin_close;// 关闭
	private TextView tv_bulliten_lookbulliten;// 查看历史公告
	private ListView lv_bulletin;// 公告内容
	private Context context;
	/**
	 * Full list from the caller, which initData filters. Only the three-argument constructor sets
	 * it and the click callback.
	 */
	private ArrayList<BulletinDetail_Bean.BulletinDetailData> bulletinDetailData;
	private FragmentManager fragmentManage;
	/**
	 * Valid entries in the same order as the images given to the adapter, so a list position
	 * indexes both.
	 */
	private ArrayList<BulletinDetail_Bean.BulletinDetailData> newBulletinDetailData = new ArrayList<BulletinDetail_Bean.BulletinDetailData>();
	/**
	 * Counts item taps and history opens. onClick sends the close event only while it is still 0.
	 */
	private int flag = 0;// 判断有没有点过跳转地址和历史公告
	Click click;

	public BulletinDialog(Context context) {
		this.context = context;
	}

	public BulletinDialog(Context context,
			ArrayList<BulletinDetail_Bean.BulletinDetailData> bulletinDetailData,
			Click click) {
		this.context = context;
		this.bulletinDetailData = bulletinDetailData;
		this.click = click;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Transparent, so only the layout's own drawing shows.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 透明
		final View view = inflater.inflate(R.layout.dialog_bulletin, container);
		iv_bulletin_close = (ImageView) view
				.findViewById(R.id.iv_bulletin_close);
		tv_bulliten_lookbulliten = (TextView) view
				.findViewById(R.id.tv_bulliten_lookbulliten);
		lv_bulletin = (ListView) view.findViewById(R.id.lv_bulletin);
		// Kept so the close handler can show the follow-up dialog through the activity's fragment
		// manager.
		fragmentManage = getActivity().getSupportFragmentManager();
		initData();
		initEvent();
		return view;
	}

	private void initData() {
		ArrayList<String> imageData = new ArrayList<String>();
		// Example: with is_valid values "0", "1", "0", the adapter gets the images of entries 0
		// and 2, and newBulletinDetailData holds those two entries. Tapping row 1 therefore reads
		// original entry 2.
		for (int i = 0; i < bulletinDetailData.size(); i++) {
			if ("0".equals(bulletinDetailData.get(i).is_valid)) {
				imageData.add(bulletinDetailData.get(i).image);
				newBulletinDetailData.add(bulletinDetailData.get(i));
			}
		}

		lv_bulletin.setAdapter(new Bulletin_Adapter(getActivity(), imageData));

	}

	private void initEvent() {
		iv_bulletin_close.setOnClickListener(this);
		tv_bulliten_lookbulliten.setOnClickListener(this);
		lv_bulletin.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent;
				flag++;
				// Checks run in order. An entry with is_banner "-1" goes to the host callback even
				// if its is_qiandao is "1". Only entries matching neither check open the detail
				// activity.
				if ("-1".equals(newBulletinDetailData.get(position).is_banner)) {
					click.click();
				} else if ("1".equals(newBulletinDetailData.get(position).is_qiandao)) {
					SignInDialog dialog = new SignInDialog(getActivity());
					dialog.show(getActivity().getSupportFragmentManager(), null);
				} else {
					// The detail screen gets the entry's fields as extras under these keys, with
					// the image passed as icon_url.
					intent = new Intent(getActivity(),
							BulletinDetailActivity.class);
					intent.putExtra("appnotice",
							newBulletinDetailData.get(position).appnotice);
					intent.putExtra("game_name",
							newBulletinDetailData.get(position).game_name);
					intent.putExtra("icon_url",
							newBulletinDetailData.get(position).image);
					intent.putExtra("jump_address",
							newBulletinDetailData.get(position).jump_address);
					intent.putExtra("horizontal",
							newBulletinDetailData.get(position).horizontal);
					intent.putExtra("is_valid",
							newBulletinDetailData.get(position).is_valid);
					intent.putExtra("is_jump",
							newBulletinDetailData.get(position).is_jump);
					intent.putExtra("wang_desc",
							newBulletinDetailData.get(position).wang_desc);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * 响应事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_bulletin_close:// 关闭
			// Dismisses first, then shows the confirmation dialog, which can store the time when
			// the user asks not to be reminded again.
			dismiss();
			CloseBulletinDialog closeBulletinDialog = new CloseBulletinDialog(
					context);
			closeBulletinDialog.show(fragmentManage, null);
			// Reported only when no item tap or history open happened before closing.
			if (flag == 0) {
				MobclickAgent.onEvent(context, "notice_close");
			}
			break;
		case R.id.tv_bulliten_lookbulliten:// 查看历史公告
			flag++;
			MobclickAgent.onEvent(context, "notice_history");
			Intent intent = new Intent(getActivity(),
					HistoryBulletin_Activity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	public interface Click {
		void click();
	}
}
