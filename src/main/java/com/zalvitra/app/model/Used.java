/*
 * Serializable listing with a title and description, current and original prices, a label, contact
 * phone and address, images, a scope with its display text, a state, a long time value, view and
 * comment counters, community and issuer names, a collect flag and a share URL. Each field is
 * private and readable through a getter; only the id and the comment count can be set.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;

public class Used extends BaseModel implements Serializable {

	private int id;
	private String title;
	private String info;
	/**
	 * Prices are plain doubles; any fixed-decimal display is left to the caller.
	 */
	private double price;
	private double originalPrice;
	private String label;
	private String phone;
	private String address;
	/**
	 * imgUrls and imgurl are two independent fields with their own getters; neither is derived
	 * from the other.
	 */
	private String imgUrls;
	private String imgurl;
	private String scope;
	private String scopeStr;
	private int state;
	private long time;
	private int viewCount;
	private int commentCount;
	private String communityName;
	private String issuerName;
	private int isCollect;
	private String shareUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public String getInfo() {
		return info;
	}

	public double getPrice() {
		return price;
	}

	public double getOriginalPrice() {
		return originalPrice;
	}

	public String getLabel() {
		return label;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

	public String getImgUrls() {
		return imgUrls;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getScope() {
		return scope;
	}

	public String getScopeStr() {
		return scopeStr;
	}

	public int getState() {
		return state;
	}

	public long getTime() {
		return time;
	}

	public int getViewCount() {
		return viewCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public String getCommunityName() {
		return communityName;
	}

	public String getIssuerName() {
		return issuerName;
	}

	public int getIsCollect() {
		return isCollect;
	}

	public String getShareUrl() {
		return shareUrl;
	}
}
