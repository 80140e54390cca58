/*
 * Keeps order state codes 1 to 4 and order type codes 1 and 2 as static final ints; being
 * compile-time constants, they are inlined into the code that reads them.
 */
package com.zalvitra.app.conf;

public final class OrderConf {

	/**
	 * 订单状态
	 */
	public static final class Source {
		/** 待付款 */
		public static final int TO_BE_PAID = 1;

		/** 待发货 */
		public static final int TO_BE_SEND = 2;

		/** 待收货 */
		public static final int TO_BE_RECEIVER = 3;

		/** 待评价 */
		public static final int TO_BE_COMMENT = 4;

	}

	/**
	 * 订单类型
	 */
	public static final class Type {
		/** 商城订单 */
		public static final int SHOPPING_ORDER = 1;

		/** 接单订单 */
		public static final int RECEIVER_ORDER = 2;
	}
}
