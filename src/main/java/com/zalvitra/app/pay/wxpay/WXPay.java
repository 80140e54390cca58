/*
 * The Builder collects an Activity and order fields, and create wraps it in a WXPay. doPay opens
 * the WeChat API for the fixed app id; when WeChat is not installed it shows a toast and returns,
 * otherwise it registers the app and sends a PayReq built from the app id, the merchant id and the
 * order's trade number.
 */
package com.zalvitra.app.pay.wxpay;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付：带上订单信息调起微信。
 */
public class WXPay {
	public static final String APP_ID = "YOUR_WX_APP_ID";
	public static final String MCH_ID = "YOUR_WX_MCH_ID";

	/**
	 * The builder object itself is kept, not a copy, so setter calls made on it after create are
	 * still seen by doPay.
	 */
	private final Builder order;

	private WXPay(Builder builder) {
		order = builder;
	}

	public void doPay() {
		IWXAPI api = WXAPIFactory.createWXAPI(order.activity, APP_ID, false);
		if (!api.isWXAppInstalled()) {
			Toast.makeText(order.activity, "请先安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
		// Registration happens only after the install check, so nothing is registered when WeChat
		// is missing.
		api.registerApp(APP_ID);
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = MCH_ID;
		// The nonce reuses the order's out trade number.
		req.nonceStr = order.outTradeNo;
		// Whole seconds as a string, e.g. 123456 ms gives "123".
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// Fixed package value that the WeChat SDK's app payment request takes.
		req.packageValue = "Sign=WXPay";
		api.sendReq(req);
	}

	public static class Builder {
		private final Activity activity;
		private String body, outTradeNo, notifyUrl, spbillCreateIp, totalFee, attach, tradeType;

		public Builder(Activity activity) {
			this.activity = activity;
		}

		public Builder setBody(String body) {
			this.body = body;
			return this;
		}

		public Builder setOutTradeNo(String outTradeNo) {
			this.outTradeNo = outTradeNo;
			return this;
		}

		public Builder setNotifyUrl(String notifyUrl) {
			this.notifyUrl = notifyUrl;
			return this;
		}

		public Builder setSpbillCreateIp(String spbillCreateIp) {
			this.spbillCreateIp = spbillCreateIp;
			return this;
		}

		public Builder setTotalFee(String totalFee) {
			this.totalFee = totalFee;
			return this;
		}

		public Builder setAttach(String attach) {
			this.attach = attach;
			return this;
		}

		public Builder setTradeType(String tradeType) {
			this.tradeType = tradeType;
			return this;
		}

		/**
		 * No field is checked here; a missing trade number only shows up as a null nonce in doPay.
		 */
		public WXPay create() {
			return new WXPay(this);
		}
	}
}
