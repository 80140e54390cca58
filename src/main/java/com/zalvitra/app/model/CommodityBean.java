/*
 * Serializable goods line with id, name, price, count, image URL, specification, original price,
 * goods count, guigeId and order type; IndentBean carries a list of these. Id, name, price, count
 * and image URL have setters, so they can be built or changed in code, while the rest are
 * read-only after loading.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;

public class CommodityBean extends BaseModel implements Serializable {

	private int id;
	private String name;
	private double price;
	private int count;
	private String imgurl;
	private String specification;
	private double originalPrice;
	/**
	 * Separate from count; nothing in this class keeps the two in step.
	 */
	private int goodsCount;
	private int guigeId;
	private int orderType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getSpecification() {
		return specification;
	}

	public double getOriginalPrice() {
		return originalPrice;
	}

	public int getGoodsCount() {
		return goodsCount;
	}

	public int getGuigeId() {
		return guigeId;
	}

	public int getOrderType() {
		return orderType;
	}
}
