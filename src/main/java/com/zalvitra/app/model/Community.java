/*
 * Serializable community with id, name, firstword, areaid and cityid. BaseApp restores a saved
 * Community at startup and builds the cart file name from its id; only id and name have setters.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;

public class Community extends BaseModel implements Serializable {

	private int id;
	private String name;
	private String firstword;
	private String areaid;
	private int cityid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFirstword() {
		return firstword;
	}

	public String getAreaid() {
		return areaid;
	}

	public int getCityid() {
		return cityid;
	}
}
