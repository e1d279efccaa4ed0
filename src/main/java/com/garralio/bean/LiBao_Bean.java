/*
 * Holds a status, a total and a countPage string beside a gamesList of entries, each a flat record
 * of strings; numeric-looking values stay strings and need parsing before arithmetic.
 */
package com.garralio.bean;

import java.util.ArrayList;

public class LiBao_Bean {
	 public String errcode;
	 public String total_libao;
	 public String countPage;
	 public ArrayList<LinBaoData> gamesList;
	 
	public static class LinBaoData{
		 public String id;
	   	 public String name;
	   	 public String logo;
	   	 public String start_time;
	   	 public String end_time;
	   	 public String game_server;
	   	 public String is_get;
	   	 public String libaono;
	   	 public String current_time;
	}
	 
	 
}
