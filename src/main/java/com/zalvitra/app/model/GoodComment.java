/*
 * Constructor-only record of commodity id, order id, content, level and image URL with no getters.
 * Level is a boxed Integer, so it may be null.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

public class GoodComment extends BaseModel {

	private int commodityId;
	private int orderId;
	private String content;
	private Integer level;
	private String imgurl;

	public GoodComment(int commodityId, int orderId, String content, Integer level, String imgurl) {
		this.commodityId = commodityId;
		this.orderId = orderId;
		this.content = content;
		this.level = level;
		this.imgurl = imgurl;
	}
}
