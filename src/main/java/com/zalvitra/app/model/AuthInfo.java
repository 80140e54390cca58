/*
 * Authorisation record with an id, a type, a state and a shop id; the fields are public as well as
 * wrapped by getters and setters, so code can bypass the setters, and no value is checked.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

public class AuthInfo extends BaseModel {
	public long authId;
	public int authType;
	public int authState;
	public long shopId;
	public long getAuthId() {
		return authId;
	}
	public void setAuthId(long authId) {
		this.authId = authId;
	}
	public int getAuthType() {
		return authType;
	}
	public void setAuthType(int authType) {
		this.authType = authType;
	}
	public int getAuthState() {
		return authState;
	}
	public void setAuthState(int authState) {
		this.authState = authState;
	}
	public long getShopId() {
		return shopId;
	}
	public void setShopId(long shopId) {
		this.shopId = shopId;
	}
	
	
}
