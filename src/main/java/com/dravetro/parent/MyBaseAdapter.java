package com.dravetro.parent;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 适配器的父类：持有上下文、LayoutInflater和数据，子类实现getView()。
 * @param <T> 一行的数据
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

	public Context context;
	public LayoutInflater inflater;
	public List<T> listDatas;

	public MyBaseAdapter(Context context, List<T> listDatas) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.listDatas = listDatas;
	}

	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
