/*
 * Reads and writes user profile values in the userinfo shared preferences file. Each string getter
 * returns an empty string when its key has never been stored; putBoolean and putLong write any
 * key, and their getters fall back to true and 1 respectively.
 */
package com.garralio.until;

import android.content.Context;
import android.content.SharedPreferences;

// 用户数据配置
public class ShareUserinfo {

	/*
	 * 得到用户id
	 */
	public static String getUserid(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("userinfo",
				Context.MODE_APPEND);
		// An empty string means no user id is stored.
		return sp.getString("userid", "");

	}

	/*
	 * 获取用户名
	 */
	public static String getUSername(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("userinfo",
				Context.MODE_APPEND);
		return sp.getString("username", "");
	}

	public static String getNickName(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("userinfo",
				Context.MODE_APPEND);
		return sp.getString("nickname", "");
	}

	/*
	 * 获取头像的路径
	 */
	public static String getIconURL(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("userinfo",
				Context.MODE_APPEND);
		return sp.getString("iconurl", "");
	}

	/*
	 * 获取性别
	 */
	public static String getSex(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("userinfo",
				Context.MODE_APPEND);
		return sp.getString("sex", "");
	}

	/*
	 * 获取绑定的手机
	 */
	public static String get_bdphone(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("userinfo",
				Context.MODE_APPEND);
		return sp.getString("bd_phone", "");
	}

	/*
	 * 获取钱币数量
	 */
	public static String getWeibi(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("userinfo",
				Context.MODE_APPEND);
		// The count is read as a string; a missing key gives "" rather than 0.
		return sp.getString("weibi", "");
	}

	/*
	 * 获取openid
	 */
	public static String getOpenid(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("userinfo",
				Context.MODE_APPEND);
		return sp.getString("openid", "");
	}

	// 保存boolean
	public static void putBoolean(Context mContext, String key, boolean value) {
		SharedPreferences sp = mContext.getSharedPreferences("userinfo",
				Context.MODE_APPEND);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(key, value);
		// commit writes synchronously, so the value is stored when this returns.
		edit.commit();
	}
	public static Boolean getBoolean(Context mContext, String key) {
		SharedPreferences sp = mContext.getSharedPreferences("userinfo",
				Context.MODE_APPEND);
		// Missing keys read as true, so a flag counts as set until putBoolean stores false.
		return sp.getBoolean(key, true);
	}

	public static void putLong(Context mContext, String key, long value) {
		SharedPreferences sp = mContext.getSharedPreferences("userinfo",
				Context.MODE_APPEND);
		SharedPreferences.Editor edit = sp.edit();
		edit.putLong(key, value);
		edit.commit();
	}
	public static long getLong(Context mContext, String key) {
		SharedPreferences sp = mContext.getSharedPreferences("userinfo",
				Context.MODE_APPEND);
		// Missing keys read as 1, not 0, so a stored 1 and an unset key look the same.
		return sp.getLong(key, 1);
	}

}
