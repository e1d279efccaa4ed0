package com.garralio.bean;

/**
 * One row of a chat: a message (icon, msg, from_id) or, when from_id is "时间", a time line
 * carrying only time.
 */
public class ResultChatData {

	private String icon;
	private String msg;
	private String from_id;
	private String time;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getFrom_id() {
		return from_id;
	}

	public void setFrom_id(String from_id) {
		this.from_id = from_id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
