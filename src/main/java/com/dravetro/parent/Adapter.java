package com.dravetro.parent;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的父类：持有数据和界面，子类实现getView()。
 * @param <T> 一行的数据
 */
public abstract class Adapter<T> extends BaseAdapter {

	public List<T> data;
	public Activity activity;

	public Adapter(List<T> data, Activity activity) {
		this.data = data;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
