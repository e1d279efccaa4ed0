/*
 * Shows conversation rows with avatar, name, last message, time and an unread badge. Tapping a row
 * hides its badge and opens Chat_Activity with the nickname and both user ids. It then logs one of
 * two analytics events, depending on whether either id equals "109229". The first row gets the
 * tv_guanfang tag and a highlighted name colour unless the logged-in user id from ShareUserinfo is
 * "109229".
 */
package com.garralio.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralio.R;
import com.garralio.activity.Chat_Activity;
import com.garralio.bean.Message_Bean.MessageData;
import com.garralio.tools.Util;
import com.garralio.until.ShareUserinfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class Message_Adapter extends BaseAdapter {
	private ArrayList<MessageData> messageList;
	private Context context;
	
	public Message_Adapter(Context context, ArrayList<MessageData> messageList) {
		this.context = context;
		this.messageList = messageList;
	}
	@Override
	public int getCount() {
		return messageList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.delete_item, null);
			holder.news_icon = (ImageView) convertView.findViewById(R.id.news_item_icon);
			holder.tv_point = (TextView) convertView.findViewById(R.id.tv_point);
			holder.news_name = (TextView) convertView.findViewById(R.id.news_item_name);
			holder.news_msg = (TextView) convertView.findViewById(R.id.news_item_message);
			holder.news_time = (TextView) convertView.findViewById(R.id.news_item_time);
			holder.tv_guanfang = (TextView) convertView.findViewById(R.id.tv_guanfang);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final MessageData messageData = messageList.get(position);
		//判断哪些用户是客服，需要特殊对待
		if(position==0 &&!"109229".equals(ShareUserinfo.getUserid(context))){
			holder.tv_guanfang.setVisibility(View.VISIBLE);
			holder.news_name.setTextColor(context.getResources().getColor(R.color.shenhonse));
		}else{
			holder.tv_guanfang.setVisibility(View.GONE);
			holder.news_name.setTextColor(Color.parseColor("#535353"));
		}
		
		// 对红点进行逻辑处理
		if("0".equals(messageData.count)){
			holder.tv_point.setVisibility(View.GONE);
		}else{
			holder.tv_point.setVisibility(View.VISIBLE);
			if(Integer.parseInt(messageData.count)<100){
				holder.tv_point.setText(messageData.count);
			}else{
				holder.tv_point.setText("•••");
			}
		}
		//赋值操作
		holder.news_time.setText(messageData.time);
		holder.news_name.setText(messageData.nickname);
		holder.news_msg.setText(messageData.msg);
		holder.news_icon.setImageURI(Util.getUri(messageData.headimg));
		
		// The listener is replaced on every bind so it always refers to this row's data. Hiding
		// tv_point here changes only the view, and the next bind sets it again from count.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.tv_point.setVisibility(View.GONE);
				Intent intent = new Intent(context, Chat_Activity.class);
				intent.putExtra("nickname", messageData.nickname);
				intent.putExtra("from_id", messageData.from_id);
				intent.putExtra("to_userid", messageData.to_userid);
				context.startActivity(intent);
				if ("109229".equals(messageData.from_id) || "109229".equals(messageData.to_userid)) {
					MobclickAgent.onEvent(context, "chat_service_avatar_click");
				}else{
					MobclickAgent.onEvent(context, "chat_showdetail");
				}

			}
		});
		return convertView;
	}
	
	/**
	 * Declared static so that holders keep no reference to the adapter instance.
	 */
	static class ViewHolder {
        ImageView news_icon;
        TextView tv_point;
        TextView news_name;
        TextView news_msg;
        TextView news_time;
        TextView tv_guanfang;
    }
}
