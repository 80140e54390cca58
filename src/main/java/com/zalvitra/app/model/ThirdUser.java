/*
 * Holds a third-party account profile: open id, nickname, sex as text, city, avatar link and an
 * int naming the provider.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;

public class ThirdUser extends BaseModel implements Serializable {

	// {"openid":" OPENID","nickname": NICKNAME,"sex":"1","province":"PROVINCE"
	// "city":"CITY","country":"COUNTRY"

	public String openid;
	public String nickname;
	public String sex;
	public int type;// 1.qq;2.微信
	public String city;
	public String headimgurl;
}
