/*
 * Read-only order number with an int pay type code; IndentBean keeps its pay type as a String
 * instead.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

public class Order extends BaseModel {

	private String number;
	private int payType;

	public String getNumber() {
		return number;
	}

	public int getPayType() {
		return payType;
	}
}
