/*
 * Serializable base for response beans; it holds the raw JSON text of a server reply so subclasses
 * carry it beside their parsed fields.
 */
package com.garralio.entity;

import java.io.Serializable;

public class BaseResponseBean implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**存储服务器返回的数据包Json字符串
	 * 
	 * */
	private String responseJson2String;

	/**获取服务器返回的数据包Json字符串
	 * @return
	 */
	public String getResponseJson2String() {
		return responseJson2String;
	}

	/**设置服务器返回的数据包Json字符串
	 * @param responseJson2String
	 */
	public void setResponseJson2String(String responseJson2String) {
		this.responseJson2String = responseJson2String;
	}
	
	
	
	

}
