/*
 * Category id, name and count in public fields; the getters cover only name and count.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

public class CategoryInfo extends BaseModel {

	public int id;
	public String name;
	public int count;

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}
}
