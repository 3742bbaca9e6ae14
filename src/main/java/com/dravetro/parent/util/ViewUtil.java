package com.dravetro.parent.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 列表没有数据时的提示
 */
public class ViewUtil {

	private static final String TAG = "notFoundView";

	/**
	 * 列表没有数据时显示“暂无数据”
	 * @param activity 当前界面
	 * @param list 列表
	 * @param show true: 显示提示并隐藏列表  false: 隐藏提示并显示列表
	 */
	public static void showNotFoundView(Activity activity, View list, boolean show) {
		showNotFoundView(activity, list, show, "暂无数据");
	}

	/**
	 * 列表没有数据时显示提示文字。提示放在列表的父布局中（列表之后），再次调用时重复使用
	 * @param activity 当前界面
	 * @param list 列表
	 * @param show true: 显示提示并隐藏列表  false: 隐藏提示并显示列表
	 * @param text 提示文字
	 */
	public static void showNotFoundView(Activity activity, View list, boolean show, String text) {
		ViewGroup parent = (ViewGroup) list.getParent();
		TextView tv = (TextView) parent.findViewWithTag(TAG);
		if (tv == null) {
			tv = new TextView(activity);
			tv.setTag(TAG);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(16);
			tv.setTextColor(Color.parseColor("#999999"));
			parent.addView(tv, parent.indexOfChild(list) + 1, list.getLayoutParams());
		}
		tv.setText(text);
		if (show) {
			list.setVisibility(View.GONE);
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
		}
	}
}
