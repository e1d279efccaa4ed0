/*
 * Holds a status string and a messageList whose entries are flat string records, including counts
 * and timestamps that must be parsed before any numeric use.
 */
package com.garralio.bean;

import java.util.ArrayList;

public class Message_Bean {
	public String errcode;
	public ArrayList<MessageData> messageList;
	
	public static class MessageData{
		 public String from_id;
		 public String to_userid;
		 public String headimg;
		 public String nickname;
		 public String time;
		 public String msg;
		 public String count;
		 public String is_read;
		 public String msgid;
		 public String addtime;
		 public String to_userid_flag;
	}
	
}
