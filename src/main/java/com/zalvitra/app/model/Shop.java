/*
 * Serializable shop reference holding an id and a type, with a setter only for the id.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;

public class Shop extends BaseModel implements Serializable {

	public int id;
	public int type;

	public void setId(int id) {
		this.id = id;
	}
}
