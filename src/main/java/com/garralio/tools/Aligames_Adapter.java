/*
 * Binds ContactP game entries to rows that show an icon, a name and a played-count line, reusing
 * rows through a ViewHolder kept in each row's tag. onDateChange replaces the backing list and
 * triggers a redraw, and getCount and getItem read from whichever list is current.
 */
package com.garralio.tools;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralio.R;
import com.garralio.until.ContactP;

import java.util.ArrayList;

public class Aligames_Adapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<ContactP> list ;
	private Activity  activity;
	
	public Aligames_Adapter(Activity context, ArrayList<ContactP> list) {
		this.list = list;
		this.activity=context;
	}

	public void onDateChange(ArrayList<ContactP> data){
		this.list = data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder=null;
		ContactP game = this.list.get(position);

			// A new row is inflated and its views looked up once; a recycled row returns its
			// holder from the tag.
			if(convertView==null){
				holder=new ViewHolder();
				convertView=LayoutInflater.from(activity).inflate(R.layout.allgames_item, null);
				holder.games_icon=(ImageView)convertView.findViewById(R.id.allgame_gameicon);
				holder.games_name=(TextView)convertView.findViewById(R.id.allgames_gamename);
				holder.fri_played=(TextView)convertView.findViewById(R.id.allgames_num_played);
				holder.now_play=(ImageView)convertView.findViewById(R.id.all_now_play);
				convertView.setTag(holder);
				
			}else{
				holder=(ViewHolder)convertView.getTag();
			}	
			
			holder.games_name.setText(game.getAllgame_sname());
			// A fixed suffix follows the count, so a count of 12 shows as "12人玩过".
			holder.fri_played.setText(game.getNum_played()+"人玩过");
			// The icon is set only when the icon view's tag differs from the path joined with the
			// position, e.g. path "a.png" at position 3 is compared with "a.png3"; this method
			// compares that tag but does not set it.
			if(!(game.getAllgame_iocnPath()+position).equals(holder.games_icon.getTag())  ){			
				holder.games_icon.setImageURI(Util.getUri(game.getAllgame_iocnPath()));				
			}
		return convertView;
	}
	/**
	 * Holds one row's child views; now_play is looked up but not bound here.
	 */
	class ViewHolder{
		public ImageView games_icon;
		public TextView games_name;
		public TextView fri_played;
		public ImageView now_play;
	}
}
