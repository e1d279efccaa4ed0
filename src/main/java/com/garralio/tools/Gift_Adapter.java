/*
 * Binds Gift_Data entries to rows that show a game icon, the game name and a gift count, reusing
 * rows through a ViewHolder held in each row's tag. Each row's click action is chosen at bind time
 * from the stored user id. Without an id it shows a login toast; with one it opens
 * Games_Gift_Ativity carrying the user id, game id and game name. The Universal Image Loader
 * singleton is initialised in the constructor.
 */
package com.garralio.tools;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garralio.R;
import com.garralio.activity.Games_Gift_Ativity;
import com.garralio.data.Gift_Data;
import com.garralio.until.ShareUserinfo;

import java.util.ArrayList;

public class Gift_Adapter extends BaseAdapter {
	/**
	 * Starts as an empty list, but the constructor replaces it with the caller's list and
	 * onDateChange replaces it again.
	 */
	private ArrayList<Gift_Data> list = new ArrayList<Gift_Data>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater inflater;
	private Activity activity;

	public Gift_Adapter(Activity context, ArrayList<Gift_Data> giftlist) {
		this.inflater = LayoutInflater.from(context);
		this.list = giftlist;
		this.activity = context;
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	public void onDateChange(ArrayList<Gift_Data> giftlist) {
		this.list = giftlist;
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

		final Gift_Data data = list.get(position);

		ViewHolder holder = null;
		// A new row inflates and looks up its views once; recycled rows take the holder from their
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gift_list_item, null);
			holder.gift_name_icon = (ImageView) convertView
					.findViewById(R.id.gift_game_icon);
			holder.gift_game_name = (TextView) convertView
					.findViewById(R.id.gift_game_name);
			holder.gift_conut = (TextView) convertView
					.findViewById(R.id.gift_count);
			holder.gift_item = (RelativeLayout) convertView
					.findViewById(R.id.gift_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.gift_game_name.setText(data.getGift_cen_name());
		holder.gift_conut.setText(data.getGift_cen_count());
		holder.gift_name_icon.setImageURI(Util.getUri(data.getGift_cen_icon()));

		// The user id is read once per bind, so after the user logs in, rows keep the toast
		// listener until they are bound again, for example after onDateChange.
		final String userid = ShareUserinfo.getUserid(activity);
		final String gameid = data.getGift_game_id();
		final String gamename = data.getGift_cen_name();

		// Both branches set a listener, which overwrites whatever a recycled row carried from its
		// previous position.
		if (Util.empty(userid)) {
			holder.gift_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(activity, "请先登录！", Toast.LENGTH_LONG).show();
				}
			});
		} else {
			holder.gift_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(activity, Games_Gift_Ativity.class);
					intent.putExtra("userid", userid);
					intent.putExtra("gameid", gameid);
					intent.putExtra("gamename", gamename);
					activity.startActivity(intent);
					// Slides the new screen in from the right right after it is started.
					activity.overridePendingTransition(R.anim.in_from_right,
							R.anim.stop_x);

				}
			});
		}

		return convertView;
	}

	/**
	 * Caches one row's child views so binding skips repeated lookups.
	 */
	class ViewHolder {
		public ImageView gift_name_icon;
		public TextView gift_game_name;
		public TextView gift_conut;
		public RelativeLayout gift_item;
	}
}
