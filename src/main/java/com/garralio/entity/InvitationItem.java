/*
 * Holds one reward job as strings set from parsed data. sort, flag and loginDay can be set but
 * have no getters here, so they cannot be read back through this class.
 */
package com.garralio.entity;

/**
 * One reward job of an invitation. isOpen "1" means claimed, status "1" claimable.
 */
public class InvitationItem {

	private String id;
	private String title;
	private String desc;
	/**
	 * The gold amount is kept as text and must be converted before any arithmetic.
	 */
	private String gold;
	private String sort;
	private String flag;
	private String loginDay;
	/**
	 * isOpen and status are compared as text, so the value must arrive as the string "1".
	 */
	private String isOpen;
	private String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getGold() {
		return gold;
	}

	public void setGold(String gold) {
		this.gold = gold;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setLoginDay(String loginDay) {
		this.loginDay = loginDay;
	}

	public String getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(String isOpen) {
		this.isOpen = isOpen;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
