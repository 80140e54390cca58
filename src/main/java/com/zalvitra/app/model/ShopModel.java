/*
 * Shop form data in nine private string fields: name, address, phone, description, full name and
 * its phone, position, scope and shop hours. Each field has a getter and no setter, and nothing in
 * this class assigns any of them.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

public class ShopModel extends BaseModel {

	private String name;
	private String address;
	private String phone;
	private String describe;
	private String fullName;
	private String fullNamePhone;
	private String position;
	private String scope;
	private String shopHours;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}

	public String getDescribe() {
		return describe;
	}

	public String getFullName() {
		return fullName;
	}

	public String getFullNamePhone() {
		return fullNamePhone;
	}

	public String getPosition() {
		return position;
	}

	public String getScope() {
		return scope;
	}

	public String getShopHours() {
		return shopHours;
	}
}
