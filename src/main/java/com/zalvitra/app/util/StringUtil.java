package com.zalvitra.app.util;

public class StringUtil {
	private static final String[] NUMBERS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	// 从0开始的序号转为中文数字：0 -> 一
	public static String transNumber(int position) {
		return position < NUMBERS.length ? NUMBERS[position] : String.valueOf(position + 1);
	}
}
