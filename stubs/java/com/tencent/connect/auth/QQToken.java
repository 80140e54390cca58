// Stand-in for the Tencent QQ SDK's session token: the openid of the signed-in user, null before login.
package com.tencent.connect.auth;

public class QQToken {
	private String openId;

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}
}
