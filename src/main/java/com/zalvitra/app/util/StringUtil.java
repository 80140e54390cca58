package com.zalvitra.app.util;

public class StringUtil {
	private static final String[] NUMBERS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	public static boolean isEmpty(String str) {
		// Whitespace-only text counts as empty.
		return str == null || str.trim().length() == 0;
	}

	// 序号转为中文数字：1 -> 一（回复模板从列表第1行起，第0行是输入行）
	public static String transNumber(int position) {
		// Only 1 to 10 have Chinese forms; 0, 11 or a negative come back as decimal digits.
		return position >= 1 && position <= NUMBERS.length ? NUMBERS[position - 1] : String.valueOf(position);
	}
}
