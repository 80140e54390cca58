/*
 * Id and name, both held as Strings; the empty constructor leaves both null for later filling,
 * while the two-argument one sets them directly.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

public class Area extends BaseModel {

	private String id;
	private String name;

	public Area() {
	}

	public Area(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
