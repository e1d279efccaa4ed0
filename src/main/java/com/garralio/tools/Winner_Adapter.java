/*
 * Binds a list of Winner_Data records to rows built from winner_list_item. Each row shows a
 * nickname, a number, an award text and an optional head image. The list is held by reference and
 * replaced through onDateChange, which also triggers a redraw. Rows reuse recycled views through a
 * ViewHolder stored as the view's tag.
 */
package com.garralio.tools;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralio.R;
import com.garralio.data.Winner_Data;

import java.util.ArrayList;

public class Winner_Adapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Winner_Data> list = new ArrayList<Winner_Data>();

	public Winner_Adapter(Activity activ, ArrayList<Winner_Data> list) {
		this.list = list;
		inflater = LayoutInflater.from(activ);
	}

	/**
	 * Replaces the held list and asks the attached list view to rebuild its rows, so getCount then
	 * reports the new size.
	 */
	public void onDateChange(ArrayList<Winner_Data> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Winner_Data winner = list.get(position);
		// A null convertView means there is no recycled row, so the layout is inflated and its
		// child views are looked up once and cached in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.winner_list_item, null);
			holder = new ViewHolder();
			holder.headimg = (ImageView) convertView
					.findViewById(R.id.winner_item_icon);
			holder.nickname = (TextView) convertView
					.findViewById(R.id.winner_item_name);
			holder.number = (TextView) convertView
					.findViewById(R.id.winner_item_mingci);
			holder.awarded = (TextView) convertView
					.findViewById(R.id.winner_item_jiangping);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String name = winner.getNickname();
		holder.nickname.setText(name);
		holder.number.setText(winner.getNumber());
		holder.awarded.setText(winner.getAwarded());
		
		// A non-empty image string is shown; otherwise the row's image is cleared.
		if(!Util.empty(winner.getHeadimg())) holder.headimg.setImageURI(Uri.parse(winner.getHeadimg()));
		else holder.headimg.setImageURI(null);
		return convertView;
	}

	static class ViewHolder {
		public ImageView headimg;
		public TextView nickname;
		public TextView number;
		public TextView awarded;
	}
}
