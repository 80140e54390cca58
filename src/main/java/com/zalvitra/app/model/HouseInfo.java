/*
 * Read-only summary of a house listing with title, image URLs in one string, tag, rent, room,
 * houseType and state codes, road and village names, creation time, view count and share URL. It
 * shares most field names with HouseDetail but adds houseType and state, which the detail record
 * lacks.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

public class HouseInfo extends BaseModel {

	private int id;
	private String title;
	private String imageUrls;
	private String tag;
	private double rent;
	private String room;
	private int houseType;
	private int state;
	private String roadName;
	private String village_name;
	private long createTime;
	private int viewCount;
	private String shareUrl;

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

	public String getRoom() {
		return room;
	}

	public int getHouseType() {
		return houseType;
	}

	public int getState() {
		return state;
	}

	public String getRoadName() {
		return roadName;
	}

	public String getVillage_name() {
		return village_name;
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
}
