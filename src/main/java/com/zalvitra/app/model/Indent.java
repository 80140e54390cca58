/*
 * Groups one shop's part of an order: its commodities, selection flag, count, id, state, payment,
 * shop type, freight and remarks, all as public fields.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * 我的订单
 */
public class Indent extends BaseModel implements Serializable {
	/**
	 * 店铺ID
	 */
	public int shopId;
	/**
	 * 店铺名称
	 */
	public String shopName;

	/**
	 * 商品查询结果
	 */
	public List<IndentCommodity> indentCommodity;

	/**
	 * 选中状态
	 */
	public boolean isCheck;
	/**
	 * 商品数量
	 */
	public int totalCount;

	/**
	 * id has no accessor; it is read and written directly like the rest.
	 */
	public int id;
	/**
	 * 状态
	 */
	public int state;
	/**
	 * 支付类型
	 */
	public String payType;

	/**
	 * 结算列表的类型
	 */
	public int shopType;
	/**
	 * 运费
	 */
	public double freight;
	/**
	 * 备注
	 */
	public String remarks;

	/**
	 * Prints every field except remarks; the commodity list prints through each IndentCommodity's
	 * toString.
	 */
	@Override
	public String toString() {
		return "Indent [shopId=" + shopId + ", shopName=" + shopName
				+ ", indentCommodity=" + indentCommodity + ", isCheck="
				+ isCheck + ", totalCount=" + totalCount + ", id=" + id
				+ ", state=" + state + ", payType=" + payType + ", shopType="
				+ shopType + ", freight=" + freight + "]";
	}
}
