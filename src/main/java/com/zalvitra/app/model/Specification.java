/*
 * Describes one product specification with its price, original price, stock count, id and huohao
 * code. Three constructors fill shrinking subsets of these fields, and any field they skip keeps
 * its default of null or zero.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;

/**
 * 商品规格信息
 */
public class Specification extends BaseModel implements Serializable {

	public String huohao;

	public String specification;

	public double price;

	public double originalPrice;

	public int goodsCount;

	public int id;

	public Specification(String specification, double price,
			double originalPrice, int goodsCount, int id, String huohao) {
		super();
		this.specification = specification;
		this.price = price;
		this.originalPrice = originalPrice;
		this.goodsCount = goodsCount;
		this.id = id;
		this.huohao = huohao;
	}

	/**
	 * Leaves huohao null; the four-argument form below also leaves id at zero.
	 */
	public Specification(String specification, double price,
			double originalPrice, int goodsCount, int id) {
		super();
		this.specification = specification;
		this.price = price;
		this.originalPrice = originalPrice;
		this.goodsCount = goodsCount;
		this.id = id;
	}

	public Specification(String specification, double price,
			double originalPrice, int goodsCount) {
		super();
		this.specification = specification;
		this.price = price;
		this.originalPrice = originalPrice;
		this.goodsCount = goodsCount;
	}

	public Specification() {
		super();
	}

	/**
	 * Joins specification, price, originalPrice, goodsCount and id with commas and leaves out
	 * huohao, so new Specification("Red", 9.9, 12.0, 3, 7) prints Red,9.9,12.0,3,7.
	 */
	@Override
	public String toString() {
		return specification + "," + price + "," + originalPrice + ","
				+ goodsCount + "," + id;
	}

}
