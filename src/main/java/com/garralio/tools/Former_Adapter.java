package com.garralio.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralio.R;
import com.garralio.bean.Former_game;

import java.util.ArrayList;

/**
 * The played-games strip: one cell per game with its small icon and name, read from the caller's
 * own list.
 */
public class Former_Adapter extends BaseAdapter {
	private Context context;
	private ArrayList<Former_game> list;

	public Former_Adapter(Context context, ArrayList<Former_game> list) {
		this.context = context;
		this.list = list;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.allgames_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.allgame_gameicon);
			holder.name = (TextView) convertView.findViewById(R.id.allgames_gamename);
			// The cell is shared with the game lists; the played count has no use here.
			convertView.findViewById(R.id.allgames_num_played).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Former_game game = list.get(position);
		holder.icon.setImageURI(Util.getUri(game.getGame_icon_s()));
		holder.name.setText(game.getGamename());
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
