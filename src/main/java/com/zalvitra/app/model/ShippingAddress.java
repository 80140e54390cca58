/*
 * Holds one delivery address read by Gson: its id, recipient name, phone, address text and an int
 * default flag.
 */
package com.zalvitra.app.model;

import com.google.gson.annotations.SerializedName;
import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;

public class ShippingAddress extends BaseModel implements Serializable {

	public ShippingAddress() {
		super();
	}

	/**
	 * A fixed version id keeps stored instances readable after recompiling, as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	@SerializedName("id")
	public int id;
	@SerializedName("name")
	public String name;
	@SerializedName("phone")
	public String phone;
	@SerializedName("address")
	public String address;
	@SerializedName("isDefault")
	public int isDefault;

}
