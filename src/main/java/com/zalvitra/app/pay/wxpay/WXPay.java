package com.zalvitra.app.pay.wxpay;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 微信支付：统一下单取得 prepay_id 后调起微信。
 */
public class WXPay {
	public static final String APP_ID = "YOUR_WX_APP_ID";
	public static final String MCH_ID = "YOUR_WX_MCH_ID";
	public static final String API_KEY = "YOUR_WX_API_KEY";
	private static final String UNIFIED_ORDER = "https://api.mch.weixin.qq.com/pay/unifiedorder";

	private final Activity activity;
	private final TreeMap<String, String> params = new TreeMap<String, String>();

	private WXPay(Builder builder) {
		activity = builder.activity;
		params.put("appid", APP_ID);
		params.put("mch_id", MCH_ID);
		params.put("nonce_str", nonce());
		params.put("body", builder.body);
		params.put("out_trade_no", builder.outTradeNo);
		params.put("notify_url", builder.notifyUrl);
		params.put("spbill_create_ip", builder.spbillCreateIp);
		params.put("total_fee", builder.totalFee);
		params.put("attach", builder.attach);
		params.put("trade_type", builder.tradeType);
		params.put("sign", sign(params));
	}

	public void doPay() {
		final IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID, false);
		if (!api.isWXAppInstalled()) {
			Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
		api.registerApp(APP_ID);
		new Thread() {
			@Override
			public void run() {
				String prepayId = null;
				try {
					prepayId = unifiedOrder();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (prepayId == null) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}
				PayReq req = new PayReq();
				req.appId = APP_ID;
				req.partnerId = MCH_ID;
				req.prepayId = prepayId;
				req.packageValue = "Sign=WXPay";
				req.nonceStr = nonce();
				req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
				TreeMap<String, String> p = new TreeMap<String, String>();
				p.put("appid", req.appId);
				p.put("noncestr", req.nonceStr);
				p.put("package", req.packageValue);
				p.put("partnerid", req.partnerId);
				p.put("prepayid", req.prepayId);
				p.put("timestamp", req.timeStamp);
				req.sign = sign(p);
				api.sendReq(req);
			}
		}.start();
	}

	private String unifiedOrder() throws Exception {
		StringBuilder xml = new StringBuilder("<xml>");
		for (Map.Entry<String, String> e : params.entrySet()) {
			xml.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue())
					.append("]]></").append(e.getKey()).append('>');
		}
		xml.append("</xml>");
		HttpURLConnection conn = (HttpURLConnection) new URL(UNIFIED_ORDER).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		OutputStream out = conn.getOutputStream();
		out.write(xml.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		for (int n; (n = in.read(b)) != -1;) buf.write(b, 0, n);
		in.close();
		Matcher m = Pattern.compile("<prepay_id>(?:<!\\[CDATA\\[)?(.*?)(?:\\]\\]>)?</prepay_id>")
				.matcher(buf.toString("UTF-8"));
		return m.find() ? m.group(1) : null;
	}

	// 参数按键名排序后拼接商户密钥做 MD5，转大写
	private static String sign(TreeMap<String, String> p) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (e.getValue() != null && e.getValue().length() > 0) {
				sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
			}
		}
		sb.append("key=").append(API_KEY);
		try {
			StringBuilder hex = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"))) {
				hex.append(String.format("%02X", x));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String nonce() {
		return UUID.randomUUID().toString().replace("-", "");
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

		public WXPay create() {
			return new WXPay(this);
		}
	}
}
