/*
 * Pages through views supplied by the caller and, as each page is created, loads the image named
 * by the matching data row's "url" entry into it. The page count comes from viewList, so dataList
 * needs at least as many rows.
 */
package com.dravetro.parent.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calsario.parent.R;
import com.dravetro.parent.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 查看大图的适配器：第i页显示第i张图片（url）。
 */
public class ShowImgContent_PagerAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<View> viewList;
	private ArrayList<HashMap<String, Object>> dataList;

	public ShowImgContent_PagerAdapter(Context context, ArrayList<View> viewList,
			ArrayList<HashMap<String, Object>> dataList) {
		this.context = context;
		this.viewList = viewList;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = viewList.get(position);
		ImageView iv;
		// A page is either an ImageView itself or a layout that contains one with id iv.
		if (view instanceof ImageView) {
			iv = (ImageView) view;
		} else {
			iv = (ImageView) view.findViewById(R.id.iv);
		}
		// The "" + concatenation turns a missing url entry into the text "null" instead of a null
		// reference.
		MyApplication.DisplayImg(iv, "" + dataList.get(position).get("url"));
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
