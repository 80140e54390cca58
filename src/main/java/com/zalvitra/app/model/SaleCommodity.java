/*
 * Read-only record for one goods item on sale, holding goods id, title and image, three prices
 * (price, salePrice, originalPrice), sale and buy counts, sale time strings, shop id and name,
 * freight, pay type and a specification with its id. Its salePrice, saleCount, buyCount,
 * saleStartTime and saleEndTime match public fields of IndentCommodity by name and type, so values
 * copy across field by field.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

public class SaleCommodity extends BaseModel {

	private int goodsId;
	private String title;
	private String imgUrl;
	private double price;
	private double salePrice;
	private double originalPrice;
	private int saleCount;
	private int buyCount;
	/**
	 * Sale times are kept as Strings; nothing here parses them or compares them with the current
	 * time.
	 */
	private String saleStartTime;
	private String saleEndTime;
	private String saleTime;
	private int shopId;
	private String shopName;
	private double freight;
	private String payType;
	private String specification;
	private int specificationId;

	public int getGoodsId() {
		return goodsId;
	}

	public String getTitle() {
		return title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public double getPrice() {
		return price;
	}

	public double getSalePrice() {
		return salePrice;
	}

	public double getOriginalPrice() {
		return originalPrice;
	}

	public int getSaleCount() {
		return saleCount;
	}

	public int getBuyCount() {
		return buyCount;
	}

	public String getSaleStartTime() {
		return saleStartTime;
	}

	public String getSaleEndTime() {
		return saleEndTime;
	}

	public String getSaleTime() {
		return saleTime;
	}

	public int getShopId() {
		return shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public double getFreight() {
		return freight;
	}

	public String getPayType() {
		return payType;
	}

	public String getSpecification() {
		return specification;
	}

	public int getSpecificationId() {
		return specificationId;
	}
}
