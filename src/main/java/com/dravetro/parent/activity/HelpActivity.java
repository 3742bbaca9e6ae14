/*
 * Shows a paged FAQ list in an XListView. restData posts the current pageNumber and pageSize,
 * appends the returned items to mData, which the adapter shares, and marks the last page when a
 * page comes back shorter than pageSize. Pull-to-refresh goes back to page 1 and clears the list;
 * load-more moves to the next page and fetches it unless the last page was reached. Each row
 * renders the item's title and content as HTML.
 */
package com.dravetro.parent.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calsario.parent.R;
import com.dravetro.parent.Adapter;
import com.dravetro.parent.BaseActivity;
import com.dravetro.parent.util.Http;
import com.dravetro.parent.util.Utils;
import com.dravetro.parent.widget.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class HelpActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView lv;
	private MyAdapter myAdapter;
	/**
	 * The same list object is handed to the adapter, so appending in place and calling
	 * notifyDataSetChanged shows new items.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	private int pageNumber = 1;
	/**
	 * Also the threshold for detecting the last page.
	 */
	private int pageSize = 10;
	private boolean isLastPage = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		restData();
		initLayout();
	}

	private void initLayout() {
		initTitle("常见问题");
		lv = (XListView) findViewById(R.id.lv);
		lv.setPullLoadEnable(true);
		myAdapter = new MyAdapter(mData, this);
		lv.setAdapter(myAdapter);

		lv.setXListViewListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	private void restData() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("pageNumber", pageNumber + "");
		ajaxParams.put("pageSize", pageSize + "");
		Http.post(this, getString(R.string.APP_FAQLIST), ajaxParams, new AjaxCallBack<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				List<Map<String, Object>> datas = (List<Map<String, Object>>) t.get("data");
				mData.addAll(datas);
				// With pageSize 10, a page of 7 items sets isLastPage; exactly 10 leaves it false,
				// so the next load-more fetches a page that may come back empty.
				isLastPage = datas.size() < pageSize;
				myAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * XListView
	 */
	@Override
	public void onRefresh() {
		pageNumber = 1;
		// Cleared before the request so refreshed pages do not stack on the old ones.
		mData.clear();
		lv.setPullLoadEnable(true);
		restData();
		// The indicators stop as soon as the request is sent, not when the response arrives.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// The page number advances even when isLastPage is set; onRefresh resets it to 1.
		pageNumber++;
		// isLastPage reflects the most recent response, so pull-load stays off once a short page
		// has arrived.
		if (isLastPage) {
			lv.setPullLoadEnable(false);
		} else {
			lv.setPullLoadEnable(true);
			restData();
		}
		onLoad();
	}
	
	private void onLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
		lv.setRefreshTime("刚刚");
	}
	
	/**
	 * Adapter
	 */
	class MyAdapter extends Adapter<Map<String, Object>> {

		public MyAdapter(List<Map<String, Object>> data, Activity activity) {
			super(data, activity);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A new row inflates its layout and caches its two TextViews in a Holder tag; a
			// recycled row reuses that Holder.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(HelpActivity.this).inflate(R.layout.help_item, null);
				holder.tv1 = (TextView) convertView.findViewById(R.id.tv_question);
				holder.tv2 = (TextView) convertView.findViewById(R.id.tv_anser);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Concatenating with "" turns a missing key into the text "null" before it is
			// converted to HTML.
			holder.tv1.setText(Html.fromHtml(Utils.getHtml(data.get(position).get("title") + "")));
			holder.tv2.setText(Html.fromHtml(Utils.getHtml(data.get(position).get("content") + "")));
			return convertView;
		}
	}
	
	/**
	 * Per-row cache of the question and answer TextViews, stored as the row view's tag.
	 */
	class Holder {
		TextView tv1;
		TextView tv2;
	}
}
