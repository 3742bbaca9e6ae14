/*
 * A LinearLayout that claims every touch event from its children, so events reach its own
 * onTouchEvent and its parents rather than any child.
 */
package com.dravetro.parent.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 课程表的一行：拦截触摸事件，不让行里的滚动条自己滚动，由列表交给表头滚动（再带动每一行）。
 */
public class InterceptScrollContainer extends LinearLayout {

	public InterceptScrollContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}
}
