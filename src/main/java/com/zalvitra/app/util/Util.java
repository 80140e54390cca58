/*
 * Small helpers for digit checks, asset text and six-digit random numbers.
 */
package com.zalvitra.app.util;

import android.content.Context;

import java.io.IOException;
import java.util.Random;

public class Util {

	public static boolean isNumeric(String str) {
		// One or more digits only, so an empty string or a sign fails.
		return str.matches("\\d+");
	}

	// 读取assets下的文本文件
	public static String getFromAssets(Context context, String fileName) {
		try {
			return AppClient.read(context.getAssets().open(fileName));
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getRandom() {
		// 100000 plus 0..899999 gives 100000..999999, always six digits.
		return String.valueOf(100000 + new Random().nextInt(900000));
	}
}
