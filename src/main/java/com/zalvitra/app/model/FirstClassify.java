/*
 * Public-field record for a top-level category: icon url and drawable, name, shop details, freight
 * and two lists of SecondClassify children.
 */
package com.zalvitra.app.model;

import android.graphics.drawable.Drawable;

import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;
import java.util.List;

public class FirstClassify extends BaseModel implements Serializable {
	/**
	 * 分类名称
	 */
	public int id;	        //商城id
	public String iconUrl;  //图标地址
	public String name;     //分类名字
	public String shopName; //商店名
	public Drawable iconDrawable; //图片
	public double freight; //邮费
	/**
	 * seconds and secondList are separate lists; nothing here keeps them in step.
	 */
	public List<SecondClassify> seconds; //二级数据
	public List<SecondClassify> secondList; //二级数据
	public String leftRightSoft; //左右三级滚动状态
	public String shopHours; //营业时间
	public long shopId; //商店Id
	
	@Override
	public String toString() {
		// Prints every field; each list prints through its elements' own toString.
		return "FirstClassify [id=" + id + ", iconUrl=" + iconUrl + ", name="
				+ name + ", shopName=" + shopName + ", iconDrawable="
				+ iconDrawable + ", freight=" + freight + ", seconds="
				+ seconds + ", secondList=" + secondList + ", leftRightSoft="
				+ leftRightSoft + ", shopHours=" + shopHours + ", shopId="
				+ shopId + "]";
	}

}
