/*
 * Sends form-encoded POST requests to one URL and returns the response body as a string, or null
 * on any failure. The constructor resolves a relative path against BaseApp.server, and post builds
 * the body as UTF-8 encoded key=value pairs joined by "&", then reads the reply through read.
 */
package com.zalvitra.app.util;

import com.zalvitra.app.base.BaseApp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class AppClient {
	private String url;

	// 相对路径加上服务器地址，http开头的地址不变
	public AppClient(String path) {
		// startsWith("http") also matches https addresses. Any other path is appended directly to
		// BaseApp.server, so "/shop/AppApi/ShopList" becomes the server address followed by that
		// path.
		url = path.startsWith("http") ? path : BaseApp.server + path;
	}

	// POST表单，返回内容，失败返回null
	public String post(HashMap<String, String> params) {
		try {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0)
					sb.append("&");
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append("=")
						.append(e.getValue() == null ? "" : URLEncoder.encode(e.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(sb.toString().getBytes("UTF-8"));
			out.close();
			return read(conn.getInputStream());
		} catch (Exception e) {
			LogUtil.log("AppClient", url + " " + e);
			return null;
		}
	}

	/**
	 * Reads the stream to the end in 4096-byte chunks, closes it, and decodes all the bytes at
	 * once as UTF-8, so a multi-byte character split across chunks is not corrupted.
	 */
	static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			bos.write(buf, 0, n);
		in.close();
		return bos.toString("UTF-8");
	}
}
