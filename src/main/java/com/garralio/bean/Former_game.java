/*
 * Stores five private string fields for a game, each read and written through a plain getter and
 * setter pair that does no checking or copying, so null and empty values pass through unchanged.
 */
package com.garralio.bean;

public class Former_game {
	private String gamename;
	private String web_url;
	private String horizontal;
	private String game_icon_s;
	private String code_a;

	public String getGamename() {
		return gamename;
	}

	public void setGamename(String gamename) {
		this.gamename = gamename;
	}

	public String getWeb_url() {
		return web_url;
	}

	public void setWeb_url(String web_url) {
		this.web_url = web_url;
	}

	public String getHorizontal() {
		return horizontal;
	}

	public void setHorizontal(String horizontal) {
		this.horizontal = horizontal;
	}

	public String getGame_icon_s() {
		return game_icon_s;
	}

	public void setGame_icon_s(String game_icon_s) {
		this.game_icon_s = game_icon_s;
	}

	public String getCode_a() {
		return code_a;
	}

	public void setCode_a(String code_a) {
		this.code_a = code_a;
	}

}
