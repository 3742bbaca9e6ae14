/*
 * A HorizontalScrollView that passes every change of its scroll position to its listeners, so one
 * scroller can drive others. Listeners are called in the order they were added, after the
 * superclass has handled the change.
 */
package com.dravetro.parent.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以监听滚动的HorizontalScrollView：课程表的表头滚动时带动每一行一起滚动。
 */
public class MyHScrollView extends HorizontalScrollView {

	private List<OnScrollChangedListener> mListeners = new ArrayList<OnScrollChangedListener>();

	public MyHScrollView(Context context) {
		super(context);
	}

	public MyHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// l and oldl are the new and old horizontal offsets; t and oldt are the vertical ones.
		for (OnScrollChangedListener listener : mListeners) {
			listener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	/**
	 * 添加滚动监听
	 */
	public void AddOnScrollChangedListener(OnScrollChangedListener listener) {
		// There is no removal, and a listener added twice is called twice per change.
		mListeners.add(listener);
	}

	public interface OnScrollChangedListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}
}
