/*
 * Holds a flat set of string fields for one item plus a nested game_data object and two lists,
 * recommend and correlation, whose entries share id, name, logo and is_get strings.
 */
package com.garralio.bean;

import java.util.ArrayList;

public class GetLiBao_Bean {
	public String errcode;
	public String id;
	public String name;
	public String game_id;
	public String logo;
	public String gify_no;
	public String gift_desc;
	public String start_time;
	public String end_time;
	public String total_libao;
	public String sheng_libao;
	public String game_server;
	public String libaono;
	public String current_time;
	public String is_app;
	public String goods_desc;
	public Game_data game_data;
	public ArrayList<RecommendData> recommend;
	public ArrayList<CorrelationData> correlation;
	
	
	/**
	 * Declared without static, so a Game_data instance can only be created through an enclosing
	 * GetLiBao_Bean instance, unlike the two static nested types below.
	 */
	public class Game_data{
		public String code;
		public String name;
		public String url;
		public String horizontal;
		
	}
	
	public static class RecommendData{
		public String  id;
		public String  logo;
		public String  name;
		public String  is_get;
	}
	
	public static class CorrelationData{
		public String  id;
		public String name;
		public String logo;
		public String start_time;
		public String end_time;
		public String game_server;
		public String current_time;
		public String libaono;
		public String is_get;
	}

	
	



}
