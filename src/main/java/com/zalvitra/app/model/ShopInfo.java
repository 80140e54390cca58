/*
 * Summary of one shop with name, description, image, int authentication flags and visitor, praise
 * and collect counts; only the last two have getters.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

public class ShopInfo extends BaseModel {

	public int id;
	public String name;
	public String describe;
	public String imgUrl;
	public int isAuth;
	public int isRealNameAuth;
	public int isAuthEnter;
	public int visitorCount;
	public int praiseCount;
	public int collectCount;

	public int getPraiseCount() {
		return praiseCount;
	}

	public int getCollectCount() {
		return collectCount;
	}
}
