/*
 * Freight option with an amount, an id and a selection marker, mapped to JSON through Gson's
 * SerializedName.
 */
package com.zalvitra.app.model;

import com.google.gson.annotations.SerializedName;
import com.zalvitra.app.base.BaseModel;

public class Freight extends BaseModel {
	/**
	 * Every SerializedName equals its field name, so renaming a field keeps the JSON key.
	 */
	@SerializedName("freight")
	private double freight;
	
	@SerializedName("id")
	private int id;
	
	/**
	 * isSelected is an int, not a boolean.
	 */
	@SerializedName("isSelected")
	private int isSelected;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getFreight() {
		return freight;
	}

	public void setFreight(double freight) {
		this.freight = freight;
	}

	public int getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(int isSelected) {
		this.isSelected = isSelected;
	}
	
	
}
