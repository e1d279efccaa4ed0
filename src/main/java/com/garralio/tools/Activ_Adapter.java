/*
 * Binds a list of ActivityEntity records to list rows, reusing inflated rows through a ViewHolder
 * kept in each row's tag. Each row shows a name, a description, a start–end time range and two
 * images. Its click action depends on the entity's image state: a toast, opening GamesActivity
 * with the game link, or opening WinnerList_Activity with the entity id. onDateChange swaps the
 * whole backing list and asks the list view to redraw.
 */
package com.garralio.tools;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralio.R;
import com.garralio.activity.GamesActivity;
import com.garralio.activity.WinnerList_Activity;
import com.garralio.data.ActivityEntity;
import com.garralio.until.ErrorCode;

import java.util.ArrayList;

public class Activ_Adapter extends BaseAdapter {

	private LayoutInflater inflater;

	private ArrayList<ActivityEntity> activityList ;
	private Activity  activity;
	
	public Activ_Adapter(Activity context, ArrayList<ActivityEntity> activityList) {
		this.activityList = activityList;
		this.activity=context;
	}
	
	/**
	 * Stores the caller's list reference as it is, so later changes the caller makes to that list
	 * show up on the next redraw.
	 */
	public void onDateChange(ArrayList<ActivityEntity> activityList){
		this.activityList = activityList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.activityList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.activityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when onDateChange swaps the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ActivityEntity entity = this.activityList.get(position);
		
		ViewHolder viewHolder = null;
		
		// Only a fresh row is inflated and has its views looked up; a recycled row gets its holder
		// back from the tag, so every field below must be reset on each bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.avtiv_list_item, null);
			viewHolder = new ViewHolder();
			
			viewHolder.pic = (ImageView)convertView.findViewById(R.id.activ_game_icon); 
			viewHolder.name = (TextView)convertView.findViewById(R.id.activ_game_name); 
			viewHolder.desc = (TextView)convertView.findViewById(R.id.activ_prize1); 
			viewHolder.start_time = (TextView)convertView.findViewById(R.id.activ_star_time);
			viewHolder.end_time = (TextView)convertView.findViewById(R.id.activ_end_time);
			viewHolder.statusImg = (ImageView)convertView.findViewById(R.id.activ_join); 
			viewHolder.activ_item = (LinearLayout)convertView.findViewById(R.id.activ_item); 

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.name.setText(entity.getName());
		viewHolder.desc.setText(entity.getDescs());
		// The start time ends with a separator so the two text views read as one range, e.g. start
		// A and end B show as "A 至 B".
		viewHolder.start_time.setText(entity.getStart_time() + " 至 ");
		viewHolder.end_time.setText(entity.getEnd_time());
		viewHolder.pic.setImageURI(Util.getUri(entity.getPic()));
		viewHolder.statusImg.setImageURI(Util.getUri(entity.getStatusImg()));
		
	  // A non-empty state gets a listener; values other than "1", "2" and "3" then do nothing when
	  // clicked.
	  if(!entity.getImageState().equals("")){
		viewHolder.activ_item.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {				  
				if(entity.getImageState().equals("1")){
						Toast.makeText(activity, "即将开始！", Toast.LENGTH_LONG).show();
			      } else if(entity.getImageState().equals("2")){
					Intent intent=new Intent();
					intent.setClass(activity, GamesActivity.class);
					String games_url=entity.getLink();  
					// GamesActivity receives a horizontal extra only when the flag is exactly "1".
					if(entity.getHorizontal().equals("1")){
						intent.putExtra("horizontal", "1");
					}
					  String games_name=entity.getName();
					  intent.putExtra("games_url", games_url);
					  System.out.println("活动游戏地址："+games_url);
					  intent.putExtra("game_name", games_name);
					  intent.putExtra("type", "活动游戏");
					  activity.startActivity(intent);
					  activity.overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);

				} else if(entity.getImageState().equals("3")){
					String activ_id=entity.getId();
					Intent intent= new Intent();
					intent.setClass(activity, WinnerList_Activity.class);
				    intent.putExtra("activ_id", activ_id);
				    System.out.println("活动游戏id："+activ_id);
				    activity.startActivity(intent);
				    activity.overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);

				}
											  				
			}
		});
	  }
	  
	  else{	  
		    // Clearing the listener stops a recycled row from keeping the click action of an
		    // earlier entity; ErrorShow runs each time such a row is bound.
		    viewHolder.activ_item.setOnClickListener(null);
		    ErrorCode.ErrorShow("40010",activity);  
	  }
		return convertView;
	}
	
	class ViewHolder{
		ImageView pic; 
		TextView name; 
		TextView desc; 
		TextView start_time; 
		TextView end_time; 
		ImageView statusImg; 
		LinearLayout activ_item;
	}
}
