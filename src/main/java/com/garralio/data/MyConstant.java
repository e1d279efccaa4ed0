/*
 * Defines four string keys as interface constants, usable as MyConstant.NAME or unqualified in
 * implementing classes.
 */
package com.garralio.data;

public interface MyConstant {
	
	public static final String CONFIG = "config";
	public static final String SYSTEM_TIME = "system_time";
	public static final String IS_SHOW_BULLETIN = "is_show_bulletin";//是否显示过公告
	public static final String WEB_URL = "web_url";

	
	

}
