/*
 * Stores six private string fields about a gift entry, each with a plain getter and setter; no
 * explicit constructor exists, so every field starts null.
 */
package com.garralio.data;

public class Gift_Data {

	private String gift_cen_Desc;
	/**
	 * Kept as a string, so any count must be parsed by the caller and a non-numeric value is
	 * stored without complaint.
	 */
	private String gift_cen_count;
	private String gift_cen_icon;
	private String gift_cen_name;
	/**
	 * Holds the game id as a string with no link to code; the two are set independently.
	 */
	private String gift_game_id;
	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getGift_game_id() {
		return gift_game_id;
	}

	public void setGift_game_id(String gift_game_id) {
		this.gift_game_id = gift_game_id;
	}

	public String getGift_cen_name() {
		return gift_cen_name;
	}

	public void setGift_cen_name(String gift_cen_name) {
		this.gift_cen_name = gift_cen_name;
	}

	public String getGift_cen_icon() {
		return gift_cen_icon;
	}

	public void setGift_cen_icon(String gift_cen_icon) {
		this.gift_cen_icon = gift_cen_icon;
	}

	public String getGift_cen_count() {
		return gift_cen_count;
	}

	public void setGift_cen_count(String gift_cen_count) {
		this.gift_cen_count = gift_cen_count;
	}

	public String getGift_cen_Desc() {
		return gift_cen_Desc;
	}

	public void setGift_cen_Desc(String gift_cen_Desc) {
		this.gift_cen_Desc = gift_cen_Desc;
	}
}
