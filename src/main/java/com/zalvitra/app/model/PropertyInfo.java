/*
 * Serializable, read-only record of property_id, name, address and remark, all held as Strings, so
 * property_id is not limited to numbers.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;

public class PropertyInfo extends BaseModel implements Serializable {

	private String property_id;
	private String name;
	private String address;
	private String remark;

	public String getProperty_id() {
		return property_id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getRemark() {
		return remark;
	}
}
