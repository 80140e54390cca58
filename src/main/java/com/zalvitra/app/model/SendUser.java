/*
 * Serializable, read-only record of an int id with name and phone Strings; with no setters, values
 * arrive through deserialization or reflection.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;

public class SendUser extends BaseModel implements Serializable {

	private int id;
	private String name;
	private String phone;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}
}
