/*
 * Session data of the signed-in user: token, ids, profile, linked account ids, shop id, type and
 * state, an auth id and a login flag. The static instance is created at class load and is never
 * replaced, and setUserInfo overwrites it field by field, so references to it held elsewhere see
 * each update.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;

/**
 * 用户信息; getInstance() is the shared, never-null current user.
 */
public class UserInfo extends BaseModel implements Serializable {

	private static UserInfo instance = new UserInfo();

	public String token;
	public int userId;
	public String phoneNo;
	public String nickname;
	public String headImgUrl;
	public int sex;
	public String weixinId;
	public String qqId;
	public String xinlangId;
	public int shopId;
	public int shopType;
	public int shopState;
	private int authId;
	private boolean login;

	public static UserInfo getInstance() {
		return instance;
	}

	/**
	 * Copies p into this object; null resets it to a logged-out blank user.
	 */
	public void setUserInfo(UserInfo p) {
		if (p == null) {
			p = new UserInfo();
		}
		// Every field, the private authId and login included, is copied here; a field added to the
		// class must be copied too or it keeps the previous user's value.
		token = p.token;
		userId = p.userId;
		phoneNo = p.phoneNo;
		nickname = p.nickname;
		headImgUrl = p.headImgUrl;
		sex = p.sex;
		weixinId = p.weixinId;
		qqId = p.qqId;
		xinlangId = p.xinlangId;
		shopId = p.shopId;
		shopType = p.shopType;
		shopState = p.shopState;
		authId = p.authId;
		login = p.login;
	}

	/**
	 * getLogin and isLogin both return the same flag.
	 */
	public boolean getLogin() {
		return login;
	}

	public boolean isLogin() {
		return login;
	}

	/**
	 * The Boolean is unboxed into the primitive field, so the argument must not be null.
	 */
	public void setLogin(Boolean login) {
		this.login = login;
	}

	public int getAuthId() {
		return authId;
	}

	public void setAuthId(int authId) {
		this.authId = authId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public int getShopId() {
		return shopId;
	}

	public int getShopType() {
		return shopType;
	}

	public void setShopType(int shopType) {
		this.shopType = shopType;
	}

	public int getShopState() {
		return shopState;
	}

	public void setShopState(int shopState) {
		this.shopState = shopState;
	}
}
