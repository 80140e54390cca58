/*
 * Read-only id and name pair, both held as Strings.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

public class DryCleanTitle extends BaseModel {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
