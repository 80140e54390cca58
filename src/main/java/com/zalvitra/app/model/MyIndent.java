/*
 * Gson-mapped order record holding shop, name, phone, address, goods list, amounts, times, state,
 * sendUserId, userOrderCount and orderType in private fields behind getters and setters. Every
 * field carries a SerializedName, so JSON keys stay fixed if Java names change. Several
 * numeric-looking values, such as totalCount, realityMoney, state and the times, are Strings,
 * while id, totalPrice, freight, sendUserId, userOrderCount and orderType are numbers.
 */
package com.zalvitra.app.model;

import com.google.gson.annotations.SerializedName;
import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;
import java.util.List;

public class MyIndent extends BaseModel implements Serializable {

	/**
	 * A String here, while Indent holds shopId as int and FirstClassify as long, so matching them
	 * needs conversion.
	 */
	@SerializedName("shop_id")
	private String shop_id;
	@SerializedName("shopName")
	private String shopName;
	@SerializedName("order_time")
	private String order_time;
	@SerializedName("shop_type")
	private String shop_type;
	@SerializedName("totalCount")
	private String totalCount;
	/**
	 * The JSON key shippingAddressInfo fills the field shippingAddress, the only key here that
	 * differs from its field name; the accessors follow the field name.
	 */
	@SerializedName("shippingAddressInfo")
	private ShippingAddress shippingAddress;
	/**
	 * Each goods line reuses Commodity; if the JSON lacks commodityList, Gson leaves this null
	 * rather than empty.
	 */
	@SerializedName("commodityList")
	private List<Commodity> commodityList;
	/**
	 * realityMoney is a String while totalPrice and freight are doubles, so arithmetic across them
	 * needs parsing first.
	 */
	@SerializedName("realityMoney")
	private String realityMoney;
	@SerializedName("id")
	private int id;
	/**
	 * state is a String, unlike the int state in Indent and IndentList.
	 */
	@SerializedName("state")
	private String state;
	@SerializedName("totalPrice")
	private double totalPrice;
	/**
	 * The time values finish_time, send_time, fahuo_time, cancle_time and songdaTime are Strings
	 * whose format comes from the JSON; nothing here parses them.
	 */
	@SerializedName("finish_time")
	private String finish_time;
	@SerializedName("send_time")
	private String send_time;
	@SerializedName("fahuo_time")
	private String fahuo_time;
	@SerializedName("cancle_time")
	private String cancle_time;
	@SerializedName("name")
	private String name;
	@SerializedName("phone")
	private String phone;
	@SerializedName("payType")
	private String payType;
	@SerializedName("freight")
	private double freight;
	
	/**
	 * These accessors come before the sendUserId field; Java lets methods use fields declared
	 * later in the class.
	 */
	public int getSendUserId() {
		return sendUserId;
	}

	public void setSendUserId(int sendUserId) {
		this.sendUserId = sendUserId;
	}

	@SerializedName("songdaTime")
	private String songdaTime;
	@SerializedName("sendUserId")
	private int sendUserId;
	@SerializedName("userOrderCount")
	private int userOrderCount;
	
	public int getUserOrderCount() {
		return userOrderCount;
	}

	public void setUserOrderCount(int userOrderCount) {
		this.userOrderCount = userOrderCount;
	}

	public String getSongdaTime() {
		return songdaTime;
	}

	public void setSongdaTime(String songdaTime) {
		this.songdaTime = songdaTime;
	}

	/**
	 * orderType reads 0 when the JSON has no orderType key; its accessors are at the end of the
	 * class.
	 */
	@SerializedName("orderType")
	private int orderType;
	
	
	
	public double getFreight() {
		return freight;
	}

	public void setFreight(double freight) {
		this.freight = freight;
	}

	/**
	 * Prints shop_id through phone; payType, freight, songdaTime, sendUserId, userOrderCount and
	 * orderType do not appear in the output.
	 */
	@Override
	public String toString() {
		return "MyIndent [shop_id=" + shop_id + ", shopName=" + shopName
				+ ", order_time=" + order_time + ", shop_type=" + shop_type
				+ ", totalCount=" + totalCount + ", shippingAddress="
				+ shippingAddress + ", commodityList=" + commodityList
				+ ", realityMoney=" + realityMoney + ", id=" + id + ", state="
				+ state + ", totalPrice=" + totalPrice + ", finish_time="
				+ finish_time + ", send_time=" + send_time + ", fahuo_time="
				+ fahuo_time + ", cancle_time=" + cancle_time + ", name="
				+ name + ", phone=" + phone + "]";
	}

	

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getOrder_time() {
		return order_time;
	}

	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}

	public String getShop_type() {
		return shop_type;
	}

	public void setShop_type(String shop_type) {
		this.shop_type = shop_type;
	}

	public String getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}

	public ShippingAddress getShippingAddress() {
		return shippingAddress;
	}

	public void setShippingAddress(ShippingAddress shippingAddress) {
		this.shippingAddress = shippingAddress;
	}

	/**
	 * Returns the list itself, not a copy; adding or removing through it changes this order's
	 * goods.
	 */
	public List<Commodity> getCommodityList() {
		return commodityList;
	}

	public void setCommodityList(List<Commodity> commodityList) {
		this.commodityList = commodityList;
	}

	public String getRealityMoney() {
		return realityMoney;
	}

	public void setRealityMoney(String realityMoney) {
		this.realityMoney = realityMoney;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * May be null when the JSON had no state key; callers comparing with int codes must parse it.
	 */
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getFinish_time() {
		return finish_time;
	}

	public void setFinish_time(String finish_time) {
		this.finish_time = finish_time;
	}

	public String getSend_time() {
		return send_time;
	}

	public void setSend_time(String send_time) {
		this.send_time = send_time;
	}

	public String getFahuo_time() {
		return fahuo_time;
	}

	public void setFahuo_time(String fahuo_time) {
		this.fahuo_time = fahuo_time;
	}

	public String getCancle_time() {
		return cancle_time;
	}

	public void setCancle_time(String cancle_time) {
		this.cancle_time = cancle_time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

}
