/*
 * Lists related gift packs, each row showing icon, name, server and a state derived from two
 * server timestamps in seconds and a remaining count. When current_time is past start_time the
 * pack is open: a count of 0 shows the ended labels, any other count shows a progress bar, a
 * percentage and a claim button labelled by is_get. Otherwise the row shows the start time, as "今天
 * HH:mm" when it falls on the same calendar day as current_time and as "MM-dd HH:mm" otherwise.
 * Tapping claim opens GetLiBao_Activity and finishes the hosting Activity, which is why the
 * constructor takes an Activity.
 */
package com.garralio.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garralio.R;
import com.garralio.activity.GetLiBao_Activity;
import com.garralio.bean.GetLiBao_Bean.CorrelationData;
import com.garralio.tools.Util;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class GiftCorrelation_Adapter extends BaseAdapter {

	private Activity context;
	private ArrayList<CorrelationData> correlation;

	public GiftCorrelation_Adapter(Activity context,
			ArrayList<CorrelationData> correlation) {
		this.context = context;
		this.correlation = correlation;
	}

	@Override
	public int getCount() {
		return correlation.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.libao_item, null);
			holder.iv_libao_icon = (ImageView) convertView
					.findViewById(R.id.iv_libao_icon);
			holder.tv_libao_name = (TextView) convertView
					.findViewById(R.id.tv_libao_name);
			holder.tv_libao_quanfu = (TextView) convertView
					.findViewById(R.id.tv_libao_quanfu);
			holder.tv_libao_linghao = (TextView) convertView
					.findViewById(R.id.tv_libao_linghao);
			holder.tv_libao_weikaiqi = (TextView) convertView
					.findViewById(R.id.tv_libao_weikaiqi);
			holder.tv_libao_jieshu = (TextView) convertView
					.findViewById(R.id.tv_libao_jieshu);
			holder.tv_libao_baifen = (TextView) convertView
					.findViewById(R.id.tv_libao_baifen);
			holder.tv_libao_time = (TextView) convertView
					.findViewById(R.id.tv_libao_time);
			holder.tv_libao_yijieshu = (TextView) convertView
					.findViewById(R.id.tv_libao_yijieshu);
			holder.pb_libao = (ProgressBar) convertView
					.findViewById(R.id.pb_libao);
			holder.ll_libao_probar = (LinearLayout) convertView
					.findViewById(R.id.ll_libao_probar);
			holder.ll_libao_time = (LinearLayout) convertView
					.findViewById(R.id.ll_libao_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows are reused, so every state-dependent view is hidden first and the branches below
		// show only the ones they need.
		holder.ll_libao_probar.setVisibility(View.GONE);
		holder.ll_libao_probar.setVisibility(View.GONE);
		holder.tv_libao_linghao.setVisibility(View.GONE);
		holder.tv_libao_weikaiqi.setVisibility(View.GONE);
		holder.tv_libao_jieshu.setVisibility(View.GONE);
		holder.tv_libao_yijieshu.setVisibility(View.GONE);

		final CorrelationData linBaoData = correlation.get(position);
		final String mLiBaoID = linBaoData.id;
		// Both times are seconds held as strings; a non-numeric value throws NumberFormatException
		// out of getView.
		long current_time = Long.parseLong(linBaoData.current_time);// 系统时间
		long start_time = Long.parseLong(linBaoData.start_time);// 开始时间
		String game_server = linBaoData.game_server;// 区服
		// Used directly as progress and percent: 35 sets the bar to 35 and the text to "35%".
		int libaono = Integer.parseInt(linBaoData.libaono);
		String logo = linBaoData.logo;
		String name = linBaoData.name;
		final String is_get = linBaoData.is_get;
		holder.iv_libao_icon.setImageURI(Util.getUri(logo));
		holder.tv_libao_name.setText(name);
		holder.tv_libao_quanfu.setText(game_server);
		// Equal times count as not started and take the else branch.
		if (current_time > start_time) {
			holder.ll_libao_time.setVisibility(View.GONE);
			holder.tv_libao_weikaiqi.setVisibility(View.GONE);

			if (libaono == 0) {
				holder.tv_libao_yijieshu.setVisibility(View.VISIBLE);
				holder.tv_libao_jieshu.setVisibility(View.VISIBLE);
				holder.ll_libao_probar.setVisibility(View.GONE);
				holder.tv_libao_linghao.setVisibility(View.GONE);
			} else {
				holder.tv_libao_yijieshu.setVisibility(View.GONE);
				holder.tv_libao_jieshu.setVisibility(View.GONE);

				holder.ll_libao_probar.setVisibility(View.VISIBLE);
				holder.tv_libao_linghao.setVisibility(View.VISIBLE);
				holder.pb_libao.setProgress(libaono);
				holder.tv_libao_baifen.setText(libaono + "%");

				// Only "1" shows the yiling label; any other value, null included, shows linghao.
				if("1".equals(is_get)){
					holder.tv_libao_linghao
					.setText(R.string.yiling);
				}else{
					holder.tv_libao_linghao
					.setText(R.string.linghao);
				}
			}
		} else {
			holder.ll_libao_time.setVisibility(View.VISIBLE);
			holder.tv_libao_weikaiqi.setVisibility(View.VISIBLE);
			String current = getTime(current_time);
			String start = getTime(start_time);

			// Both times are reduced to yyyyMMdd strings, so equal strings mean the same local day
			// and only the clock time is shown.
			if (current.equals(start)) {
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				// Seconds are turned into milliseconds for Date: 90 becomes 90000.
				Date date = new Date(start_time * 1000);
				String timeString = sdf.format(date);
				holder.tv_libao_time.setText("今天 " + timeString);
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
				Date date = new Date(start_time * 1000);
				String timeString = sdf.format(date);
				holder.tv_libao_time.setText(timeString);
			}
		}

		// The claim button is only visible in the open branch with a non-zero count, so only those
		// rows can fire this.
		holder.tv_libao_linghao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mGetLiBao_Activity = new Intent(context,
						GetLiBao_Activity.class);
				mGetLiBao_Activity.putExtra("is_get", is_get);
				mGetLiBao_Activity.putExtra("mLiBaoID", mLiBaoID);
				context.startActivity(mGetLiBao_Activity);
				// The hosting Activity is finished right after launch, so Back from the claim
				// screen does not return to this list.
				context.finish();
			}
		});

		return convertView;
	}

	@SuppressLint("SimpleDateFormat")
	private String getTime(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date date = new Date(time * 1000);
		String timeString = sdf.format(date);
		return timeString;
	}

	/** View holder **/
	class ViewHolder {
		ImageView iv_libao_icon;
		TextView tv_libao_name;
		TextView tv_libao_quanfu;
		TextView tv_libao_linghao;
		TextView tv_libao_weikaiqi;
		TextView tv_libao_jieshu;
		TextView tv_libao_baifen;
		TextView tv_libao_time;
		TextView tv_libao_yijieshu;
		ProgressBar pb_libao;
		LinearLayout ll_libao_probar;
		LinearLayout ll_libao_time;
	}
}
