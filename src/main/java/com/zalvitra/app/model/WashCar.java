/*
 * Read-only entry with a string id, title, description, image URL and link; all fields are private
 * with getters and no setters.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

public class WashCar extends BaseModel {

	private String id;
	private String title;
	private String describes;
	private String imgUrl;
	private String link;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescribes() {
		return describes;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getLink() {
		return link;
	}
}
