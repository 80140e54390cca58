/*
 * Read-only pair of an int count and an avatar URL.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

public class Msg extends BaseModel {

	private int count;
	private String headImgUrl;

	public int getCount() {
		return count;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}
}
