/*
 * Binds Friend_Message entries to rows that show an avatar, a name and a sex icon, reusing
 * inflated rows through a ViewHolder kept in each row's tag. onDateChange replaces the backing
 * list and triggers a redraw. The Universal Image Loader singleton is initialised with a default
 * configuration whenever a new row is inflated. Avatars, however, are set here through
 * Util.getUri.
 */
package com.garralio.tools;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garralio.R;
import com.garralio.data.Friend_Message;

import java.util.ArrayList;

public class Friends_Adapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Friend_Message> list = new ArrayList<Friend_Message>();
	private ImageLoader imageLaoder = ImageLoader.getInstance();
	private Activity activity;

	public Friends_Adapter(Activity activity,
			ArrayList<Friend_Message> friendlist) {
		inflater = LayoutInflater.from(activity);
		this.list = friendlist;
		this.activity = activity;
	}

	public void onDateChange(ArrayList<Friend_Message> data) {
		this.list = data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		Friend_Message friend = list.get(position);
		// Only a newly inflated row looks up its views; recycled rows reuse the holder from their
		// tag.
		if (convertView == null) {
			imageLaoder.init(ImageLoaderConfiguration.createDefault(activity));
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.friends_item, null);
			holder.friend_icon = (ImageView) convertView
					.findViewById(R.id.frinend_icon);
			holder.friend_name = (TextView) convertView
					.findViewById(R.id.frinend_name);
			holder.friend_sex = (ImageView) convertView
					.findViewById(R.id.frinend_sex);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		System.out
				.println(friend.getFriend_iocnPath()+ "====================================chen");
		// The avatar and name are set on every bind, so a recycled row shows the current friend.
		holder.friend_icon.setImageURI(Util.getUri(friend.getFriend_iocnPath()));

		holder.friend_name.setText(friend.getFriend_name());

		// "1" and "2" each select a drawable. Any other value clears the image with resource 0, so
		// a recycled row does not keep the previous friend's icon. A null sex throws at equals.
		String sex = friend.getFeiend_sex();
		if (sex.equals("1") || sex == "1") {
			holder.friend_sex.setImageResource(R.drawable.man_xhdp);
		} else if (sex.equals("2") || sex == "2") {
			holder.friend_sex.setImageResource(R.drawable.gr_xhdp);
		} else {
			holder.friend_sex.setImageResource(0);
		}

		return convertView;
	}

	/**
	 * Caches the child views of one row.
	 */
	class ViewHolder {
		public ImageView friend_icon;
		public TextView friend_name;
		public ImageView friend_sex;;
	}
}
