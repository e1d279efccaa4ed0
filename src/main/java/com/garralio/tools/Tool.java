/*
 * Formats second-based timestamps with a pattern the caller supplies, and shows a short or long
 * Toast depending on an integer flag.
 */
package com.garralio.tools;

import android.app.Activity;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Tool {

	// 时间转换
	public static String getDateToString(long time, String format) {
		// The input is in seconds and Date needs milliseconds, so 90 becomes 90000.
		Date d = new Date(time * 1000);
		SimpleDateFormat sf = new SimpleDateFormat(format);
		return sf.format(d);
	}
	
	//toast自定义
	public static void showToast(Activity activity, String msg, int type){
		if(type == 1){
			Toast.makeText(activity,
	                msg, Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(activity,
                    msg, Toast.LENGTH_LONG).show();
		}
	}

}
