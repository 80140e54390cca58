/*
 * City, coordinates and address as public fields; unset coordinates read 0.0.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

public class Location extends BaseModel {
	public String city;
	public double latitude;
	public double lontitude;
	public String addr;
}
