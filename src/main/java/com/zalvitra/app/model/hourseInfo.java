/*
 * Model exposing one read-only reason string.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

public class hourseInfo extends BaseModel {

	private String reason;

	public String getReason() {
		return reason;
	}
}
