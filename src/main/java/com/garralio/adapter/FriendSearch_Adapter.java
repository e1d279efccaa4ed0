/*
 * Lists friend search results, reusing row views through a ViewHolder kept in each view's tag.
 * Every bind fills the sex icon, avatar and nickname from the FriendData at that position and
 * attaches a click listener that opens Chat_Activity with the friend's nickname, id and type 1.
 */
package com.garralio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralio.R;
import com.garralio.activity.Chat_Activity;
import com.garralio.bean.SearchFriend_Bean;
import com.garralio.tools.Util;

import java.util.ArrayList;

public class FriendSearch_Adapter extends BaseAdapter{

	private Context context;	
	/**
	 * Held as given and read on every getCount, getView and click, so it must not shrink while
	 * rows are shown.
	 */
	private ArrayList<SearchFriend_Bean.FriendData> friendList;
	public FriendSearch_Adapter(Context context,ArrayList<SearchFriend_Bean.FriendData> friendList){
		this.context = context;
		this.friendList = friendList;
	}
	@Override
	public int getCount() {
		return friendList.size();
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
		// On first use the row is inflated and its views looked up once; reused views take the
		// holder from their tag and skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = View.inflate(context, R.layout.chat_search_item, null);
			holder.sex = (ImageView) convertView.findViewById(R.id.iv_chatlistviewitem_sex);
			holder.icon = (ImageView)convertView.findViewById(R.id.chat_item_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_chatlistviewitem_name);
			//利用setTag将数据与view绑定
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SearchFriend_Bean.FriendData friendData = friendList.get(position);
			// Only sex "1" and "2" set an icon. Any other value clears the icon of the reused view.
			if ("1".equals(friendData.sex)) {
				holder.sex.setImageResource(R.drawable.man_xhdp);
			} else if ("2".equals(friendData.sex)) {
				holder.sex.setImageResource(R.drawable.gr_xhdp);
			} else {
				holder.sex.setImageResource(0);
			}
			// Avatar and name are set on every bind because a reused holder still shows the
			// previous friend's values.
			holder.icon.setImageURI(Util.getUri(friendData.headimg));
			holder.name.setText(friendData.nickname);
			
			// A new listener on every bind makes a reused view open the chat for its current
			// position, not the one it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,Chat_Activity.class);
					intent.putExtra("nickname",friendList.get(position).nickname);
					intent.putExtra("to_userid", friendList.get(position).id);
					intent.putExtra("type", 1);
					context.startActivity(intent);
				}
			});			
			return convertView;
	}
	/** View holder **/
	static class ViewHolder {
	      ImageView icon,sex;
	      TextView name;
	}
}
