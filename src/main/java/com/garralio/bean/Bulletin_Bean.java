/*
 * Holds status strings and an errmsg list of bulletin entries, each with an id, image and validity
 * string.
 */
package com.garralio.bean;

import java.util.ArrayList;

public class Bulletin_Bean {
	public String errcode;
	public String message;
	public ArrayList<BulletinData> errmsg;
	
	public static class BulletinData{
		 public String id;
		 public String image;
		 public String is_valid;
	}
}
