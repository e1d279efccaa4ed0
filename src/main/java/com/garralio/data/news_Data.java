/*
 * Stores eleven private message strings with getters and setters and two constructors; the
 * three-argument one fills name, message and time, leaving the other eight null.
 */
package com.garralio.data;

public class news_Data {

	private String id;
	private String my_icon;
	private String n_name;
	private String n_time;
	private String n_msg;
	private String to_userid;
	private String news_id;
	private String news_type;
	/**
	 * No constructor sets read_state, so it reads as null until setRead_state is called.
	 */
	private String read_state;
	private String from_id;
	private String m_cat;
	
	
	public String getM_cat() {
		return m_cat;
	}

	public void setM_cat(String m_cat) {
		this.m_cat = m_cat;
	}

	public String getFrom_id() {
		return from_id;
	}

	public void setFrom_id(String from_id) {
		this.from_id = from_id;
	}

	public String getTo_userid() {
		return to_userid;
	}

	public void setTo_userid(String to_userid) {
		this.to_userid = to_userid;
	}

	public String getNews_id() {
		return news_id;
	}

	public void setNews_id(String news_id) {
		this.news_id = news_id;
	}

	public String getNews_type() {
		return news_type;
	}

	public void setNews_type(String news_type) {
		this.news_type = news_type;
	}

	public String getRead_state() {
		return read_state;
	}

	public void setRead_state(String read_state) {
		this.read_state = read_state;
	}

	/**
	 * The no-argument constructor sets nothing, so every field starts null.
	 */
	public news_Data() {
		super();
	}

	/**
	 * Parameter order is name, message, time, which differs from the field declaration order of
	 * name, time, message; since all three are String, swapped arguments compile and go into the
	 * wrong field.
	 */
	public news_Data(String n_name, String n_msg, String n_time) {
		super();
		this.n_name = n_name;
		this.n_msg = n_msg;
		this.n_time = n_time;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMy_icon() {
		return my_icon;
	}

	public void setMy_icon(String my_icon) {
		this.my_icon = my_icon;
	}

	public String getN_name() {
		return n_name;
	}

	public void setN_name(String n_name) {
		this.n_name = n_name;
	}

	public String getN_msg() {
		return n_msg;
	}

	public void setN_msg(String n_msg) {
		this.n_msg = n_msg;
	}

	public String getN_time() {
		return n_time;
	}

	public void setN_time(String n_time) {
		this.n_time = n_time;
	}
}
