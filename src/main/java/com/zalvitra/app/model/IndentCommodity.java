/*
 * Serializable order line whose fields are all public, holding commodity id and name, prices,
 * counts, specification, image URL, order and goods types, freight, sale data and an isCheck flag.
 * The empty constructor leaves every field at its default, while the ten-argument one sets the
 * core fields and leaves goods_type, freight, the sale fields and isCheck at 0, null or false.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;

public class IndentCommodity extends BaseModel implements Serializable {

	public int id;
	public int commodityId;
	public String commodityName;
	public double price;
	public double originalPrice;
	public int count;
	public String specification;
	public String imgurl;
	public int goodscount;
	public int orderType;
	public int goods_type;
	public double freight;
	public double salePrice;
	public int saleCount;
	public int buyCount;
	public String saleStartTime;
	public String saleEndTime;
	public boolean isCheck;

	public IndentCommodity() {
	}

	/**
	 * Argument order differs from field order: id comes eighth, after imgurl.
	 */
	public IndentCommodity(int commodityId, String commodityName, double price,
			double originalPrice, int count, String specification, String imgurl,
			int id, int goodscount, int orderType) {
		this.commodityId = commodityId;
		this.commodityName = commodityName;
		this.price = price;
		this.originalPrice = originalPrice;
		this.count = count;
		this.specification = specification;
		this.imgurl = imgurl;
		this.id = id;
		this.goodscount = goodscount;
		this.orderType = orderType;
	}
}
