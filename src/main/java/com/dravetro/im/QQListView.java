package com.dravetro.im;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * 分组固定在顶部的ExpandableListView（通讯录）：
 * 滚动时顶部一直显示当前的分组，点击它收起该分组。
 */
public class QQListView extends ExpandableListView implements AbsListView.OnScrollListener {

	/**固定在顶部的分组*/
	private View mHeaderView;
	private boolean mHeaderVisible = false;
	private int mHeaderWidth;
	private int mHeaderHeight;
	/**顶部显示的分组*/
	private int mHeaderGroup = -1;
	/**是否按下了顶部的分组*/
	private boolean mHeaderTouched = false;

	public QQListView(Context context) {
		super(context);
		super.setOnScrollListener(this);
	}

	public QQListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public QQListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(this);
	}

	/**
	 * 设置固定在顶部的分组布局
	 */
	public void setHeaderView(View view) {
		mHeaderView = view;
		setFadingEdgeLength(0);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderWidth = mHeaderView.getMeasuredWidth();
			mHeaderHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * 根据第一个可见的行，决定顶部是否显示分组以及显示哪个分组
	 */
	private void configureHeaderView(int position) {
		if (mHeaderView == null || !(getExpandableListAdapter() instanceof QQListAdapter)) {
			return;
		}
		long packed = getExpandableListPosition(position);
		int group = getPackedPositionGroup(packed);
		int type = getPackedPositionType(packed);
		if (group < 0 || type == PACKED_POSITION_TYPE_NULL
				|| (type == PACKED_POSITION_TYPE_GROUP && !isGroupExpanded(group))) {
			mHeaderVisible = false;
			mHeaderGroup = -1;
			return;
		}
		mHeaderVisible = true;
		mHeaderGroup = group;
		((QQListAdapter) getExpandableListAdapter()).configureQQHeader(mHeaderView, group);

		//下一个分组顶上来时，把顶部的分组推上去
		int y = 0;
		long nextPacked = getExpandableListPosition(position + 1);
		if (getPackedPositionType(nextPacked) == PACKED_POSITION_TYPE_GROUP && getChildCount() > 1) {
			int top = getChildAt(1).getTop();
			if (top < mHeaderHeight) {
				y = top - mHeaderHeight;
			}
		}
		mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		//点击顶部的分组时收起该分组，不让下面的行收到点击
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mHeaderTouched = mHeaderVisible && ev.getY() <= mHeaderView.getBottom();
		}
		if (mHeaderTouched) {
			if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
				mHeaderTouched = false;
				if (mHeaderGroup >= 0) {
					collapseGroup(mHeaderGroup);
					setSelectedGroup(mHeaderGroup);
				}
			} else if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				mHeaderTouched = false;
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		configureHeaderView(firstVisibleItem);
	}
}
