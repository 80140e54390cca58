/*
 * Debug logging under the tag zalvitra unless another tag is given.
 */
package com.zalvitra.app.util;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "zalvitra";

	public static void log(String msg) {
		log(TAG, msg);
	}

	public static void log(String tag, String msg) {
		// String.valueOf turns a null message into the text null.
		Log.d(tag, String.valueOf(msg));
	}
}
