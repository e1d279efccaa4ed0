/*
 * Holds a status string and a friendList of entries carrying id, nickname, head image and sex
 * strings.
 */
package com.garralio.bean;

import java.util.ArrayList;

public class SearchFriend_Bean {
	public String errcode;
	public ArrayList<FriendData> friendList;

	public static class FriendData{
		public String id;
		public String nickname;
		public String headimg;
		public String sex;
	}
	
}
