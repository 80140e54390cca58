/*
 * Read-only pair of an int id and a title.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

public class CommodityName extends BaseModel {

	private int id;
	private String title;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
