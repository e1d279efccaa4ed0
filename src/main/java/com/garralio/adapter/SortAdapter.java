/*
 * Builds each friend row in code as a gray letter header stacked over the inflated friends_item
 * layout, and caches its views in a ViewHolder tag so recycled rows skip inflation. getView fills
 * the row from the shared list and shows the header only where getPositionForSection's linear scan
 * finds that row to be the first with its letter. The list must already be grouped by letter for
 * the headers to mark group starts.
 */
package com.garralio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralio.R;
import com.garralio.entity.SortModel;
import com.garralio.tools.Util;

import java.util.List;

/**
 * Friend rows (avatar, name, sex) from the caller's own list; the first row of each sort letter
 * carries that letter as a header.
 */
public class SortAdapter extends BaseAdapter {
	private Context context;
	private List<SortModel> list;

	public SortAdapter(Context context, List<SortModel> list) {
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
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			holder.letter = new TextView(context);
			holder.letter.setBackgroundColor(Color.LTGRAY);
			holder.letter.setPadding(20, 4, 0, 4);
			row.addView(holder.letter);
			// Inflating with row as the parent but attachToRoot false gives the item LinearLayout
			// params while it is still added by hand.
			View item = LayoutInflater.from(context).inflate(R.layout.friends_item, row, false);
			row.addView(item);
			holder.icon = (ImageView) item.findViewById(R.id.frinend_icon);
			holder.name = (TextView) item.findViewById(R.id.frinend_name);
			holder.sex = (ImageView) item.findViewById(R.id.frinend_sex);
			convertView = row;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SortModel model = list.get(position);
		// The header shows only where a new letter group starts.
		if (position == getPositionForSection(model.getSortLetters().charAt(0))) {
			holder.letter.setText(model.getSortLetters());
			holder.letter.setVisibility(View.VISIBLE);
		} else {
			holder.letter.setVisibility(View.GONE);
		}
		// A null avatar becomes Uri.EMPTY through Util.getUri.
		holder.icon.setImageURI(Util.getUri(model.getAvatar()));
		holder.name.setText(model.getName());
		if ("1".equals(model.getSex())) {
			holder.sex.setImageResource(R.drawable.man_xhdp);
		} else if ("2".equals(model.getSex())) {
			holder.sex.setImageResource(R.drawable.gr_xhdp);
		} else {
			// Resource 0 clears the icon, so a recycled row never keeps the previous friend's sex
			// icon.
			holder.sex.setImageResource(0);
		}
		return convertView;
	}

	/**
	 * Position of the first friend under the given letter, or -1 when no friend has it.
	 */
	public int getPositionForSection(int section) {
		// Linear scan, so each getView costs O(n); e.g. letters A,A,B return 0 for A and 2 for B,
		// putting headers on rows 0 and 2.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	static class ViewHolder {
		TextView letter;
		ImageView icon, sex;
		TextView name;
	}
}
