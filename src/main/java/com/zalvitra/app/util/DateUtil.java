/*
 * Formats epoch milliseconds with fixed patterns and compares clock times of day. HH:mm and
 * HH:mm:ss strings are parsed to milliseconds on one shared day, so only their order matters, and
 * a range whose end comes before its start is read as crossing midnight.
 */
package com.zalvitra.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	// 按pattern解析为时间，失败返回0
	private static long parse(String pattern, String str) {
		try {
			return new SimpleDateFormat(pattern).parse(str).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	// 当前是否在营业时间"HH:mm-HH:mm"内，未设置营业时间视为营业
	public static boolean IsShopTime(String shopHours) {
		if (shopHours == null || !shopHours.contains("-"))
			return true;
		String[] hours = shopHours.split("-");
		long start = getStringToDate(hours[0].trim());
		long end = getStringToDate(hours[1].trim());
		long now = getStringToDate(getTimeFormat4(System.currentTimeMillis()));
		// When start <= end the range lies inside one day, e.g. 08:00-20:00 holds 12:30; otherwise
		// it wraps, e.g. 22:00-06:00 holds both 23:00 and 05:00.
		return start <= end ? now >= start && now <= end : now >= start || now <= end;
	}

	public static String getTimeFormat(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	public static String getTimeFormat1(long time) {
		return format("yyyy-MM-dd HH:mm:ss", time);
	}

	public static String getTimeFormat2(long time) {
		return format("yyyy-MM-dd", time);
	}

	public static String getTimeFormat3(long time) {
		return format("HH:mm:ss", time);
	}

	public static String getTimeFormat4(long time) {
		return format("HH:mm", time);
	}

	public static String getTimeFormatText(long time) {
		return format("MM月dd日", time);
	}

	// "HH:mm"按一天中的时间解析，"24:00"为一天结束
	public static long getStringToDate(String time) {
		// SimpleDateFormat is lenient by default, so 24:00 rolls over to the next day's midnight
		// and sorts after 23:59.
		return parse("HH:mm", time);
	}

	// 解析getTimeFormat3的结果，与getStringToDate同一尺度
	public static long getStringToDate2(String time) {
		return parse("HH:mm:ss", time);
	}

	// 当前时间在[start, next)内为进行中，最后一场跨到第一场
	public static String getStrByTime(String start, String next) {
		long s = getStringToDate(start);
		long n = getStringToDate(next);
		// now keeps its seconds, so at 10:00:30 a session starting at 10:00 is already in
		// progress.
		long now = getStringToDate2(getTimeFormat3(System.currentTimeMillis()));
		boolean ing = s < n ? now >= s && now < n : now >= s || now < n;
		if (ing)
			return "进行中";
		// In the wrapped case a time outside the session lies between next and start, so it is
		// reported as upcoming.
		return now < s ? "即将开始" : "已结束";
	}

	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	// 距8点的小时数，配送时段从8:30开始
	public static int getTimediffer() {
		// Negative before 8 o'clock, e.g. -1 at 7:45.
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) - 8;
	}

	public static String getStringRecord(long time) {
		return format("HH:mm", time);
	}

	public static String getStringRecordToDate(long time) {
		return format("yyyy-MM-dd", time);
	}
}
