/*
 * A ViewPager that pages through a list of views supplied by the caller on a timer, and keeps a
 * row of dot views in step with the selected page. start stores the views, inflates one dot per
 * view into the given layout, installs the adapter and a page listener, and starts the timer if
 * the pager is attached. Otherwise onAttachedToWindow starts it. The timer is a Runnable on a
 * Handler that reposts itself every mScrollTime milliseconds and is removed on detach.
 */
package com.dravetro.parent.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动翻页的轮播图，下面一排小圆点标出当前页。
 */
public class MyImgScroll extends ViewPager {

	private List<View> mListViews;
	/**每个圆点的控件*/
	private List<View> mDots = new ArrayList<View>();
	private int mFocusedId;
	private int mNormalId;
	/**翻页的间隔（毫秒）*/
	private int mScrollTime = 0;
	private Handler mHandler = new Handler();
	private Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (mListViews.size() > 1) {
				// Wraps around: with 3 views and page 2 showing, (2 + 1) % 3 = 0 returns to the
				// first page.
				setCurrentItem((getCurrentItem() + 1) % mListViews.size(), true);
			}
			// Reposts even with a single view, so the loop keeps running until
			// onDetachedFromWindow removes it.
			mHandler.postDelayed(this, mScrollTime);
		}
	};

	public MyImgScroll(Context context) {
		super(context);
	}

	public MyImgScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 开始轮播
	 * @param activity 界面
	 * @param imgList 图片的控件
	 * @param scrollTime 翻页的间隔（毫秒）
	 * @param ovalLayout 放圆点的布局
	 * @param ovalLayoutId 一个圆点的布局
	 * @param ovalLayoutItemId 圆点布局中圆点的id
	 * @param focusedId 当前页圆点的背景
	 * @param normalId 其他页圆点的背景
	 */
	public void start(Activity activity, List<View> imgList, int scrollTime,
			LinearLayout ovalLayout, int ovalLayoutId, int ovalLayoutItemId,
			int focusedId, int normalId) {
		mListViews = imgList;
		mScrollTime = scrollTime;
		mFocusedId = focusedId;
		mNormalId = normalId;

		//圆点
		ovalLayout.removeAllViews();
		mDots.clear();
		LayoutInflater inflater = LayoutInflater.from(activity);
		for (int i = 0; i < mListViews.size(); i++) {
			View item = inflater.inflate(ovalLayoutId, ovalLayout, false);
			ovalLayout.addView(item);
			View dot = item.findViewById(ovalLayoutItemId);
			// Only the first dot starts focused, matching the pager's initial page 0.
			dot.setBackgroundResource(i == 0 ? mFocusedId : mNormalId);
			mDots.add(dot);
		}

		setAdapter(new ImgPagerAdapter());
		addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < mDots.size(); i++) {
					// Each selection repaints all dots, so exactly one shows mFocusedId.
					mDots.get(i).setBackgroundResource(i == position ? mFocusedId : mNormalId);
				}
			}
		});

		//没有显示时由onAttachedToWindow开始翻页
		if (isAttachedToWindow()) {
			startTimer();
		}
	}

	private void startTimer() {
		// Removing first means repeated start or attach calls leave at most one pending callback.
		mHandler.removeCallbacks(mScrollRunnable);
		// With no views yet (before start) or an interval of 0 or less, no timer is posted.
		if (mListViews != null && mScrollTime > 0) {
			mHandler.postDelayed(mScrollRunnable, mScrollTime);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startTimer();
	}

	@Override
	protected void onDetachedFromWindow() {
		//离开界面时停止翻页
		mHandler.removeCallbacks(mScrollRunnable);
		super.onDetachedFromWindow();
	}

	private class ImgPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The caller's own view objects are added to the pager, so each can be shown in one
			// page only.
			View view = mListViews.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
