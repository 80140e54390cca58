/*
 * Builds the order as quoted key=value pairs, signs exactly that string with the merchant RSA key,
 * then appends the signature and sign type. PayTask.pay runs on a new thread, and its raw result
 * string, which PayResult can parse, is posted as the message object.
 */
package com.zalvitra.app.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Locale;

/**
 * 支付宝支付：订单号为 type + tradeNo（type 1 订单，2 认证费用），body 带业务单号；结果以 what=1 发给 handler。
 */
public class Alipay {
	public static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	public static final String SELLER = "YOUR_ALIPAY_SELLER";
	public static final String RSA_PRIVATE = "YOUR_ALIPAY_RSA_PRIVATE";

	public static void pay(final Activity activity, String tradeNo, String subject, String orderNo,
			double totalFee, String notifyUrl, int type, final Handler handler) {
		// total_fee uses Locale.US with two decimals, so 12.5 becomes 12.50 and a locale with a
		// comma decimal separator cannot turn it into 12,50.
		String orderInfo = "partner=\"" + PARTNER + "\"&seller_id=\"" + SELLER
				+ "\"&out_trade_no=\"" + type + tradeNo + "\"&subject=\"" + subject
				+ "\"&body=\"" + orderNo + "\"&total_fee=\"" + String.format(Locale.US, "%.2f", totalFee)
				+ "\"&notify_url=\"" + notifyUrl
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
		// The signature covers orderInfo only, so sign and sign_type must come after it and stay
		// outside the signed text.
		final String payInfo = orderInfo + "&sign=\"" + sign(orderInfo) + "\"&sign_type=\"RSA\"";
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = new PayTask(activity).pay(payInfo);
				handler.sendMessage(msg);
			}
		}.start();
	}

	// 商户私钥签名；私钥无效时签名为空
	private static String sign(String content) {
		try {
			// SHA1WithRSA over the UTF-8 bytes, with the key Base64-decoded as a PKCS#8 private
			// key.
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT))));
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the Base64 signature on one line before URL encoding, so it fits
			// inside the quoted sign value.
			return URLEncoder.encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
