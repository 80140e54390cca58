/*
 * Goods id, total count and Specification list set in the constructor; afterwards only the count
 * and list can be replaced, and only the goods id can be read. The constructor and setter store
 * the given list itself, not a copy, so later changes to that list show up here.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

import java.util.List;

public class GoodsGuiGe extends BaseModel {

	private int goodsId;
	private int totalCount;
	private List<Specification> specificationList;

	public GoodsGuiGe(int goodsId, int totalCount, List<Specification> specificationList) {
		this.goodsId = goodsId;
		this.totalCount = totalCount;
		this.specificationList = specificationList;
	}

	public int getGoodsId() {
		return goodsId;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setSpecificationList(List<Specification> specificationList) {
		this.specificationList = specificationList;
	}
}
