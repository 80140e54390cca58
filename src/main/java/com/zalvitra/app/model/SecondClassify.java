/*
 * Public-field holder for a sub-category entry with a name, two prices and two image links; the
 * one-argument constructor sets only the name, leaving id and prices at zero and both links null.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;

public class SecondClassify extends BaseModel implements Serializable {

	public int id;
	public String name;
	public double price;
	public double originalPrice;
	public String imgurl;
	public String iconUrl;

	@Override
	public String toString() {
		return "SecondClassify [id=" + id + ", name=" + name + ", price="
				+ price + ", originalPrice=" + originalPrice + ", imgurl="
				+ imgurl + ", iconUrl=" + iconUrl + "]";
	}

	public SecondClassify(String name) {
		super();
		this.name = name;
	}

	public SecondClassify() {
		super();
	}

}
