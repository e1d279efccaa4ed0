/*
 * Stores a friend's id, icon path, name and sex as private strings, each exposed through a plain
 * getter and setter with no validation.
 */
package com.garralio.data;

public class Friend_Message {

	private String id;
	private String friend_iocnPath;
	private String friend_name;
	/**
	 * Accessed through getFeiend_sex and setFeiend_sex, whose names follow this field's spelling.
	 */
	private String feiend_sex;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFriend_iocnPath() {
		return friend_iocnPath;
	}

	public void setFriend_iocnPath(String friend_iocnPath) {
		this.friend_iocnPath = friend_iocnPath;
	}

	public String getFriend_name() {
		return friend_name;
	}

	public void setFriend_name(String friend_name) {
		this.friend_name = friend_name;
	}

	public String getFeiend_sex() {
		return feiend_sex;
	}

	public void setFeiend_sex(String feiend_sex) {
		this.feiend_sex = feiend_sex;
	}
}
