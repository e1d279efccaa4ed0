/*
 * Stores four private badge strings behind getters and setters, with three constructors that fill
 * none, two or all four of them; fields a constructor skips stay null until set.
 */
package com.garralio.data;

public class Badge_Data {
	private String badge_name;
	private String badge_icon;
	private String badge_condition;
	private String badge_challenge;

	public Badge_Data() {
		super();
	}

	/**
	 * Sets only name and condition, leaving icon and challenge null.
	 */
	public Badge_Data(String badge_name, String badge_condition) {
		super();
		this.badge_name = badge_name;
		this.badge_condition = badge_condition;
	}

	/**
	 * Argument order is icon, name, condition, challenge; since all four are String, swapped
	 * arguments still compile and land in the other field.
	 */
	public Badge_Data(String badge_icon, String badge_name, String badge_condition, String badge_challenge) {
		super();
		this.badge_icon = badge_icon;
		this.badge_name = badge_name;
		this.badge_condition = badge_condition;
		this.badge_challenge = badge_challenge;
	}

	public String getBadge_icon() {
		return badge_icon;
	}

	public void setBadge_icon(String badge_icon) {
		this.badge_icon = badge_icon;
	}

	public String getBadge_name() {
		return badge_name;
	}

	public void setBadge_name(String badge_name) {
		this.badge_name = badge_name;
	}

	public String getBadge_condition() {
		return badge_condition;
	}

	public void setBadge_condition(String badge_condition) {
		this.badge_condition = badge_condition;
	}

	public String getBadge_challenge() {
		return badge_challenge;
	}

	public void setBadge_challenge(String badge_challenge) {
		this.badge_challenge = badge_challenge;
	}

}
