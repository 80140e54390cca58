package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;

/**
 * A lighter version of Commodity with an extra ischeck selection flag used for list state.
 */
public class Commodity_1 extends BaseModel implements Serializable{
	/**
	 * 商品的实体
	 */
	public int id; 		//商品id
	public int classId; //分类ID
	public String imgurl; //图片路径
	public String name; //标题
	public double price; //现价
	public double originalPrice; //原价
	public int shopId; //所属店铺id
	public String shopName; //所属店铺名
	public String introduce; //介绍
	public String specification; //规格
	public String shareUrl; //商品分享链接
	public int isCollect;    //是否添加收藏
	public String content;   //商品详情
	public String goodsImgStr;//商品多图
	public int saleNumber;   //销售量
	public boolean ischeck; //是否选中
	
}
