/*
 * Stores eleven private string fields about a game gift, each read and written through a plain
 * getter and setter pair; there is no explicit constructor, so every field starts null and is
 * filled one setter at a time.
 */
package com.garralio.data;

public class GamesGift_Data {

	private String gift_id;
	private String gamegift_gameurl;
	private String gamegift_gamename;
	private String gamegift_name;
	private String client;
	private String gamegift_msg;
	/**
	 * gamegift_get and is_get are separate fields with separate accessors; setting one leaves the
	 * other unchanged.
	 */
	private String gamegift_get;
	/**
	 * Unlike the snake_case fields around it, this one is camel case, so its accessors are
	 * getReceiveCode and setReceiveCode.
	 */
	private String receiveCode;
	private String is_get;
	private String horizontal;
	/**
	 * Values are stored as given, so a null or empty code comes back unchanged from getCode.
	 */
	private String code;
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}

	public String getHorizontal() {
		return horizontal;
	}

	public void setHorizontal(String horizontal) {
		this.horizontal = horizontal;
	}
	
	public String getIs_get() {
		return is_get;
	}
	
	public void setIs_get(String is_get) {
		this.is_get = is_get;
	}

	public String getReceiveCode() {
		return receiveCode;
	}
	
	public void setReceiveCode(String receiveCode) {
		this.receiveCode = receiveCode;
	}
	
	public String getGift_id() {
		return gift_id;
	}
	
	public void setGift_id(String gift_id) {
		this.gift_id = gift_id;
	}

	public String getGamegift_gameurl() {
		return gamegift_gameurl;
	}

	public void setGamegift_gameurl(String gamegift_gameurl) {
		this.gamegift_gameurl = gamegift_gameurl;
	}

	public String getGamegift_gamename() {
		return gamegift_gamename;
	}

	public void setGamegift_gamename(String gamegift_gamename) {
		this.gamegift_gamename = gamegift_gamename;
	}

	public String getGamegift_name() {
		return gamegift_name;
	}

	public void setGamegift_name(String gamegift_name) {
		this.gamegift_name = gamegift_name;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getGamegift_msg() {
		return gamegift_msg;
	}

	public void setGamegift_msg(String gamegift_msg) {
		this.gamegift_msg = gamegift_msg;
	}

	public String getGamegift_get() {
		return gamegift_get;
	}

	public void setGamegift_get(String gamegift_get) {
		this.gamegift_get = gamegift_get;
	}
}
