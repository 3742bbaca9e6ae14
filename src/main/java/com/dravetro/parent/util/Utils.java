/*
 * Static helpers for throttling clicks, unescaping HTML entities and stamping the current time.
 */
package com.dravetro.parent.util;

import android.annotation.SuppressLint;
import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

	/** 上次有效点击的时间，0表示还没有点击过 */
	private static long lastClickTime;

	/**
	 * 是否是快速重复点击（距上次有效点击不到500毫秒）
	 * @return true: 重复点击，应忽略  false: 有效点击
	 */
	public static boolean isFastDoubleClick() {
		long time = SystemClock.uptimeMillis();
		// lastClickTime is shared by all callers and moves only on accepted clicks: taps at 0, 400
		// and 800 ms are accepted, rejected, then accepted.
		if (lastClickTime != 0 && time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 把转义过的HTML（如&lt;p&gt;）还原，以便Html.fromHtml显示
	 * @param str 转义过的HTML
	 * @return HTML
	 */
	public static String getHtml(String str) {
		// &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and is not unescaped twice.
		return str.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&nbsp;", " ").replace("&amp;", "&");
	}

	/**
	 * 当前时间
	 * @return yyyy-MM-dd HH:mm:ss
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatNowDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
