/*
 * A ListView with a pull-down refresh header and a tap or scroll load-more footer. The header's
 * inner content grows with the finger at 1/1.8 of the drag while the list shows its top. Releasing
 * past 60dp marks refreshing, holds the header at 60dp and calls onRefresh until stopRefresh
 * collapses it. The footer stays hidden until setPullLoadEnable(true). Tapping it or coming to
 * rest on the last item calls onLoadMore, once, until stopLoadMore re-arms it.
 */
package com.dravetro.parent.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 头部（下拉刷新）和底部（加载更多）都在代码中创建；头部是列表的第0项，所以数据的位置从1开始。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**拉动距离与头部高度的比例*/
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * When null, gestures still move the header and footer text, but nothing is notified.
	 */
	private IXListViewListener mListViewListener;

	/**头部*/
	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**松开即可刷新的高度*/
	private int mHeaderHeight;
	private boolean mPullRefreshing = false;

	/**底部*/
	private TextView mFooterView;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	/**
	 * -1 means no gesture is being tracked; ACTION_UP and ACTION_CANCEL reset it.
	 */
	private float mLastY = -1;
	/**是否正在拉出头部*/
	private boolean mPulling = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mHeaderHeight = dp(60);

		//头部：高度随下拉变化
		mHeaderView = new LinearLayout(context);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText("下拉刷新");
		mHeaderHint.setTextColor(Color.GRAY);
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextColor(Color.GRAY);
		mHeaderTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mHeaderContent.addView(mHeaderHint);
		mHeaderContent.addView(mHeaderTime);
		// The content starts at height 0, so the header item takes no space until a pull grows it.
		mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Passing false for selectable keeps taps on the header from counting as item clicks.
		addHeaderView(mHeaderView, null, false);

		//底部：加载更多
		mFooterView = new TextView(context);
		mFooterView.setText("加载更多");
		mFooterView.setTextColor(Color.GRAY);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(0, dp(12), 0, dp(12));
		mFooterView.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer text is wrapped, so hiding the text leaves an empty footer item in place
		// rather than removing it.
		LinearLayout footerLayout = new LinearLayout(context);
		footerLayout.addView(mFooterView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footerLayout, null, false);

		// The list holds one scroll listener, so a later setOnScrollListener call would replace
		// this one and stop loading at the end of the list.
		super.setOnScrollListener(this);
	}

	/**
	 * 开启或关闭上拉加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling clears any stale loading state, so the next scroll to the end can load
			// again.
			mPullLoading = false;
			mFooterView.setText("加载更多");
			mFooterView.setVisibility(View.VISIBLE);
		} else {
			mFooterView.setVisibility(View.GONE);
		}
	}

	/**
	 * 停止刷新，头部归位
	 */
	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderHint.setText("下拉刷新");
		setHeaderHeight(0);
	}

	/**
	 * 停止加载更多，底部归位
	 */
	public void stopLoadMore() {
		// Only an active load is reset, so the footer text is not rewritten otherwise.
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setText("加载更多");
		}
	}

	/**
	 * 设置刷新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText("最后更新：" + time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void startLoadMore() {
		// Disabled or already loading: ignored, so onLoadMore cannot fire twice before
		// stopLoadMore.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		// Reads the height last set in the layout params, not the measured height, so it reflects
		// a change at once, before the next layout.
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Clamps at 0: a header at 20 px dragged up 90 px gives 20 + (-90 / 1.8) = -30, which
		// becomes 0.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		lp.height = height;
		mHeaderContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no DOWN has been seen since the last UP or CANCEL, the first event seeds the
		// position, so its delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The delta uses raw screen coordinates, measured from the previous move event.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			//在顶部往下拉时，拉出头部
			if (!mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// Dragging 90 px down adds 50 px. At density 2 the 60dp threshold is 120 px, about
				// 216 px of drag. Because the test also accepts a header above 0, dragging up
				// shrinks an open header.
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				mHeaderHint.setText(getHeaderHeight() > mHeaderHeight ? "松开刷新" : "下拉刷新");
				// Keeps the list pinned to its first item while the header resizes.
				setSelection(0);
				mPulling = true;
				// Consuming the move stops the list from scrolling at the same time as the header
				// grows.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mPulling) {
				//拉出头部时的松开不算点击
				mPulling = false;
				// The event is rewritten to CANCEL so the superclass does not treat the release as
				// a tap on a row.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			// Only past mHeaderHeight does a release start a refresh; a shorter pull collapses
			// back to 0.
			if (!mPullRefreshing && getHeaderHeight() > 0) {
				if (getHeaderHeight() > mHeaderHeight) {
					//松开刷新
					mPullRefreshing = true;
					mHeaderHint.setText("正在刷新...");
					setHeaderHeight(mHeaderHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//滑动到底部时加载更多
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	/**
	 * Required by OnScrollListener; nothing is done per scroll frame.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private int dp(int value) {
		// Same density conversion as BadgeView; at density 2, dp(60) is 120 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/**
	 * 下拉刷新和上拉加载更多的监听
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
