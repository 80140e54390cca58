/*
 * Pairs a long time value with a subsidy amount held as a double, each reached only through its
 * getter and setter.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

public class Subsidy extends BaseModel{
	private long dateTime;
	private double subsidy;
	public long getDateTime() {
		return dateTime;
	}
	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}
	public double getSubsidy() {
		return subsidy;
	}
	public void setSubsidy(double subsidy) {
		this.subsidy = subsidy;
	}
	
	
}
