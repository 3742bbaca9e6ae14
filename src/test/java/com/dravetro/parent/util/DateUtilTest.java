/*
 * Checks DateUtil.friendlyTime and getDateDay on timestamps built relative to the current clock.
 */
package com.dravetro.parent.util;

import static org.junit.Assert.assertEquals;

import com.dravetro.ServerTest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/** DateUtil: friendlyTime's branches and getDateDay's "今天". */
public class DateUtilTest extends ServerTest {
	/**
	 * Formats now minus ms; a pattern with literal digits such as 00:00:00 pins the time of day on
	 * that date.
	 */
	static String ago(long ms, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(new Date().getTime() - ms));
	}

	@Test
	public void friendlyTimeAndDay() {
		long min = 60000, day = 24 * 60 * min;
		String full = "yyyy-MM-dd HH:mm:ss";
		assertEquals("刚刚", DateUtil.friendlyTime(ago(10000, full)));
		assertEquals("5分钟前", DateUtil.friendlyTime(ago(5 * min + 10000, full)));
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Skipped during hour 0, when midnight today is less than an hour ago. For example, at
		// 14:30 midnight is 14.5 hours back and reads 14小时前.
		if (hour > 0) {
			assertEquals(hour + "小时前", DateUtil.friendlyTime(ago(0, "yyyy-MM-dd 00:00:00")));
			assertEquals("昨天", DateUtil.friendlyTime(ago(day, "yyyy-MM-dd 23:59:59")));
		}
		assertEquals("昨天", DateUtil.friendlyTime(ago(day, "yyyy-MM-dd 00:00:00")));
		assertEquals("3天前", DateUtil.friendlyTime(ago(3 * day, full)));
		// At 30 days the result is the bare date.
		assertEquals(ago(30 * day, "yyyy-MM-dd"), DateUtil.friendlyTime(ago(30 * day, full)));
		assertEquals("今天", DateUtil.getDateDay(ago(0, full)));
		assertEquals("今天", DateUtil.getDateDay(ago(0, "yyyy-MM-dd 00:00:00")));
		// A date that is not today gives its day of the month.
		assertEquals("14", DateUtil.getDateDay("2024-03-14 16:00:00"));
	}
}
