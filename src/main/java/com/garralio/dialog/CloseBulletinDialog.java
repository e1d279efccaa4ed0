/*
 * Follow-up dialog shown when the bulletin dialog is closed, with three image buttons on a
 * transparent, title-less window. Every button dismisses it. Only the "do not remind again" button
 * first writes the current time in milliseconds to shared user info under system_time.
 */
package com.garralio.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.garralio.R;
import com.garralio.until.ShareUserinfo;

/**
 * 点击关闭按钮的提示
 */
@SuppressLint("ValidFragment")
public class CloseBulletinDialog extends DialogFragment implements
		View.OnClickListener {
	private ImageView iv_close_bulletin_close;//关闭按钮
	private ImageView iv_no_bulletin_close;//不再提示
	private ImageView iv_yes_bulletin_close;//我偏要再看看
	private Context context;
	
	
	/**
	 * Leaves context null. The context constructor is needed for the system_time write in onClick.
	 */
	public CloseBulletinDialog(){
		
	}
	
	public CloseBulletinDialog(Context context){
		this.context = context;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 透明
		View view = inflater.inflate(R.layout.dialog_bulletin_close, container);
		iv_close_bulletin_close = (ImageView) view.findViewById(R.id.iv_close_bulletin_close);
		iv_no_bulletin_close=(ImageView) view.findViewById(R.id.iv_no_bulletin_close);
		iv_yes_bulletin_close=(ImageView) view.findViewById(R.id.iv_yes_bulletin_close);
		initEvent();
		return view;
	}
	private void initEvent() {
		iv_close_bulletin_close.setOnClickListener(this);
		iv_no_bulletin_close.setOnClickListener(this);
		iv_yes_bulletin_close.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Close and "let me look again" both just dismiss without saving anything.
		case R.id.iv_close_bulletin_close:
			dismiss();
			break;
		case R.id.iv_no_bulletin_close:
			// Stores System.currentTimeMillis() under system_time before dismissing, using the
			// context passed at construction.
			ShareUserinfo.putLong(context, "system_time",  System.currentTimeMillis());
			dismiss();
			break;
		case R.id.iv_yes_bulletin_close:
			dismiss();
			break;
		default:
			break;
		}
	}
}
