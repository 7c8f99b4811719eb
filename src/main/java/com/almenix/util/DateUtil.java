/*
 * parseDate and formatToStdDate convert between Date and the stored text, each with a fresh
 * SimpleDateFormat per call because that class is not thread-safe. diffDate compares two dates in
 * days.
 */
package com.almenix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app stores them: "yyyy-MM-dd" strings, e.g. the securities list update dates.
 */
public class DateUtil {
	
	public static final String STD_DATE_FORMAT = "yyyy-MM-dd";
	
	private static final double MILLIS_PER_DAY = 24 * 60 * 60 * 1000.0;
	
	//	当前日期时间
	public static Date getCurrentDate() {
		return new Date();
	}
	
	/**
	 * Parses a "yyyy-MM-dd" date (midnight, local time). An empty or malformed text gives null.
	 */
	public static Date parseDate(String date) {
		if (StrUtil.IsNullOrEmpty(date)) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(STD_DATE_FORMAT, Locale.US);
		// Strict parsing refuses a month of 13 or a day of 32 instead of rolling into the next
		// month or year. Text after the date is ignored, because parse(String) need not use the
		// whole string.
		format.setLenient(false);
		try {
			return format.parse(date.trim());
		} catch (ParseException e) {
			return null;
		}
	}
	
	/**
	 * Days from d2 to d1, that is d1 - d2, with the fraction of a day: positive when d1 is the
	 * later date. A null date counts as 1970-01-01, so a date never stored is long ago.
	 */
	public static double diffDate(Date d1, Date d2) {
		long t1 = d1 == null ? 0 : d1.getTime();
		long t2 = d2 == null ? 0 : d2.getTime();
		// The divisor is a double, so 36 hours give 1.5 days rather than 1.
		return (t1 - t2) / MILLIS_PER_DAY;
	}
	
	//	格式化为 yyyy-MM-dd，空日期为空串
	public static String formatToStdDate(Date date) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(STD_DATE_FORMAT, Locale.US).format(date);
	}
}
