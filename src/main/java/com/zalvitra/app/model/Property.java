/*
 * Holder of id, number and phoneName Strings that has setters but no getters, so its values are
 * read back only by reflection or serialization.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

public class Property extends BaseModel {

	private String id;
	private String number;
	private String phoneName;

	public void setId(String id) {
		this.id = id;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setPhoneName(String phoneName) {
		this.phoneName = phoneName;
	}
}
