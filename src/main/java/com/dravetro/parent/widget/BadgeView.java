/*
 * Draws a red rounded count badge over another view. When the target already has a parent, the
 * constructor takes the target out of that parent and puts a new FrameLayout in its slot, using
 * the target's index and layout params. The target then fills the frame and the badge sits on top
 * at the gravity chosen by badgePosition. If the target has no parent yet, show does this wrapping
 * later. The badge starts GONE, and show and hide switch its visibility.
 */
package com.dravetro.parent.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 显示在目标控件上的红色小圆标（未读数量）。
 * 目标控件被一个FrameLayout包住，圆标放在FrameLayout里目标的上面。
 */
public class BadgeView extends TextView {

	/**
	 * getGravity turns these codes into gravities; any other int falls back to top-right.
	 */
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private View target;
	private int badgePosition = POSITION_TOP_RIGHT;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;

		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setGravity(Gravity.CENTER);
		int padding = dp(5);
		setPadding(padding, 0, padding, 0);
		// A minimum width and a height of 18dp with a 9dp corner radius (half the height) give a
		// circle for one digit and a pill for longer text.
		setMinWidth(dp(18));
		setHeight(dp(18));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(dp(9));
		setBackground(bg);
		setVisibility(View.GONE);

		// applyTo casts the parent to ViewGroup, so wrapping is only attempted when that cast
		// holds.
		if (target.getParent() instanceof ViewGroup) {
			applyTo(target);
		}
	}

	/**
	 * 用FrameLayout包住目标控件，再把圆标加在上面
	 */
	private void applyTo(View target) {
		ViewGroup parent = (ViewGroup) target.getParent();
		// The index and params are read before removeView so the frame takes the exact slot and
		// size; a target at index 2 gets its frame inserted at index 2.
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);

		FrameLayout container = new FrameLayout(getContext());
		// A view can have only one parent, so the target must already be removed before
		// container.addView(target) below.
		parent.addView(container, index, lp);
		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The badge is added after the target, so it draws above it.
		container.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				getGravity(badgePosition)));
	}

	/**
	 * 设置圆标的位置：1左上 2右上 3左下 4右下 5中间
	 */
	public void setBadgePosition(int position) {
		this.badgePosition = position;
		// Before wrapping, the badge's params are not FrameLayout ones; then only the field is
		// stored, and applyTo reads it when it wraps.
		if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
			lp.gravity = getGravity(position);
			setLayoutParams(lp);
		}
	}

	private int getGravity(int position) {
		switch (position) {
		case POSITION_TOP_LEFT:
			return Gravity.LEFT | Gravity.TOP;
		case POSITION_BOTTOM_LEFT:
			return Gravity.LEFT | Gravity.BOTTOM;
		case POSITION_BOTTOM_RIGHT:
			return Gravity.RIGHT | Gravity.BOTTOM;
		case POSITION_CENTER:
			return Gravity.CENTER;
		default:
			return Gravity.RIGHT | Gravity.TOP;
		}
	}

	/**
	 * 显示圆标
	 */
	public void show() {
		//创建时目标还没有父控件的，显示时再包
		if (getParent() == null && target.getParent() instanceof ViewGroup) {
			// getParent() == null keeps a second show from wrapping the target twice.
			applyTo(target);
		}
		setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏圆标
	 */
	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * Converts with the screen density and truncates; at density 2.0, dp(9) is 18 px.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
