/*
 * Renders a chat conversation: each ResultChatData entry becomes one of three row layouts chosen
 * by its sender id, a right-hand row for the logged-in user, a time divider, or a left-hand row
 * for anyone else. After a message is set, its URL spans are swapped for MyURLSpan so tapping a
 * link opens GamesActivity with that URL instead of URLSpan's default action. Avatar taps open the
 * sender's player detail, and taps on other users' avatars also log an analytics event. The shared
 * ImageLoader is configured in the constructor and then loads every avatar.
 */
package com.garralio.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garralio.R;
import com.garralio.activity.GamesActivity;
import com.garralio.activity.PlayerDetailActivity;
import com.garralio.bean.ResultChatData;
import com.garralio.effects.CircleImageView;
import com.garralio.tools.Util;
import com.garralio.until.ShareUserinfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class Chat_Adapter extends BaseAdapter{

	private Context context;	
	/**
	 * Held as given, not copied, so getView reads whatever the caller's list holds at that moment.
	 */
	private ArrayList<ResultChatData> resultChatDataAll;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	public Chat_Adapter(Context context,ArrayList<ResultChatData> resultChatDataAll){
		this.context = context;
		this.resultChatDataAll = resultChatDataAll;
		// Configures the shared ImageLoader singleton with defaults before any avatar is
		// displayed.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}
	
	@Override
	public int getCount() {
		return resultChatDataAll.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object or id is exposed; code that needs the entry must index the list it passed
		// in.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Rows whose from_id equals the stored user id use the "me" layout; a null from_id throws
		// here.
		if(resultChatDataAll.get(position).getFrom_id().equals(ShareUserinfo.getUserid(context)))
		{	
			// Each call inflates a fresh view and ignores convertView, so every row kind always
			// gets the layout that matches it.
			convertView = View.inflate(context,R.layout.chat_listview_item_me,null);
			CircleImageView  iv_chatlist_me_icon = (CircleImageView)convertView.findViewById(R.id.iv_chatlist_me_icon);
			TextView tv_chatlist_me_msg  = (TextView)convertView.findViewById(R.id.tv_chatlist_me_msg);
			tv_chatlist_me_msg.setText(resultChatDataAll.get(position).getMsg());
			// Must follow setText, because setCharSequence reads the text back out of the view.
			setCharSequence(tv_chatlist_me_msg);
			imageLoader.displayImage(resultChatDataAll.get(position).getIcon(), iv_chatlist_me_icon,Util.getImgOptions());
			iv_chatlist_me_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,PlayerDetailActivity.class);
					intent.putExtra("id", resultChatDataAll.get(position).getFrom_id());
					context.startActivity(intent);
				}
			});
			
		}else{
			// A from_id equal to this marker string denotes a time divider that shows only
			// getTime; it is tested only after the own-user check.
			if(resultChatDataAll.get(position).getFrom_id().equals("时间"))
			{	
				convertView = View.inflate(context,R.layout.chat_listview_item_time,null);
				TextView tv_chatlist_time = (TextView)convertView.findViewById(R.id.tv_chatlist_time);
				tv_chatlist_time.setText(resultChatDataAll.get(position).getTime());
				
			}else{
				convertView = View.inflate(context,R.layout.chat_listview_item_other,null);
				CircleImageView  iv_chatlist_other_icon = (CircleImageView)convertView.findViewById(R.id.iv_chatlist_other_icon);
				TextView tv_chatlist_other_msg  = (TextView)convertView.findViewById(R.id.tv_chatlist_other_msg);
				tv_chatlist_other_msg.setText(resultChatDataAll.get(position).getMsg());
				setCharSequence(tv_chatlist_other_msg);
				imageLoader.displayImage(resultChatDataAll.get(position).getIcon(), iv_chatlist_other_icon,Util.getImgOptions());
				iv_chatlist_other_icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,PlayerDetailActivity.class);
						intent.putExtra("id", resultChatDataAll.get(position).getFrom_id());
						context.startActivity(intent);
						// One fixed sender id logs chat_service_info; every other sender logs
						// chat_avatar_click, after the detail screen has been started.
						if ("109229".equals(resultChatDataAll.get(position).getFrom_id())) {
							MobclickAgent.onEvent(	context, "chat_service_info");
						} else {
							MobclickAgent.onEvent(	context, "chat_avatar_click");
						}
					}
				});
			}
		}
		return convertView;
	}


	/**
	 * 设置自定义链接。
	 * @param textview
	 */
	private void setCharSequence(TextView textview){
		// Only Spannable text is rewritten; plain text is left with no clickable links.
		CharSequence text = textview.getText();  
	    if (text instanceof Spannable) {  
	        int end = text.length();  
	        Spannable sp = (Spannable) textview.getText();  
	        // The URL spans are collected from the original first, because clearSpans below
	        // removes them from the copy.
	        URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
	        SpannableStringBuilder style = new SpannableStringBuilder(text);  
	        // clearSpans drops every span on the copy, not only links, so MyURLSpan instances are
	        // the only spans left.
	        style.clearSpans();//should clear old spans  
	        for(URLSpan url:urls){
	            MyURLSpan myURLSpan = new MyURLSpan(url.getURL());  
	            // Each replacement covers the same start and end range as the URLSpan it replaces.
	            style.setSpan(myURLSpan, sp.getSpanStart(url),sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
	        }  
	        textview.setText(style);
	    }  
	}
	private class MyURLSpan extends ClickableSpan{  
		  
	    private String mUrl;  
	    MyURLSpan(String url) {  
	        mUrl = url;  
	    }  
	  
	    @Override  
	    public void onClick(View widget) {  
			Intent mGamesActivity = new Intent(context, GamesActivity.class);
			// A URL containing "horizontal" also gets horizontal = "1"; both branches pass the URL
			// as games_url with type "url".
			if (mUrl.contains("horizontal")) {
				mGamesActivity.putExtra("horizontal", "1");
				mGamesActivity.putExtra("games_url", mUrl);
				mGamesActivity.putExtra("type", "url");
				context.startActivity(mGamesActivity);
			} else {
				mGamesActivity.putExtra("games_url", mUrl);
				mGamesActivity.putExtra("type", "url");
				context.startActivity(mGamesActivity);
			}
	    }  
	}
}
