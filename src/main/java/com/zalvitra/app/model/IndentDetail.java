package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;

/**
 * Here payType is an int, while Indent stores payType as a string.
 */
public class IndentDetail extends BaseModel implements Serializable{
	public int state; 		//订单状态
	public String shopName; //店铺名
	public String phoneNo;  //电话号
	public int payType;		//支付类型
	public double realityMoney;//实付金额
	public long time;      //配送时间
	public String number;  //订单号
	public String remarks; //备注
}
