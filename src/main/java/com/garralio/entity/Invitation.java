package com.garralio.entity;

import java.util.List;

/**
 * One invited friend: the step reached (0-3), the friend's id and avatar, and the reward jobs.
 */
public class Invitation {

	private String step;
	private String userid;
	private String avatar;
	private List<InvitationItem> list;

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public List<InvitationItem> getList() {
		return list;
	}

	public void setList(List<InvitationItem> list) {
		this.list = list;
	}
}
