/*
 * Holds one advertisement entry (id, image url, title, detail url, type and order, all as strings)
 * plus, through its parent, the raw JSON reply it came from.
 */
package com.garralio.entity;

/**
 * Plain getters and setters with no checks; each field stays null until set, and it is serialized
 * together with the inherited JSON string.
 */
public class RespHomeADInfoBean extends BaseResponseBean {

	private static final long serialVersionUID = 1L;
	
	/**广告ID */
	private String adID;
	
	/**广告图片的url */
	private String adImgUrl;
	
	/**广告标题 */
	private String adTitle;
	
	/**广告详情的url */
	private String adInfoUrl;
	
	/**广告的类型 */
	private String adType;
	
	/**广告 的顺序 */
	private String adOrder;

	
	
	
	
	public String getAdID() {
		return adID;
	}

	public void setAdID(String adID) {
		this.adID = adID;
	}

	public String getAdImgUrl() {
		return adImgUrl;
	}

	public void setAdImgUrl(String adImgUrl) {
		this.adImgUrl = adImgUrl;
	}

	public String getAdTitle() {
		return adTitle;
	}

	public void setAdTitle(String adTitle) {
		this.adTitle = adTitle;
	}

	public String getAdInfoUrl() {
		return adInfoUrl;
	}

	public void setAdInfoUrl(String adInfoUrl) {
		this.adInfoUrl = adInfoUrl;
	}

	public String getAdType() {
		return adType;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}

	public String getAdOrder() {
		return adOrder;
	}

	public void setAdOrder(String adOrder) {
		this.adOrder = adOrder;
	}
	
	
	
}
