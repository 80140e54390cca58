/*
 * Serializable phone entry with id, number, phoneName and icon URL, all read-only; only the remark
 * can be changed after loading, through its setter.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;

public class PhoneNumber extends BaseModel implements Serializable {

	private int id;
	private String number;
	private String phoneName;
	private String iconUrl;
	private String remark;

	public int getId() {
		return id;
	}

	public String getNumber() {
		return number;
	}

	public String getPhoneName() {
		return phoneName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
