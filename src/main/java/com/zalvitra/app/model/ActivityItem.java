/*
 * Public fields for an activity entry's text, address, images and long time; no behaviour.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

/**
 * 活动品牌实体
 */
public class ActivityItem  extends BaseModel{
	
	public String content;
	public String address;
	public String imgUrl;
	public int textImgId;
	public long time;
}
