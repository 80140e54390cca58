package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

/**
 * The shop id is a string here, while other models use int or long.
 */
public class PhoneNo extends BaseModel {
	public String phone; //电话号
	public String shopHours; //营业时间
	public String name;      //店铺名
	public String shopid;		//商店Id
	public int    source;		//来源
}
