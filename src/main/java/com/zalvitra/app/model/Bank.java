/*
 * Serializable bank entry with an int id and a name; the name can be replaced in place through its
 * setter.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;

public class Bank extends BaseModel implements Serializable {

	private int id;
	private String bankName;

	public int getId() {
		return id;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
}
