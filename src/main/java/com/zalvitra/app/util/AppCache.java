/*
 * Keeps downloaded bitmaps in a process-wide synchronized map keyed by URL, and never removes
 * entries from it. getCachedImage downloads and decodes the image on a miss and stores only
 * successful decodes, while getImage only reads the map.
 */
package com.zalvitra.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AppCache {
	private static Map<String, Bitmap> images = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	// 下载并缓存图片（工作线程中调用）
	public static Bitmap getCachedImage(Context context, String url) {
		Bitmap bitmap = images.get(url);
		if (bitmap == null) {
			try {
				InputStream in = new URL(url).openStream();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
				// When decoding returns null, nothing is stored, so the next call downloads the
				// image again.
				if (bitmap != null)
					images.put(url, bitmap);
			} catch (Exception e) {
				// Any failure, whether a bad URL, a network error or a stream error, is logged and
				// null is returned without anything being cached.
				LogUtil.log("AppCache", url + " " + e);
			}
		}
		return bitmap;
	}

	// 已缓存的图片，未缓存返回null
	public static Bitmap getImage(String url) {
		return images.get(url);
	}
}
