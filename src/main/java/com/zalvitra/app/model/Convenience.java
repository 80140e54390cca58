/*
 * Read-only entry with id, name, icon URL, an int type code, a link, a describes text and an int
 * isopen flag; the meanings of type and isopen come from the data source.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

public class Convenience extends BaseModel {

	private int id;
	private String name;
	private String iconUrl;
	private int type;
	private String link;
	private String describes;
	private int isopen;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public int getType() {
		return type;
	}

	public String getLink() {
		return link;
	}

	public String getDescribes() {
		return describes;
	}

	public int getIsopen() {
		return isopen;
	}
}
