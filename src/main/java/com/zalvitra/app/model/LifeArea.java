/*
 * Read-only road id and road name pair; HouseDetail carries fields with the same names.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

public class LifeArea extends BaseModel {

	private int roadId;
	private String roadName;

	public int getRoadId() {
		return roadId;
	}

	public String getRoadName() {
		return roadName;
	}
}
