/*
 * Serializable, read-only record that ties a money amount to an account and bank name, with
 * creation and handling times as long values, reason and remark texts, and an int status code. No
 * field has a setter, so values come through deserialization or reflection.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;

public class CashMsg extends BaseModel implements Serializable {

	private String account;
	private String bankName;
	private long createTime;
	private long dotime;
	private double money;
	private String reasons;
	private String remarks;
	private int statue;

	public String getAccount() {
		return account;
	}

	public String getBankName() {
		return bankName;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getDotime() {
		return dotime;
	}

	public double getMoney() {
		return money;
	}

	public String getReasons() {
		return reasons;
	}

	public String getRemarks() {
		return remarks;
	}

	public int getStatue() {
		return statue;
	}
}
