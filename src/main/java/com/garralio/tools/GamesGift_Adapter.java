/*
 * Lists game gift packages and lets the user claim one. Each row shows server, name and message
 * text plus a claim image. Tapping the image sends a giftReceive request with the stored user id
 * and the gift id through AsyncHttpClientProxy. When errcode is "0", a dialog shows the returned
 * receiveCode, and its button opens GamesActivity with the game's name, URL and code; any other
 * errcode goes to ErrorCode.ErrorShow.
 */
package com.garralio.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.garralio.R;
import com.garralio.activity.GamesActivity;
import com.garralio.data.GamesGift_Data;
import com.garralio.until.AsyncHttpClientProxy;
import com.garralio.until.ErrorCode;
import com.garralio.until.PalyUrl;
import com.garralio.until.ShareUserinfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GamesGift_Adapter extends BaseAdapter {
	/**
	 * The backing list; onDateChange replaces it as a whole, and getCount and getItem read it
	 * directly.
	 */
	private ArrayList<GamesGift_Data> datalist ;
	private Activity activity;
	LayoutInflater inflater;
	

	public GamesGift_Adapter(Activity activity,
			ArrayList<GamesGift_Data> gamesgiftlist) {
	this.activity=activity;
	this.datalist=gamesgiftlist;
	inflater=LayoutInflater.from(activity);
	}

	public void onDateChange(ArrayList<GamesGift_Data> data) {
		this.datalist = data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		
		return datalist.size();
	}

	@Override
	public Object getItem(int position) {
		
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	class ViewHolder {
		TextView gamegift_client;
		TextView gamegift_name;
		TextView gamegift_msg;
		ImageView get;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		final GamesGift_Data data=datalist.get(position);
		ViewHolder 		holder = null;	
		// Only a newly inflated row looks up its views; recycled rows reuse the holder from their
		// tag.
		if(convertView==null){
			
			convertView =inflater.inflate(R.layout.games_gift_list, null);
			holder=new ViewHolder();
			holder.gamegift_client=(TextView)convertView.findViewById(R.id.game_gift_fuwuqi);
			holder.gamegift_name=(TextView)convertView.findViewById(R.id.game_gift_name);
			holder.gamegift_msg=(TextView)convertView.findViewById(R.id.game_gift_msg);
			holder.get=(ImageView)convertView.findViewById(R.id.game_gift_get);
			convertView.setTag(holder);
			
		}else{
			
			holder=(ViewHolder)convertView.getTag();
		}
		holder.gamegift_client.setText(data.getClient());
		holder.gamegift_msg.setText(data.getGamegift_msg());
		holder.gamegift_name.setText(data.getGamegift_name());
	    // The claim image and its listener are reset on every bind, so a recycled row claims the
	    // gift at its current position.
	    holder.get.setImageResource(R.drawable.game_gift_get);
		holder.get.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	
				// The user id is read at click time, so a login made after binding is picked up;
				// userid and giftid are concatenated into the URL as they are.
				String userid1 = ShareUserinfo.getUserid(activity);
				final String giftid=data.getGift_id();
				final String games_name=data.getGamegift_gamename();
				System.out.println("游戏多的名字OOOOOOOOOOOOOOOOOOOO："+games_name);
				System.out.println("游戏多的名字QQQQQQQQQQQQQQQQQQQQ："+giftid);
	
				// Copied into finals so the nested callbacks can still use them after getView has
				// returned.
				final String url_g=data.getGamegift_gameurl();
				final String horizontal=data.getHorizontal();
				final String code_a=data.getCode();
				String url= PalyUrl.getUrl()+"index.php?r=APPApi/giftReceive"+"&userid="+userid1+"&giftid="+giftid;
				System.out.println("yyyyyyyyyyyyyyyyyy:"+url);
				AsyncHttpClientProxy.getJson(activity, url, new AsyncHttpClientProxy.iAsyncHttpClientProxyListener()
				{
					@Override
					public void successHandler(JSONObject resultJsonObject)
					{
						try {
							// A missing errcode or receiveCode key throws JSONException, which the
							// catch below only prints, so no dialog appears.
							String code = (String) resultJsonObject.get("errcode");					
							if(code.equals("0")){	
								System.out.println("jjjjjjjjjjjjjjjjjjjj:"+resultJsonObject.toString());
						
					        	String receiveCode =(String)resultJsonObject.get("receiveCode");
				        		
				        		// A new dialog is built for each successful claim, and because it
				        		// is cancelable the user can dismiss it with back.
				        		final Dialog dialog=new Dialog(activity, R.style.Custom_Progress);
				        		dialog.setContentView(R.layout.show_cdkey_dialog);
				        		dialog.setCancelable(true);
				        		TextView cdkeyText=(TextView)dialog.findViewById(R.id.cdkey);
				        		ImageButton enterGameButton=(ImageButton)dialog.findViewById(R.id.lblq_ruihuan);
				        		
				        		enterGameButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										
										Intent intent=new Intent();
										intent.setClass(activity, GamesActivity.class);
										intent.putExtra("game_name", games_name);	
										intent.putExtra("games_url", url_g);
										intent.putExtra("code", code_a);
										// The horizontal extra is added only when the gift's flag
										// equals "1".
										if(horizontal.equals("1") || horizontal=="1"){
										  intent.putExtra("horizontal", "1");
										}
										
										activity.startActivity(intent);
										activity.overridePendingTransition(R.anim.in_from_right, R.anim.stop_x);
									}
								});
				        		// The key is filled in before show, so the dialog opens with it
				        		// already visible.
				        		cdkeyText.setText(receiveCode);
				        		dialog.show();
				        		
							}else{
								
							
								 ErrorCode.ErrorShow(code, activity);
								
							}
							
						} catch (JSONException e) {
							
							e.printStackTrace();
						}
					}
					
					// Network failures arrive here and produce no visible result.
					@Override
					public void failureHandleer(VolleyError error)
					{				
					}
				});//end連接網絡
			}
				
	
		});
		
		
		return convertView;
	}

}
