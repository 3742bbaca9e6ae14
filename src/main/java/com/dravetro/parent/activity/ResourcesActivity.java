/*
 * Shows the resource categories as a list in which each row holds a grid of that category's
 * resources. RestData posts for the category list and appends the response's "data" entries to
 * mData, which the row adapter built in initLayout displays. A row's right button opens
 * ResourceSelTypeListActivity for that category with an empty filter map. A grid cell opens
 * ResourceDetailActivity for that resource.
 */
package com.dravetro.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.calsario.parent.R;
import com.dravetro.parent.CommonAdapter;
import com.dravetro.parent.ResourcesBaseActivity;
import com.dravetro.parent.ViewHolder;
import com.dravetro.parent.bean.SerializableMap;
import com.dravetro.parent.util.Http;
import com.dravetro.parent.util.Tool;
import com.dravetro.parent.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ResourcesActivity extends ResourcesBaseActivity {
	private NoScrollListView lv;
	public BaseAdapter mAdapter;
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resources);
		// The request starts before initLayout creates mAdapter. Its success handler calls
		// mAdapter.notifyDataSetChanged, so it depends on the adapter existing by the time the
		// response arrives.
		RestData();
		initLayout();
	}

	private void initLayout() {
		initSeachEdit(this, true);
		lv = (NoScrollListView) findViewById(R.id.lv);
		mAdapter = new CommonAdapter<Map<String, Object>>(this, mData, R.layout.resourse_item) {
			@Override
			public void convert(ViewHolder helper, final Map<String, Object> item, int position) {
				helper.setText(R.id.tv_type, "" + item.get("caName"));
				helper.getView(R.id.btn_right).setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						Intent ii = new Intent(ResourcesActivity.this, ResourceSelTypeListActivity.class);

						// Only map1 (the category) and an empty filter map are set.
						// ResourceSelTypeListActivity reads these as bigType and selSmallType, so
						// its first request carries no filter parameters.
						SerializableMap myMap = new SerializableMap();
						myMap.setMap1(item);
						Bundle bundle = new Bundle();
						myMap.setMap(new HashMap<String, Object>());
						bundle.putSerializable("selTypemap", myMap);
						ii.putExtras(bundle);
						startActivity(ii);
					}
				});

				GridView gv = (GridView) helper.getView(R.id.gv);
				 // catList holds the category's resources and becomes the grid's data; it is final
				 // so the click listener below can index it by position.
				 final List<Map<String, Object>> gvDatas  = (List<Map<String, Object>>) item.get("catList");

				gv.setAdapter(new CommonAdapter<Map<String, Object>>(ResourcesActivity.this, gvDatas, R.layout.item_resourceview) {
					@Override
					public void convert(ViewHolder helper, Map<String, Object> resItem, int position) {
						if (!Tool.isEmpty("" + resItem.get("imgUrl"))) {
							String imgUrl = "" + resItem.get("imgUrl");
							helper.setImageUrl(R.id.iv, imgUrl);
						}
						String resName = "" + resItem.get("resName");
						// Names longer than six characters are cut, so "ABCDEFGH" becomes
						// "ABCDEF...".
						if (resName.length() > 6) {

							resName = resName.substring(0, 6) + "...";
						}
						helper.setText(R.id.tv_tittle, resName);

						// A missing studyCount is shown as zero learners.
						if (resItem.get("studyCount") == null) {
							helper.setText(R.id.tv_learnnum, "0人已学习");
						} else {
							helper.setText(R.id.tv_learnnum, Tool.getLongValue(resItem.get("studyCount")) + "人已学习");
						}

					}
				});

				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent ii = new Intent(ResourcesActivity.this, ResourceDetailActivity.class);
						// Grid items carry their id under "resId", unlike the "id" key read from
						// ResourceSelTypeListActivity rows.
						ii.putExtra("resId", Tool.getLongValue(gvDatas.get(position).get("resId")));
						startActivity(ii);
					}
				});

			}
		};
		lv.setAdapter(mAdapter);
	}

	private void RestData() {
		AjaxParams ajaxParams = new AjaxParams();
		String url = getString(R.string.APP_GET_CATEGORYINFO);
		AjaxCallBack<Map<String, Object>> ajaxCallBack = new AjaxCallBack<Map<String, Object>>() {

			@Override
			public void onSuccess(Map<String, Object> result) {
				super.onSuccess(result);
				List<Map<String, Object>> datas = (List<Map<String, Object>>) result.get("data");
				// Entries are appended rather than replacing earlier ones; RestData runs once,
				// from onCreate.
				mData.addAll(datas);
				mAdapter.notifyDataSetChanged();
			}

		};
		Http.post(this, url, ajaxParams, ajaxCallBack);
	}
}
