/*
 * Holds month and status strings beside a list of per-day entries, each with its own day, desc,
 * gold, award, is_box and status strings.
 */
package com.garralio.bean;

import java.util.ArrayList;

public class SignIn_Bean {
	public String errcode;
	public String errmsg;
	public String month;
	public String month_desc;
	public String count;
	public String status;
	public ArrayList<SignInData> list;
	
	public static class SignInData{
		 public String day;
		 public String desc;
		 public String gold;
		 public String award;
		 public String is_box;
		 public String status;
	}
}
