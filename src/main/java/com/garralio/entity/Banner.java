package com.garralio.entity;

/**
 * One home-page banner: img is the picture, url the page it opens. desc is never set by the
 * app, so it stays null.
 */
public class Banner {

	private String id;
	private String img;
	private String url;
	private String horizontal;
	private String desc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getHorizontal() {
		return horizontal;
	}

	public void setHorizontal(String horizontal) {
		this.horizontal = horizontal;
	}

	public String getDesc() {
		return desc;
	}
}
