/*
 * Keeps only the resultStatus and result values; memo and any other keys are matched and dropped,
 * and a null input leaves both getters returning null.
 */
package com.zalvitra.app.pay.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝返回结果：resultStatus={..};memo={..};result={..}
 */
public class PayResult {
	/**
	 * The lazy value ends at the first closing brace followed by a semicolon or the end, so a
	 * value may contain braces that are not in that position.
	 */
	private static final Pattern ITEM = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;|$)");
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) return;
		Matcher m = ITEM.matcher(rawResult);
		while (m.find()) {
			if (m.group(1).equals("resultStatus")) {
				resultStatus = m.group(2);
			} else if (m.group(1).equals("result")) {
				result = m.group(2);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
