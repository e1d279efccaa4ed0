/*
 * Plain holder for one activity-list event, filled field by field through its setters. Every field
 * is a String, including the id, times and status code, so callers compare them as text rather
 * than as numbers.
 */
package com.garralio.data;

/**
 * One event of the activity list. imageState holds the server's "status": 1 upcoming, 2 running,
 * 3 ended.
 */
public class ActivityEntity {

	/**
	 * Being a String, the id only matches another with equals, not ==.
	 */
	private String id;
	private String name;
	private String descs;
	private String imageState;
	private String pic;
	private String statusImg;
	private String link;
	/**
	 * Start and end times stay as the server's strings; nothing here parses them or checks that
	 * start comes before end.
	 */
	private String start_time;
	private String end_time;
	private String horizontal;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescs() {
		return descs;
	}

	public void setDescs(String descs) {
		this.descs = descs;
	}

	public String getImageState() {
		return imageState;
	}

	public void setImageState(String imageState) {
		this.imageState = imageState;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getStatusImg() {
		return statusImg;
	}

	public void setStatusImg(String statusImg) {
		this.statusImg = statusImg;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getHorizontal() {
		return horizontal;
	}

	public void setHorizontal(String horizontal) {
		this.horizontal = horizontal;
	}
}
