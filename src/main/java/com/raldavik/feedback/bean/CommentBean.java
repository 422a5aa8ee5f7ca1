/*
 * Holds one submitted comment as a mutable bean: its text, contact details, a source tag and
 * several identifiers, each with a plain getter and setter. No field is checked, so any of them
 * may be null or empty.
 */
package com.raldavik.feedback.bean;

public class CommentBean {
	private String comment;//评论的内容
	private String contactInfo;//联系方式
	/**
	 * Starts as "APP", so a bean that never calls setIsp still carries that tag. setIsp can
	 * replace it with anything, including null.
	 */
	private String isp = "APP";
	private String landmardId;//地标
	private String organizeId;
	private String shopId;
	private String KaId;

	public String getComment() {
		return comment;
	}



	public void setComment(String comment) {
		this.comment = comment;
	}



	public String getContactInfo() {
		return contactInfo;
	}


	public void setContactInfo(String contactInfo) {
		this.contactInfo = contactInfo;
	}



	public String getIsp() {
		return isp;
	}


	public void setIsp(String isp) {
		this.isp = isp;
	}


	public String getLandmardId() {
		return landmardId;
	}



	public void setLandmardId(String landmardId) {
		this.landmardId = landmardId;
	}



	public String getOrganizeId() {
		return organizeId;
	}



	public void setOrganizeId(String organizeId) {
		this.organizeId = organizeId;
	}



	public String getShopId() {
		return shopId;
	}



	public void setShopId(String shopId) {
		this.shopId = shopId;
	}


	public String getKaId() {
		return KaId;
	}

	public void setKaId(String kaId) {
		this.KaId = kaId;
	}
}
