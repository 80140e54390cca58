/*
 * Read-only pair of an int id and a name.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

public class ReportType extends BaseModel {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
