package com.zalvitra.app.model;

/**
 * Per-status order counts; refund counts refunds, not a pending status.
 */
public class OrderStateCount {
	public  int  finishCount;    //已完成订单量
	public  int  refund;          //退款
	public  int  obligationCount;  //待付款
	public  int  shippedCount;    //待发货
	public  int  receivedCount;   //待收货
	public  int  evaluatedCount;  //待评价
}
