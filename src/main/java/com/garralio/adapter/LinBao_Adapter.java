/*
 * Lists gift packs. Each row shows icon, name and server, and then one of three states: a start
 * time while not yet open; an ended state once open with none left; or, once open with some left,
 * a progress bar, a percentage and a claim text. The open check compares start_time with the
 * current_time carried in the row data, both in seconds, rather than with the device clock.
 * Tapping the claim text starts GetLiBao_Activity with the pack id and its is_get flag.
 * notifyDataSetChanged(ArrayList) swaps in a new list before refreshing.
 */
package com.garralio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garralio.R;
import com.garralio.activity.GetLiBao_Activity;
import com.garralio.bean.LiBao_Bean;
import com.garralio.bean.LiBao_Bean.LinBaoData;
import com.garralio.tools.Util;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class LinBao_Adapter extends BaseAdapter {

	/**
	 * Replaced as a whole by notifyDataSetChanged(ArrayList); getCount and getView read it
	 * directly.
	 */
	private ArrayList<LinBaoData> mLinBaoList;
	private Context context;
	public LinBao_Adapter(Context context, ArrayList<LinBaoData> mLinBaoList) {
		this.mLinBaoList = mLinBaoList;
		this.context = context;
	}

	/** 替换礼包数据并刷新列表 */
	public void notifyDataSetChanged(ArrayList<LinBaoData> mLinBaoList) {
		this.mLinBaoList = mLinBaoList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mLinBaoList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("SimpleDateFormat") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.libao_item, null);
			holder.iv_libao_icon = (ImageView) convertView.findViewById(R.id.iv_libao_icon);
			holder.tv_libao_name = (TextView) convertView.findViewById(R.id.tv_libao_name);
			holder.tv_libao_quanfu = (TextView) convertView.findViewById(R.id.tv_libao_quanfu);
			holder.tv_libao_linghao = (TextView) convertView.findViewById(R.id.tv_libao_linghao);
			holder.tv_libao_weikaiqi = (TextView) convertView.findViewById(R.id.tv_libao_weikaiqi);
			holder.tv_libao_jieshu = (TextView) convertView.findViewById(R.id.tv_libao_jieshu);
			holder.tv_libao_baifen = (TextView) convertView.findViewById(R.id.tv_libao_baifen);
			holder.tv_libao_time = (TextView) convertView.findViewById(R.id.tv_libao_time);
			holder.tv_libao_yijieshu = (TextView) convertView.findViewById(R.id.tv_libao_yijieshu);
			holder.pb_libao = (ProgressBar) convertView.findViewById(R.id.pb_libao);
			holder.ll_libao_probar = (LinearLayout) convertView.findViewById(R.id.ll_libao_probar);
			holder.ll_libao_time = (LinearLayout) convertView.findViewById(R.id.ll_libao_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Hides every state-specific view first so a recycled row keeps nothing from its previous
		// pack; the branches below turn on only what this pack needs.
		holder.ll_libao_probar.setVisibility(View.GONE);
		holder.ll_libao_probar.setVisibility(View.GONE);
		holder.tv_libao_linghao.setVisibility(View.GONE);
		holder.tv_libao_weikaiqi.setVisibility(View.GONE);
		holder.tv_libao_jieshu.setVisibility(View.GONE);
		holder.tv_libao_yijieshu.setVisibility(View.GONE);
		
		LiBao_Bean.LinBaoData linBaoData = mLinBaoList.get(position);
		final String mLiBaoID = linBaoData.id;
		// The times are numeric strings in seconds (they are multiplied by 1000 for Date below);
		// libaono is read as a whole-number percentage.
		long current_time = Long.parseLong(linBaoData.current_time);
		long start_time = Long.parseLong(linBaoData.start_time);
		String game_server = linBaoData.game_server;
		int libaono = Integer.parseInt(linBaoData.libaono);
		String logo = linBaoData.logo;
		String name = linBaoData.name;
		final String is_get = linBaoData.is_get;
		holder.iv_libao_icon.setImageURI(Util.getUri(logo));
		
		holder.tv_libao_name.setText(name);
		holder.tv_libao_quanfu.setText(game_server);
		// The comparison is strict, so a pack whose start_time equals current_time, for example
		// both 1000, still shows as not yet open.
		if (current_time>start_time) {
			holder.ll_libao_time.setVisibility(View.GONE);
			holder.tv_libao_weikaiqi.setVisibility(View.GONE);
			// libaono 0 shows both ended labels. Any other value, for example 40, sets the bar to
			// 40 and the text to "40%".
			if(libaono==0){
				holder.tv_libao_yijieshu.setVisibility(View.VISIBLE);
				holder.tv_libao_jieshu.setVisibility(View.VISIBLE);
				holder.ll_libao_probar.setVisibility(View.GONE);
				holder.tv_libao_linghao.setVisibility(View.GONE);
			}else{
				holder.tv_libao_yijieshu.setVisibility(View.GONE);
				holder.tv_libao_jieshu.setVisibility(View.GONE);
				holder.ll_libao_probar.setVisibility(View.VISIBLE);
				holder.tv_libao_linghao.setVisibility(View.VISIBLE);
				holder.pb_libao.setProgress(libaono);
				holder.tv_libao_baifen.setText(libaono+"%");
				// Only the string "1" selects the yiling text; any other value, including null,
				// shows linghao.
				if ("1".equals(is_get)) {
					holder.tv_libao_linghao.setText(R.string.yiling);
				}else{
					holder.tv_libao_linghao.setText(R.string.linghao);
				}
			}
		} else {
			holder.ll_libao_time.setVisibility(View.VISIBLE);
			holder.tv_libao_weikaiqi.setVisibility(View.VISIBLE);
			// Same-day is decided by comparing yyyyMMdd strings in the device's default time zone.
			// The same day gives "今天 " plus HH:mm, for example "今天 09:30"; otherwise the text is
			// MM-dd HH:mm.
			if(getTime(current_time).equals(getTime(start_time))){
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				Date date = new Date(start_time*1000);
				String timeString = sdf.format(date);
				holder.tv_libao_time.setText(new StringBuilder("今天 ").append(timeString).toString());
			}else{
				Date date = new Date(start_time*1000);
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
				String timeString = sdf.format(date);
				holder.tv_libao_time.setText(timeString);
			}
		}
		// The listener is set on every row, including rows where the claim text is hidden, and
		// carries this row's id and is_get.
		holder.tv_libao_linghao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mGetLiBao_Activity = new Intent(context,GetLiBao_Activity.class);
				mGetLiBao_Activity.putExtra("is_get", is_get);
				mGetLiBao_Activity.putExtra("mLiBaoID", mLiBaoID);
				context.startActivity(mGetLiBao_Activity);
			}
		});
		return convertView;
	}
	@SuppressLint("SimpleDateFormat") 
	private String getTime(long time) {
		Date date = new Date(time*1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String timeString = sdf.format(date);
		return timeString;
	}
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
		LinearLayout ll_libao_probar;
		LinearLayout ll_libao_time;
		ProgressBar pb_libao;
	}
}
