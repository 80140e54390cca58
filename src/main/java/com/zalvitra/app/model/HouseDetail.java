/*
 * Read-only detail record of a house listing that groups price and size figures, floor and layout
 * text, contact details, road and village location with latitude and longitude, and listing data
 * such as creation time, view count, share URL and a collect flag. No field has a setter or
 * constructor, so values arrive through deserialization or reflection. HouseInfo repeats many of
 * these field names and adds houseType and state.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

public class HouseDetail extends BaseModel {

	private int id;
	private String title;
	/**
	 * One String despite the plural name; any splitting into separate URLs happens outside this
	 * class.
	 */
	private String imageUrls;
	private String tag;
	private double rent;
	private double unitPrice;
	private double size;
	private int floor;
	private int totalFloor;
	private String room;
	private String decoration;
	private String direction;
	private String years;
	private String payment;
	private String rentTime;
	private String cashType;
	private String deployment;
	private String describes;
	private String address;
	private String phone;
	private String name;
	private int identity;
	private String type;
	private int roadId;
	private String roadName;
	private String village_name;
	/**
	 * Primitive doubles, so an unset coordinate reads as 0.0, not null.
	 */
	private double latitude;
	private double longitude;
	/**
	 * A long value, while IndentBean keeps its times as Strings.
	 */
	private long createTime;
	private int viewCount;
	private String shareUrl;
	/**
	 * An int flag, not a boolean, like Article.isCollect.
	 */
	private int isCollect;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImageUrls() {
		return imageUrls;
	}

	public String getTag() {
		return tag;
	}

	public double getRent() {
		return rent;
	}

	public double getUnitPrice() {
		return unitPrice;
	}

	public double getSize() {
		return size;
	}

	public int getFloor() {
		return floor;
	}

	public int getTotalFloor() {
		return totalFloor;
	}

	public String getRoom() {
		return room;
	}

	public String getDecoration() {
		return decoration;
	}

	public String getDirection() {
		return direction;
	}

	public String getYears() {
		return years;
	}

	public String getPayment() {
		return payment;
	}

	public String getRentTime() {
		return rentTime;
	}

	public String getCashType() {
		return cashType;
	}

	public String getDeployment() {
		return deployment;
	}

	public String getDescribes() {
		return describes;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}

	public String getName() {
		return name;
	}

	public int getIdentity() {
		return identity;
	}

	public String getType() {
		return type;
	}

	public int getRoadId() {
		return roadId;
	}

	public String getRoadName() {
		return roadName;
	}

	public String getVillage_name() {
		return village_name;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getViewCount() {
		return viewCount;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public int getIsCollect() {
		return isCollect;
	}
}
