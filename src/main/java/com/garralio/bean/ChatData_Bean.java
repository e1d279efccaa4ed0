/*
 * Holds a status string and a list of chat messages; each message is a flat string record that
 * also nests receiver and sender profiles holding id, nickname and head image.
 */
package com.garralio.bean;

import java.util.ArrayList;

public class ChatData_Bean {
	public String errcode;
	public ArrayList<ChatData> messageList;
	
	public static class ChatData{
		 public String id;
		 public String from_id;
		 public String to_userid;
		 public String type;
		 public String msg;
		 public String url;
		 public String is_read;
		 public String time;
		 public String addtime;
		 public String filename;
		 public String latitude;
		 public String longitude;
		 public String thumb;
		 /**
		  * Reference fields start null unless filled in; ToUserInfo and FromUserInfo have
		  * identical fields but are separate types, so an instance of one can't be assigned to the
		  * other.
		  */
		 public ToUserInfo toUserInfo;
		 public FromUserInfo fromUserInfo;
	}
	
	public static class ToUserInfo{
		 public String id;
		 public String nickname;
		 public String headimg;
		
	}
	
	public static class FromUserInfo{
		 public String id;
		 public String nickname;
		 public String headimg;
		
	}
	
	
}
