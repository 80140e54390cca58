/*
 * Serializable category with id, name, icon URL and a list of Commodity items, all in public
 * fields, so callers may set them directly; the list has no getter.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;
import java.util.List;

public class Classify extends BaseModel implements Serializable {

	public int id;
	public String name;
	public String iconUrl;
	public List<Commodity> commodityList;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}
