/*
 * Describes one line of an order detail: id, names, price, count, specification and image url.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;

public class IndentDetailCommodity extends BaseModel implements Serializable{
	public int id;       //id
	public String communityName;//物品名
	public double price;        //物品价格
	public int count;           //数量
	public String specification;
	public String imgurl;       //商品图片路径
	public String name;         //商品名
	
	public IndentDetailCommodity() {
		
	}
	/**
	 * commodityId goes into id and commodityName into communityName; name is not set here and
	 * stays null.
	 */
	public IndentDetailCommodity(int commodityId, String commodityName, double price,
			int count, String specification,String imgurl) {
		this.id = commodityId;
		this.communityName = commodityName;
		this.price = price;
		this.count = count;
		this.specification = specification;
		this.imgurl = imgurl;
	}
}
