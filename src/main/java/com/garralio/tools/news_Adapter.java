/*
 * Backs a message list whose rows each have a tappable left panel and a fixed-width right panel
 * used for deletion. Taps send requests to the server at PalyUrl.getUrl() with the user id from
 * ShareUserinfo. The right panel deletes the message. A left tap clears the unread marker,
 * requests the message list for that sender and opens Show_News_Activity. A long press offers a
 * read or unread mark. Replies carry an errcode, where "0" means success and other codes go to
 * ErrorCode.ErrorShow, and results reach the owning screen through the listener set with
 * setOnRightItemClickListener.
 */
package com.garralio.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garralio.R;
import com.garralio.activity.Show_News_Activity;
import com.garralio.data.news_Data;
import com.garralio.until.AsyncHttpClientProxy;
import com.garralio.until.AsyncHttpClientProxy.iAsyncHttpClientProxyListener;
import com.garralio.until.ErrorCode;
import com.garralio.until.PalyUrl;
import com.garralio.until.ShareUserinfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class news_Adapter extends BaseAdapter {
	/**
	 * Width in pixels given to every row's right panel, while the left panel is always laid out at
	 * full width.
	 */
	private int mRightWidth = 0;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Activity activ;
	LayoutInflater inflater;
	private ArrayList<news_Data> data;
	/**
	 * Stays null until setOnRightItemClickListener is called, and while it is null, right-panel
	 * taps do nothing.
	 */
	private onRightItemClickListener mListener = null;

	public news_Adapter(Activity activ,
			ArrayList<news_Data> data, int rightWidth) {
		this.activ = activ;
		this.data = data;
		this.mRightWidth = rightWidth;
		imageLoader.init(ImageLoaderConfiguration.createDefault(activ));
	}

	public void onDateChange(ArrayList<news_Data> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Final so the click listeners created below can read this row's message when they fire.
		final news_Data msg = data.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(activ).inflate(
					R.layout.news_list_item, parent, false);
			holder = new ViewHolder();
			holder.item_left = (RelativeLayout) convertView
					.findViewById(R.id.news_item_left);
			holder.item_right = (RelativeLayout) convertView
					.findViewById(R.id.news_item_right);
			holder.news_icon = (ImageView) convertView
					.findViewById(R.id.news_item_icon);
			holder.news_name = (TextView) convertView
					.findViewById(R.id.news_item_name);
			holder.news_msg = (TextView) convertView
					.findViewById(R.id.news_item_message);
			holder.news_time = (TextView) convertView
					.findViewById(R.id.news_item_time);
			holder.item_right_txt = (TextView) convertView
					.findViewById(R.id.news_item_right_txt);
			holder.new_state = (ImageView) convertView
					.findViewById(R.id.read_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Layout params are reset on every bind, recycled rows included, so each row gets the
		// right-panel width from the constructor.
		LayoutParams lp1 = new LayoutParams(ListView.LayoutParams.MATCH_PARENT,
				ListView.LayoutParams.MATCH_PARENT);
		holder.item_left.setLayoutParams(lp1);
		LayoutParams lp2 = new LayoutParams(mRightWidth,
				ListView.LayoutParams.MATCH_PARENT);
		holder.item_right.setLayoutParams(lp2);

		holder.news_name.setText(msg.getN_name());
		holder.news_msg.setText(msg.getN_msg());
		holder.news_time.setText(msg.getN_time());
		holder.news_icon.setImageURI(Util.getUri(msg.getMy_icon()));
		// A read state of "0" shows the bq_1 marker, and any other value clears it, since resource
		// id 0 sets no image.
		if (msg.getRead_state().equals("0")) {
			holder.new_state.setImageResource(R.drawable.bq_1);
		} else {
			holder.new_state.setImageResource(0);
		}

		final String news_id = msg.getId();
		// Read when the row is bound, not when it is clicked, so each listener uses the user id
		// current at bind time.
		final String userid = ShareUserinfo.getUserid(activ);

		// 右侧按钮删除信件
		holder.item_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is told of the tap before the delete request is sent. It hears
				// again through onDeleteSuc only when the server answers errcode "0", and position
				// is the one captured at bind time.
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
					String url = PalyUrl.getUrl() + "index.php?r=APPApi/delMsg"
							+ "&userid=" + userid + "&msgid=" + news_id;
					AsyncHttpClientProxy.getJson(activ, url,
							new iAsyncHttpClientProxyListener() {
								@Override
								public void successHandler(
										JSONObject resultJsonObject) {
									try {
										String code = (String) resultJsonObject
												.get("errcode");
										if (code.equals("0")) {
											mListener.onDeleteSuc(position);
										} else {
											ErrorCode.ErrorShow(code, activ);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								// A failed request ends here, with no listener call and no
								// message.
								@Override
								public void failureHandleer(VolleyError error) {
								}
							});
				}
			}
		});

		// Final copy of the holder so the left-panel listener can clear this row's unread marker.
		final ViewHolder holder1 = holder;
		// 左侧点击查看信件
		holder.item_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final String from_id = msg.getFrom_id();
				final String m_cat = msg.getM_cat();
				final String is_friend = msg.getNews_type();
				// The marker is cleared on screen at once and is not restored if the following
				// request fails.
				holder1.new_state.setImageResource(0);
				String url = PalyUrl.getUrl()
						+ "index.php?r=APPApi/myMessageList" + "&userid="
						+ userid + "&m_cat=" + m_cat + "&is_friend="
						+ is_friend + "&from_id=" + from_id + "&msg_id="
						+ news_id;
				// The request is sent and the activity below is started without waiting for the
				// reply.
				trans_news(url);

				Intent intent = new Intent();
				intent.setClass(activ, Show_News_Activity.class);
				String news_name = msg.getN_name();
				String news_msg = msg.getN_msg();
				String avatar = msg.getMy_icon();

				intent.putExtra("news_name", news_name);
				intent.putExtra("news_msg", news_msg);
				intent.putExtra("avatar", avatar);
				// The "userid" extra carries the sender's id, not the signed-in user's.
				intent.putExtra("userid", from_id);

				activ.startActivity(intent);
				activ.overridePendingTransition(R.anim.in_from_right,
						R.anim.stop_x);
			}
		});

		holder.item_left.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// The dialog offers two actions: mark_yd sends status 1 and mark_wd sends status
				// 0, and each closes the dialog after sending.
				final Dialog markDialog = new Dialog(activ,
						R.style.Custom_Progress);
				markDialog.setContentView(R.layout.dialog_message_mark);
				LinearLayout ydLayout = (LinearLayout) markDialog
						.findViewById(R.id.mark_yd);
				LinearLayout wdLayout = (LinearLayout) markDialog
						.findViewById(R.id.mark_wd);
				ydLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						setMark(userid, news_id, 1);
						markDialog.dismiss();
					}
				});

				wdLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						setMark(userid, news_id, 0);
						markDialog.dismiss();
					}
				});

				markDialog.show();
				// The long press is consumed, so releasing the touch does not also open the message.
				return true;
			}
		});

		return convertView;
	}

	/**
	 * Sends the status for one message through the modMsg endpoint, and on errcode "0" passes the
	 * same type to onLongClick. mListener is used here without a null check, so a listener must be
	 * set before a success reply arrives.
	 */
	private void setMark(final String userid, final String news_id,
			final int type) {
		String url = PalyUrl.getUrl() + "index.php?r=APPApi/modMsg"
				+ "&userid=" + userid + "&msgid=" + news_id + "&status="
				+ type;
		AsyncHttpClientProxy.getJson(activ, url,
				new iAsyncHttpClientProxyListener() {
					@Override
					public void successHandler(JSONObject resultJsonObject) {
						try {
							String code = (String) resultJsonObject
									.get("errcode");
							if (code.equals("0")) {
								mListener.onLongClick(type);
							} else {
								ErrorCode.ErrorShow(code, activ);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void failureHandleer(VolleyError error) {
					}
				});
	}

	/**
	 * Sends the given URL and reacts only to a reply with a non-zero errcode, which it shows
	 * through ErrorCode, so success and network failure have no visible effect.
	 */
	public void trans_news(String url) {
		AsyncHttpClientProxy.getJson(activ, url,
				new iAsyncHttpClientProxyListener() {
					@Override
					public void successHandler(JSONObject resultJsonObject) {
						try {
							String code = (String) resultJsonObject
									.get("errcode");
							if (!code.equals("0")) {
								ErrorCode.ErrorShow(code, activ);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void failureHandleer(VolleyError error) {
					}
				});
	}

	static class ViewHolder {
		RelativeLayout item_left;
		RelativeLayout item_right;
		ImageView news_icon;
		ImageView new_state;
		TextView news_name;
		TextView news_msg;
		TextView news_time;
		TextView item_right_txt;
	}

	/**
	 * onRightItemClick fires on every right-panel tap, onDeleteSuc after a confirmed delete, and
	 * onLongClick with status 1 or 0 after a confirmed mark.
	 */
	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);

		void onLongClick(int type);

		void onDeleteSuc(int position);
	}

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}
}
