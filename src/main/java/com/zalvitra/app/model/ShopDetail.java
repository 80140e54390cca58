/*
 * Serializable detail record of one shop: descriptive and contact text, image URLs, opening hours,
 * map coordinates, freight, a share URL, int flags and counters for collecting, praising and
 * authentication, and its list of Classify entries. Every field is public and can be read or
 * written directly; getId is the only accessor.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;
import java.util.List;

public class ShopDetail extends BaseModel implements Serializable {

	public int id;
	public int type;
	public int shop_type;
	public String name;
	public String describe;
	public String address;
	public String phone;
	public String telNumber;
	public String fullName;
	public String fullNamePhone;
	public String imgUrl;
	public String imgUrls;
	public String scope;
	public String scopeStr;
	public String shopHours;
	public int isSend;
	public int isVisit;
	public String payType;
	public double latitude;
	public double longitude;
	public String startDate;
	public String endDate;
	public String remarks;
	public double freight;
	public String shareUrl;
	public int isCollect;
	public int collectCount;
	public int isPraise;
	public int praiseCount;
	public int isAuth;
	public int isRealNameAuth;
	public List<Classify> classifyList;

	public int getId() {
		return id;
	}
}
