/*
 * Lists the search results for the keyword passed in the intent, fetched page by page through the
 * XListViewResActivity base class. getData posts the keyword with pageNumber and pageSize and
 * passes the response to onFinishgetDate. The adapter draws each row. Row taps open
 * ResourceDetailActivity, and star taps add or remove a favourite while tracking starred ids in
 * collDatas.
 */
package com.dravetro.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.calsario.parent.R;
import com.dravetro.parent.CommonAdapter;
import com.dravetro.parent.ViewHolder;
import com.dravetro.parent.util.Http;
import com.dravetro.parent.util.Tool;
import com.dravetro.parent.util.UserSP;
import com.dravetro.parent.util.Utils;
import com.dravetro.parent.widget.XListViewResActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/*
 * 资源列表
 * 
 */

public class ResourceListActivity extends XListViewResActivity<Map<String, Object>> {

	private String keyword;
	/**
	 * Holds resIds in the string form returned by Tool.getLongValue. Only star taps in this list
	 * change it, so every row starts unstarred when the screen opens.
	 */
	private List<String> collDatas = new ArrayList<String>();// 收藏数据集合

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// keyword is read before super.onCreate, so it is already set if the base setup calls
		// getData, and it also fills the search box.
		keyword = getIntent().getStringExtra("keyword");
		super.onCreate(savedInstanceState);
		initSeachEdit(this, false);
		et_search_content.setText(keyword);
	}
	
	@Override
	public void setAdapter() {
		adapter = new CommonAdapter<Map<String, Object>>(this, mData,
				R.layout.item_resourcce) {
			@Override
			public void convert(ViewHolder helper, final Map<String, Object> item, int position) {

				String imgUrl=""+item.get("imgUrl");
				if(!Tool.isEmpty(imgUrl)){
					helper.setImageUrl(R.id.iv, imgUrl);
				}else{
					helper.setImageResource(R.id.iv,R.drawable.ke_list);
				}
				helper.setText(R.id.author, "原作者：" + item.get("author"));
				helper.setText(R.id.tv_course,
						Html.fromHtml(Utils.getHtml(""+item.get("resName"))).toString());
				helper.setText(R.id.tv_classification,
						"分类：" + item.get("categoryName"));
				 // List rows carry categoryName and resType instead of the detail fields, and the
				 // subject line is hidden.
				 helper.getView(R.id.tv_subject).setVisibility(View.GONE);
				helper.setText(R.id.tv_type, "类型：" + item.get("resType"));
				
				// Membership in collDatas chooses both the icon and the listener. A tap updates
				// collDatas before the request is sent, whatever the server answers, and
				// notifyDataSetChanged re-runs convert so the icon and listener swap.
				if (collDatas.contains(Tool
								.getLongValue(item.get("resId")))) {
					helper.setImageResource(R.id.ib_collection,
							R.drawable.star01);
					helper.getView(R.id.ib_collection).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									collDatas.remove(Tool.getLongValue(item
											.get("resId")));
									removeFavorites(Tool.getLongValue(item
											.get("resId")));
									adapter.notifyDataSetChanged();
								}
							});
				} else {
					helper.setImageResource(R.id.ib_collection,
							R.drawable.star02);
					helper.getView(R.id.ib_collection).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									collDatas.add(Tool.getLongValue(item
											.get("resId")));
									addFavorites(Tool.getLongValue(item.get("resId")));
									adapter.notifyDataSetChanged();
								}
							});
				}

				helper.getView(R.id.ll_resource).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent ii = new Intent(
										ResourceListActivity.this,
										ResourceDetailActivity.class);
								// The id is sent as a string because ResourceDetailActivity reads
								// it with getStringExtra.
								ii.putExtra("resId",
										Tool.getLongValue(item.get("resId")));
								startActivity(ii);

							}
						});
			}
		};
		lv.setAdapter(adapter);
	}

	@Override
	public void getData() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("key", keyword);
		ajaxParams.put("pageNumber", pageNumber + "");
		// Both paging values are fields of the base class and are sent as strings.
		ajaxParams.put("pageSize", pageSize + "");

		Http.post(this, getString(R.string.APP_SEARCHRESBYKEY), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						onFinishgetDate(t);
					}
				});

	}
	
	/**
	 * 添加收藏
	 */
	private void addFavorites(String resId) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(this));
		ajaxParams.put("resId", resId);

		Http.post(this, getString(R.string.APP_COLLECT_RES), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						Tool.Toast(ResourceListActivity.this, "资源收藏成功");
					}
				});

	}

	/**
	 * 删除收藏
	 */
	private void removeFavorites(String resId) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(this));
		ajaxParams.put("resId", resId);

		Http.post(this, getString(R.string.APP_REMOVE_COLLECTRES), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						Tool.Toast(ResourceListActivity.this, "移除收藏的资源成功");
					}
				});
	}

}
