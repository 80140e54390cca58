/*
 * Signs request parameters by hashing them in a fixed order.
 */
package com.zalvitra.app.util;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class EncryptUtil {
	// 按键排序的k=v串的md5
	public static String getAppKey(HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// The TreeMap copy orders pairs by key, so {b=2, a=1} yields "a=1&b=2&", trailing &
		// included.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			sb.append(e.getKey()).append("=").append(e.getValue()).append("&");
		}
		return AppUtil.md5(sb.toString());
	}
}
