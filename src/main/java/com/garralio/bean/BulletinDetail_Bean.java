/*
 * Holds a response with two string status fields and a list of bulletin entries under errmsg, each
 * entry a plain record of string fields with no logic.
 */
package com.garralio.bean;

import java.util.ArrayList;

public class BulletinDetail_Bean {
	public String errcode;
	public String message;
	public ArrayList<BulletinDetailData> errmsg;
	
	public static class BulletinDetailData{
		 public String id;
		 public String game_name;
		 public String wang_desc;
		 public String image;
		 public String horizontal;
		 public String is_qiandao;
		 public String is_valid;
		 public String is_jump;//是否跳转
		 public String is_banner;//是否轮播
		 public String jump_address;//跳转地址
		 public String appnotice;//是否app公告
	}
}
