/*
 * Reads the display metrics from the context's resources; the density turns dp into pixels, for
 * example 2.0 maps 48 dp to 96 px.
 */
package com.dravetro.parent.util;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class ScreenUtils {

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 屏幕密度（dp与像素的比例）
	 */
	public static float getScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
