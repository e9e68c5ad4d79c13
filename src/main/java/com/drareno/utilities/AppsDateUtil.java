/*
 * Converts between Date and String with SimpleDateFormat, using the default pattern "yyyy-MM-dd
 * HH:mm:ss" unless a template is passed. Each call builds its own formatter, so no formatter is
 * shared between calls or threads. A parse failure is logged and returns null.
 */
package com.drareno.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppsDateUtil {
	private static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static String getStringFromDate(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		return sdf.format(date);
	}

	public static Date getDateFromString(String string) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		// Stays null when parsing fails, so callers must check the result.
		Date date = null;
		try {
			date = sdf.parse(string);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static String getStringFromDate(Date date, String template) {
		SimpleDateFormat sdf = new SimpleDateFormat(template);
		return sdf.format(date);
	}

	public static Date getDateFromString(String string, String template) {
		SimpleDateFormat sdf = new SimpleDateFormat(template);
		Date date = null;
		try {
			date = sdf.parse(string);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 根据Str获取基础的日期
	 * 
	 * @param date
	 * @param length
	 * @return
	 */
	public static String getStringFromDateString(String date, int length) {
		// If substring throws, for example because length exceeds the string, the result is "". A
		// length of 10 on a default-format string keeps only the yyyy-MM-dd part.
		String s = "";
		try {
			s = date.substring(0, length);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return s;
	}

	public static long getTimeIntervalFromString(String date) {
		// Milliseconds since the epoch, parsed with the default pattern.
		return AppsDateUtil.getDateFromString(date).getTime();
	}

	/**
	 * 判断日期距今是否在指定时间间隔内
	 * 
	 * @param date
	 * @param timeGap
	 * @return
	 */
	public static boolean within(String date, long timeGap) {
		Date d1 = new Date();
		// Only the day is parsed, so the gap is measured from midnight of that day in the default
		// time zone. With timeGap 86400000 the result stays true for under one day after that
		// midnight. An unparseable date gives false.
		Date d2 = AppsDateUtil.getDateFromString(date, "yyyy-MM-dd");

		return d2 != null && d1.getTime() - d2.getTime() < timeGap;
	}

	public static String timeStampString() {
		// Produces a 14-digit timestamp with no separators.
		return AppsDateUtil.getStringFromDate(new Date(), "yyyyMMddHHmmss");
	}
}
