/*
 * Pairs a goods id with an isRecommend value; the only constructor takes both, so each instance
 * starts with both set.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;

public class Commodity_2 extends BaseModel implements Serializable{
	/**
	 * 设置是否置顶
	 */
	private int  goodsId;     //商品id    
	/**
	 * isRecommend is an int rather than a boolean, so any code value passes through unchanged.
	 */
	private int  isRecommend; //设置是否置顶实体

	public Commodity_2(int goodsId, int isRecommend) {
		super();
		this.goodsId = goodsId;
		this.isRecommend = isRecommend;
	}
	public int getGoodsId() {
		return goodsId;
	}
	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}
	public int getIsRecommend() {
		return isRecommend;
	}
	public void setIsRecommend(int isRecommend) {
		this.isRecommend = isRecommend;
	}	
	
}
