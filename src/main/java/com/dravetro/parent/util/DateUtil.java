/*
 * Turns "yyyy-MM-dd HH:mm:ss" strings into display text: relative ages, month labels, day labels,
 * or a date shifted by a number of days. friendlyTime and getDateDay share daysBefore, which
 * counts days between calendar midnights in the default time zone. Each call builds its own
 * SimpleDateFormat, and a ParseException returns the input or an empty string.
 */
package com.dravetro.parent.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期的显示
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {

	private static final long MINUTE = 60 * 1000;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * 友好的时间显示：刚刚、N分钟前、N小时前（当天）、昨天、N天前（10天内），更早的显示日期
	 * @param time 时间（yyyy-MM-dd HH:mm:ss）
	 * @return 友好的时间，无法解析时原样返回
	 */
	public static String friendlyTime(String time) {
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
		} catch (ParseException e) {
			return time;
		}
		long diff = new Date().getTime() - date.getTime();
		int days = daysBefore(date);
		// The checks run in this order, so elapsed time wins over calendar days: 23:50 to 00:20
		// the next day reads "30分钟前", while 22:00 to 01:00 reads "昨天". A time in the future gives
		// a negative diff and reads "刚刚".
		if (diff < MINUTE) {
			return "刚刚";
		}
		if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		}
		if (days == 0) {
			return diff / HOUR + "小时前";
		}
		if (days == 1) {
			return "昨天";
		}
		if (days <= 10) {
			return days + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * 月份，如“3月”
	 * @param time 时间（yyyy-MM-dd HH:mm:ss）
	 * @return 月份，无法解析时返回空字符串
	 */
	public static String getDateMonth(String time) {
		try {
			// parse reads only the leading date part and ignores the rest of the timestamp.
			Date date = new SimpleDateFormat("yyyy-MM-dd").parse(time);
			return new SimpleDateFormat("M月").format(date);
		} catch (ParseException e) {
			return "";
		}
	}

	/**
	 * 日，当天的显示“今天”
	 * @param time 时间（yyyy-MM-dd HH:mm:ss）
	 * @return 日（dd）或“今天”，无法解析时返回空字符串
	 */
	public static String getDateDay(String time) {
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd").parse(time);
			if (daysBefore(date) == 0) {
				return "今天";
			}
			return new SimpleDateFormat("dd").format(date);
		} catch (ParseException e) {
			return "";
		}
	}

	/**
	 * 若干天后的日期
	 * @param time 开始时间（yyyy-MM-dd...）
	 * @param day 天数
	 * @return 日期（yyyy-MM-dd），无法解析时返回空字符串
	 */
	public static String getDateAfter(String time, int day) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(sdf.parse(time));
			calendar.add(Calendar.DAY_OF_MONTH, day);
			return sdf.format(calendar.getTime());
		} catch (ParseException e) {
			return "";
		}
	}

	/**
	 * 日期在今天之前多少天（按日历日计算，今天为0）
	 */
	private static int daysBefore(Date date) {
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar today = Calendar.getInstance();
		clearTime(then);
		clearTime(today);
		// Rounding absorbs 23- or 25-hour days at daylight-saving changes, where truncating
		// division would be off by one.
		return (int) Math.round((today.getTimeInMillis() - then.getTimeInMillis()) / (double) DAY);
	}

	private static void clearTime(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}
}
