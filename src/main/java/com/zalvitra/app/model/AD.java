/*
 * Advert record holding a type code and an image URL, read-only once filled.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

public class AD extends BaseModel {

	private int advertType;
	private String imgUrl;

	public int getAdvertType() {
		return advertType;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
