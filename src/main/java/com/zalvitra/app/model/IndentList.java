/*
 * One order list row: id, shop name, int state and long time.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;

public class IndentList extends BaseModel implements Serializable{
	public int id;
	public String shopName;
	public int state;
	public long time;
}
