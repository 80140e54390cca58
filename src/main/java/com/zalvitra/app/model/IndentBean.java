/*
 * Serializable order record that groups the order number and state codes, shop data, three
 * separate phone fields, money totals, several time strings, a ShippingAddress and a list of
 * CommodityBean lines. Gson reads the JSON key shippingAddressInfo into the shippingAddress field
 * through @SerializedName, and the other fields use their own names as keys. Only id, shop_id and
 * commodityList can be changed after loading.
 */
package com.zalvitra.app.model;

import com.google.gson.annotations.SerializedName;
import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;
import java.util.List;

public class IndentBean extends BaseModel implements Serializable {

	private int id;
	private String number;
	private int state;
	private int orderType;
	/**
	 * A String here, while Order.payType is an int, so values need conversion to pass between the
	 * two.
	 */
	private String payType;
	/**
	 * shopId and shop_id are two distinct fields filled from two keys; only shop_id has a setter.
	 */
	private int shopId;
	private int shop_id;
	private String shopName;
	private int shop_type;
	private String name;
	private String phone;
	private String phoneNo;
	private String telNumber;
	private String url;
	private int totalCount;
	private double realityMoney;
	private double freight;
	/**
	 * Times stay as the Strings received, so no parsing or time zone is applied here.
	 */
	private String order_time;
	private String send_time;
	private String fahuo_time;
	private String finish_time;
	private String songdaTime;
	private int sendUserId;
	/**
	 * The annotation value must keep matching the JSON key if this field is renamed.
	 */
	@SerializedName("shippingAddressInfo")
	private ShippingAddress shippingAddress;
	private List<CommodityBean> commodityList;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public int getState() {
		return state;
	}

	public int getOrderType() {
		return orderType;
	}

	public String getPayType() {
		return payType;
	}

	public int getShopId() {
		return shopId;
	}

	public int getShop_id() {
		return shop_id;
	}

	public void setShop_id(int shop_id) {
		this.shop_id = shop_id;
	}

	public String getShopName() {
		return shopName;
	}

	public int getShop_type() {
		return shop_type;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public String getTelNumber() {
		return telNumber;
	}

	public String getUrl() {
		return url;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public double getRealityMoney() {
		return realityMoney;
	}

	public double getFreight() {
		return freight;
	}

	public String getOrder_time() {
		return order_time;
	}

	public String getSend_time() {
		return send_time;
	}

	public String getFahuo_time() {
		return fahuo_time;
	}

	public String getFinish_time() {
		return finish_time;
	}

	public String getSongdaTime() {
		return songdaTime;
	}

	public int getSendUserId() {
		return sendUserId;
	}

	public ShippingAddress getShippingAddress() {
		return shippingAddress;
	}

	public List<CommodityBean> getCommodityList() {
		return commodityList;
	}

	/**
	 * Stores the given list itself, so later changes to that list show up here.
	 */
	public void setCommodityList(List<CommodityBean> commodityList) {
		this.commodityList = commodityList;
	}
}
