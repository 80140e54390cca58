package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * 商品的实体类
 *
 */
public class Commodity extends BaseModel implements Serializable{
	/**
	 * Several flags below are ints, not booleans, and use the values listed beside them.
	 */
	public int id;				//商品id
	/**
	 * A string here, while Commodity_1 uses an int classId, so the two classes are not
	 * interchangeable.
	 */
	public String classId; 		//市协商品字段(此字段用来根据市协Id获取商城Id)
	public String imgurl; 		//图片路径
	public String name;         //标题
	public double price; 		//价格
	public double originalPrice; 		//原价
	public int shopId; 			//所属店铺id
	public String shopName; 	//所属店铺名
	public String introduce; 	//介绍
	public String specification; 	//规格
	public String content;      //商品详情
	public String shareUrl; 	//商品分享链接
	public int isCollect;    	//是否添加收藏 1:添加 0：没有
	public String goodsImgStr;  //商品多图
	public int saleNumber;   	//销售量
	public int  goodsCount;     //商品总数
	public int   isSend;    	//是否送货上门（商品邮费） 0：不送货 1：送货
	public int   isVisit;    	//是否上门服务 0：不上门 1：上门
	/**
	 * The pay type is a string code, although the other codes in this class are ints.
	 */
	public String payType;      //支付方式 1:在线 2：面对面 3:货到付款
	public int commentCount;    //评论数量
	/**
	 * This list can be null when no specifications are set.
	 */
	public List<Specification>  spelist; //商品规格数组
	public int tag;        		//商品标签 1:新品 2：热卖 3：折扣
	public int count;          //购买数量
	public int shopType;       //店铺类型 1:自营 2：联盟
	public String saleEndTime;  //活动结束时间
	public String saleStartTime; //活动开始时间
	public int buyCount;
	public double salePrice;    //活动价
	public int saleCount;      //限量销售
	/**
	 * Sale periods are encoded as strings, so compare them as text.
	 */
	public String saleTime;     //销售期限 1天 -1周  2个月  3季度 4年
	public int specificationId;    //规格id
	public String shopCategoryId;   //店铺分类id
	public int isRecommend;   //是否置顶
	public int goods_type;   //商品类型
	public double freight;   // 运费
	public String category_name;   
	public int orderType;   //1 普通 2 秒杀
	
	
	
	/**
	 * Lists every field; spelist is printed through its own toString.
	 */
	@Override
	public String toString() {
		return "Commodity [id=" + id + ", classId=" + classId + ", imgurl="
				+ imgurl + ", name=" + name + ", price=" + price
				+ ", originalPrice=" + originalPrice + ", shopId=" + shopId
				+ ", shopName=" + shopName + ", introduce=" + introduce
				+ ", specification=" + specification + ", content=" + content
				+ ", shareUrl=" + shareUrl + ", isCollect=" + isCollect
				+ ", goodsImgStr=" + goodsImgStr + ", saleNumber=" + saleNumber
				+ ", goodsCount=" + goodsCount + ", isSend=" + isSend
				+ ", isVisit=" + isVisit + ", payType=" + payType
				+ ", commentCount=" + commentCount + ", spelist=" + spelist
				+ ", tag=" + tag + ", count=" + count + ", shopType="
				+ shopType + ", saleEndTime=" + saleEndTime
				+ ", saleStartTime=" + saleStartTime + ", buyCount=" + buyCount
				+ ", salePrice=" + salePrice + ", saleCount=" + saleCount
				+ ", saleTime=" + saleTime + ", specificationId="
				+ specificationId + ", shopCategoryId=" + shopCategoryId
				+ ", isRecommend=" + isRecommend + ", goods_type=" + goods_type
				+ ", freight=" + freight + ", category_name=" + category_name
				+ "]";
	}

	
	
	
	
}
