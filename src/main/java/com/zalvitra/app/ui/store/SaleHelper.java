/*
 * Static date checks for sale periods. isSaleDay compares the current time with a start and end
 * date given as "yyyy-MM-dd", and data2long parses each one. isSaleTime reports whether a list of
 * sale times is non-empty.
 */
package com.zalvitra.app.ui.store;

import com.zalvitra.app.model.SaleTime;
import com.zalvitra.app.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SaleHelper {

	/**
	 * 优惠日是否正确
	 */
	public static boolean isSaleDay(String startday, String endday) {
		if (startday != null && endday != null && !startday.equals("")
				&& !endday.equals("")) {
			long currentdayMillis = System.currentTimeMillis();
			long startdayMillis = data2long(startday);
			// One day (86,400,000 ms) is added so the whole end date counts. With equal start and
			// end dates, the window runs from that midnight to the next one, with strict
			// comparisons at both edges.
			long enddayMillis = data2long(endday) + 60 * 60 * 24 * 1000;
			if (currentdayMillis > startdayMillis
					&& currentdayMillis < enddayMillis) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 优惠时间是否正确: any non-empty list counts as in sale time,
	 * whichever way the comparison with the first sale time goes.
	 */
	public static boolean isSaleTime(List<SaleTime> list) {
		if (list != null && list.size() != 0) {
			String timeFormat = DateUtil.getTimeFormat3(System
					.currentTimeMillis());
			long curTime = DateUtil.getStringToDate2(timeFormat);

			String saleTime = list.get(0).getSaleTime();
			long saleTimes = DateUtil.getStringToDate2(saleTime);
			if (curTime > saleTimes) {
				return true;
			}
			return true;
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	private static long data2long(String day) {

		// Parsing uses the device's default time zone. On a ParseException, date keeps its initial
		// value, the current time.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

		Date date = new Date();
		try {
			date = simpleDateFormat.parse(day);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();

	}
}
