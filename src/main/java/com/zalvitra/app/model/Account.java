/*
 * Serializable account record with an id, an account string, holder name, bank name, an image URL,
 * a reason text and an int status code. Every field is private with a getter and no setter, so
 * values arrive through deserialization or reflection and stay fixed afterwards.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;

public class Account extends BaseModel implements Serializable {

	private int id;
	private String account;
	private String accountName;
	private int accoutStatue;
	private String bankName;
	private String imageUrl;
	private String reasons;

	public int getId() {
		return id;
	}

	public String getAccount() {
		return account;
	}

	public String getAccountName() {
		return accountName;
	}

	public int getAccoutStatue() {
		return accoutStatue;
	}

	public String getBankName() {
		return bankName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getReasons() {
		return reasons;
	}
}
