/*
 * Shows a paged, pull-to-load list of resources for one category chosen on the previous screen,
 * and lets the user star or unstar each one. onCreate unpacks three maps from the launching
 * intent: the category, a second-level type and the selected filters. It then builds the list, and
 * getData turns those maps into a request URL and parameters. Each bound row checks the local
 * collDatas list to pick its star icon. A star click updates that list, posts the matching add or
 * remove request and redraws the rows, and tapping a row opens ResourceDetailActivity with the
 * row's id.
 */
package com.dravetro.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.calsario.parent.R;
import com.dravetro.parent.CommonAdapter;
import com.dravetro.parent.ViewHolder;
import com.dravetro.parent.bean.SerializableMap;
import com.dravetro.parent.util.Http;
import com.dravetro.parent.util.Tool;
import com.dravetro.parent.util.UserSP;
import com.dravetro.parent.util.Utils;
import com.dravetro.parent.widget.XListView;
import com.dravetro.parent.widget.XListViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 资料下分类列表
 */
public class ResourceSelTypeListActivity extends XListViewActivity<Map<String, Object>> {
	/**
	 * 收藏的id数据存储
	 */
	private List<String> collDatas=new ArrayList<String>();
	/**
	 * 大分类型
	 */
	private Map<String, Object> bigType=new HashMap<String, Object>();
	/**
	 * 二级分类
	 */
	private Map<String, Object> twoType=new HashMap<String, Object>();
	/**
	 * 选中的小分类类型， 特殊处理 爱好分类
	 */
	private Map<String, Object> selSmallType=new HashMap<String, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The intent must carry a SerializableMap under "selTypemap"; without extras or without
		// that key, getExtras or the getMap calls fail with a null pointer.
		SerializableMap serializableMap = (SerializableMap) getIntent().getExtras().get("selTypemap");
		bigType = serializableMap.getMap1();
		// map1 is the top category, map0 the second-level type and map the chosen filters keyed by
		// filter name, as getData reads them.
		twoType = serializableMap.getMap0();
		selSmallType = serializableMap.getMap();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.res_xlistview_head);
		// lv must be assigned before setAdapter, which attaches the adapter to it, and the adapter
		// must exist before getData starts the first request.
		lv = (XListView) findViewById(R.id.lv);
		lv.setPullLoadEnable(true);
		lv.setXListViewListener(this);
		toggleFooterView();
		setAdapter();
		getData();
		// If the category has no caName, the title becomes the text "null", because string
		// concatenation turns a null value into that word.
		initTitle("" + bigType.get("caName"));
	}

	@Override
	public void setAdapter() {
		adapter = new CommonAdapter<Map<String, Object>>(this, mData, R.layout.item_resourcce) {

			@Override
			public void convert(ViewHolder helper, final Map<String, Object> item, int position) {
				String imgUrl = "" + item.get("imgUrl");
				if (!Tool.isEmpty(imgUrl)) {
					helper.setImageUrl(R.id.iv, imgUrl);
				}else {
					helper.setImageResource(R.id.iv, R.drawable.ke_list);
				}
				helper.setText(R.id.author, "原作者：" + item.get("author"));
				// resName goes through Utils.getHtml, is parsed by Html.fromHtml and is turned
				// back into plain text, so the row shows no markup.
				helper.setText(R.id.tv_course, Html.fromHtml(Utils.getHtml(""+item.get("resName"))).toString());
				helper.setText(R.id.tv_classification, "分类：" + item.get("caName"));
				helper.setText(R.id.tv_subject, "学科：" + item.get("subName"));
				String type = "" + item.get("type");
				// 类型：0 文档，1 图片，2 视频

				if ("2".equals(type)) {
					helper.setText(R.id.tv_type, "类型：视频");
				}

				if ("1".equals(type)) {
					helper.setText(R.id.tv_type, "类型：图片");
				}

				if ("0".equals(type)) {
					helper.setText(R.id.tv_type, "类型：文档");
				}
				// The row's id is looked up in collDatas to choose the filled star (starred) or
				// the empty star. The click handler is bound again on every call because rows are
				// reused for different items.
				if (collDatas.contains(Tool.getLongValue(item.get("id")))) {
					helper.setImageResource(R.id.ib_collection, R.drawable.star01);
					helper.getView(R.id.ib_collection).setOnClickListener(new View.OnClickListener() {

						public void onClick(View arg0) {
							// The local list changes before the server answers and nothing here
							// reverts it, so the icon flips at once. notifyDataSetChanged rebinds
							// the rows so this row takes the other branch.
							collDatas.remove(Tool.getLongValue(item.get("id")));
							removeFavorites(Tool.getLongValue(item.get("id")));
							adapter.notifyDataSetChanged();
						}
					});
				} else {
					helper.setImageResource(R.id.ib_collection, R.drawable.star02);
					helper.getView(R.id.ib_collection).setOnClickListener(new View.OnClickListener() {

						public void onClick(View arg0) {
							collDatas.add(Tool.getLongValue(item.get("id")));
							addFavorites(Tool.getLongValue(item.get("id")));
							adapter.notifyDataSetChanged();
						}
					});
				}

				helper.getView(R.id.ll_resource).setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						Intent ii = new Intent(ResourceSelTypeListActivity.this, ResourceDetailActivity.class);
						// ResourceDetailActivity receives the id under "resId", the same key
						// ResourcesActivity uses.
						ii.putExtra("resId", Tool.getLongValue(item.get("id")));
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
		// The default is the by-id endpoint with categoryId. Three cases below switch to the
		// by-category endpoint: the category named 兴趣爱好, a category whose type is "1", or a
		// "hobby" filter.
		String url = getString(R.string.APP_GETRESINFI_BYID);
		ajaxParams.put("categoryId", Tool.getLongValue(bigType.get("id")));
		if ("兴趣爱好".equals(bigType.get("caName"))) {
			url = getString(R.string.APP_GET_RES_BYCATEGORYID);
		}

		if ("1".equals(bigType.get("type"))) {
			url = getString(R.string.APP_GET_RES_BYCATEGORYID);
			// For type "1" categories the second-level type's id is sent as classify; twoType is
			// read only here.
			ajaxParams.put("classify", "" + twoType.get("id"));
		}

		// Each selected filter adds its own parameter. Example: selSmallType {grade: {id: 3}, sub:
		// {id: 7}} adds gradeId=3 and subId=7 next to categoryId and keeps the default URL.
		Set<Map.Entry<String, Object>> set = selSmallType.entrySet();
		Iterator<Map.Entry<String, Object>> iterator = set.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Object> mapentry = iterator.next();
			String selMapKey = "" + mapentry.getKey();
			final Map<String, Object> selMapval = (Map<String, Object>) mapentry.getValue();
			if ("hobby".equals(selMapKey)) {
				url = getString(R.string.APP_GET_RES_BYCATEGORYID);
				ajaxParams.put("subClassify", Tool.getLongValue(selMapval.get("id")));
				// break ends the loop at a hobby entry; HashMap order is unspecified, so other
				// filters may or may not have been added before it.
				break;
			} else {

				if ("grade".equals(selMapKey)) {

					ajaxParams.put("gradeId", Tool.getLongValue(selMapval.get("id")));
				}

				if ("sub".equals(selMapKey)) {

					ajaxParams.put("subId", Tool.getLongValue(selMapval.get("id")));
				}

				if ("schoolBook".equals(selMapKey)) {

					ajaxParams.put("schoolBookId", Tool.getLongValue(selMapval.get("id")));
				}

				if ("lo".equals(selMapKey)) {

					// A lo filter sends both the section id stored in its map and its own id.
					ajaxParams.put("sectionId", "" + selMapval.get("sectionId"));
					ajaxParams.put("loId", Tool.getLongValue(selMapval.get("id")));
				}

				if ("other".equals(selMapKey)) {

					ajaxParams.put("classify", Tool.getLongValue(selMapval.get("id")));
				}

			}
		}
		// pageNumber and pageSize are inherited, so each page request repeats all the filter
		// parameters above.
		ajaxParams.put("pageNumber", pageNumber + "");
		ajaxParams.put("pageSize", pageSize + "");

		AjaxCallBack<Map<String, Object>> ajaxCallBack = new AjaxCallBack<Map<String, Object>>() {

			@Override
			public void onSuccess(Map<String, Object> result) {
				super.onSuccess(result);
				// Only success is handled here; the result goes to the inherited onFinishgetDate.
				onFinishgetDate(result);
			}

		};
		Http.post(this, url, ajaxParams, ajaxCallBack);
	}
	
	/**
	 * 资料收藏
	 * @param resId
	 */
	private void addFavorites(String resId) {
		// Posts the account id and resource id. The caller has already updated collDatas, and the
		// toast appears only when the request succeeds.
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(this));
		ajaxParams.put("resId", resId);
		
		String url = getString(R.string.APP_COLLECT_RES);
		AjaxCallBack<Map<String, Object>> ajaxCallBack = new AjaxCallBack<Map<String, Object>>() {

			@Override
			public void onSuccess(Map<String, Object> result) {
				super.onSuccess(result);
				Tool.Toast(ResourceSelTypeListActivity.this, "资源收藏成功");
			}

		};
		Http.post(this, url, ajaxParams, ajaxCallBack);
	}

	private void removeFavorites(String resId) {
		// Same as addFavorites but uses the remove endpoint, with the same parameters and the same
		// success-only toast.
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(this));
		ajaxParams.put("resId", resId);
		
		String url = getString(R.string.APP_REMOVE_COLLECTRES);
		AjaxCallBack<Map<String, Object>> ajaxCallBack = new AjaxCallBack<Map<String, Object>>() {

			@Override
			public void onSuccess(Map<String, Object> result) {
				super.onSuccess(result);
				Tool.Toast(ResourceSelTypeListActivity.this, "移除收藏的资源成功");
			}

		};
		Http.post(this, url, ajaxParams, ajaxCallBack);
	}

}
