/*
 * Carries account statistics as a plain bean: daily and cumulative amounts, rankings, KeDanPrice
 * strings, order, access and purchase counts, and a village name. Each private field has one
 * getter and one setter that pass the value through unchanged, with no checks or derived values.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

public class AccountInfo extends BaseModel{

	

	/**
	 * Amounts are doubles, so sums of many of them can carry binary rounding error; an amount
	 * never set reads 0.0.
	 */
	private double dateInCome;       //当日收益
	private double totalInCome;      //累计收益
	/**
	 * Rankings are Strings, not numbers, so sorting or comparing them needs parsing, and an unset
	 * one reads null.
	 */
	private String dataRate;              //当日收益排名
	private String totalRate;             //累计收益排名
	/**
	 * Also Strings, unlike the double amounts; the accessors keep each field's spelling, including
	 * the lower-case k in totalkeDanPrice.
	 */
	private String dataKeDanPrice;
	private String totalkeDanPrice;
	/**
	 * Daily and total XianJin and ZaiXian amounts come in pairs, but nothing here ties a total to
	 * its daily value.
	 */
	private double dateXianJinCome;
	private double dateZaiXianCome;
	private double totalXianJinCome;
	private double totalZaiXianCome;
	/**
	 * Counts are ints defaulting to 0; setters accept any value, negatives included.
	 */
	private int ordersCount;       //当前订单量
	private int totalOrderCount;   //累计订单量
	private int accessCount;       //当前访问量
	private int totalAccessCount;  //累计访问量
	private int buyCount;          //当前进货量
	private int totalBuyCount;     //累计进货量
	private String villageName;

	

	/**
	 * villageName reads null until set.
	 */
	public String getVillageName() {
		return villageName;
	}

	public void setVillageName(String villageName) {
		this.villageName = villageName;
	}

	public double getDateInCome() {
		return dateInCome;
	}

	public void setDateInCome(double dateInCome) {
		this.dateInCome = dateInCome;
	}

	public double getTotalInCome() {
		return totalInCome;
	}

	public void setTotalInCome(double totalInCome) {
		this.totalInCome = totalInCome;
	}

	public String getDataRate() {
		return dataRate;
	}

	public void setDataRate(String dataRate) {
		this.dataRate = dataRate;
	}

	public String getTotalRate() {
		return totalRate;
	}

	public void setTotalRate(String totalRate) {
		this.totalRate = totalRate;
	}

	public String getDataKeDanPrice() {
		return dataKeDanPrice;
	}

	public void setDataKeDanPrice(String dataKeDanPrice) {
		this.dataKeDanPrice = dataKeDanPrice;
	}

	public String getTotalkeDanPrice() {
		return totalkeDanPrice;
	}

	public void setTotalkeDanPrice(String totalkeDanPrice) {
		this.totalkeDanPrice = totalkeDanPrice;
	}

	public double getDateXianJinCome() {
		return dateXianJinCome;
	}

	public void setDateXianJinCome(double dateXianJinCome) {
		this.dateXianJinCome = dateXianJinCome;
	}

	public double getDateZaiXianCome() {
		return dateZaiXianCome;
	}

	public void setDateZaiXianCome(double dateZaiXianCome) {
		this.dateZaiXianCome = dateZaiXianCome;
	}

	public double getTotalXianJinCome() {
		return totalXianJinCome;
	}

	public void setTotalXianJinCome(double totalXianJinCome) {
		this.totalXianJinCome = totalXianJinCome;
	}

	public double getTotalZaiXianCome() {
		return totalZaiXianCome;
	}

	public void setTotalZaiXianCome(double totalZaiXianCome) {
		this.totalZaiXianCome = totalZaiXianCome;
	}

	public int getOrdersCount() {
		return ordersCount;
	}

	public void setOrdersCount(int ordersCount) {
		this.ordersCount = ordersCount;
	}

	public int getTotalOrderCount() {
		return totalOrderCount;
	}

	public void setTotalOrderCount(int totalOrderCount) {
		this.totalOrderCount = totalOrderCount;
	}

	public int getAccessCount() {
		return accessCount;
	}

	public void setAccessCount(int accessCount) {
		this.accessCount = accessCount;
	}

	public int getTotalAccessCount() {
		return totalAccessCount;
	}

	public void setTotalAccessCount(int totalAccessCount) {
		this.totalAccessCount = totalAccessCount;
	}

	public int getBuyCount() {
		return buyCount;
	}

	public void setBuyCount(int buyCount) {
		this.buyCount = buyCount;
	}

	public int getTotalBuyCount() {
		return totalBuyCount;
	}

	/**
	 * totalBuyCount and buyCount are separate fields; setting one leaves the other unchanged.
	 */
	public void setTotalBuyCount(int totalBuyCount) {
		this.totalBuyCount = totalBuyCount;
	}

	

}
