/*
 * Lets the user choose which app modules appear in a visible grid and which in a hidden grid.
 * initData splits the fixed entries from Setting's parallel arrays into the two lists. It checks
 * whether each one-based module number appears in the stored comma-separated string from UserSP,
 * and picks the in-use or hidden icon to match. A tap in either grid computes a new value for
 * appManagement, and restData posts it with the account id. Only on success is the value saved
 * back to UserSP and both grids rebuilt through initData.
 */
package com.dravetro.parent.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.calsario.parent.R;
import com.dravetro.parent.BaseActivity;
import com.dravetro.parent.util.Http;
import com.dravetro.parent.util.Setting;
import com.dravetro.parent.util.Tool;
import com.dravetro.parent.util.UserSP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AppManagementActivity extends BaseActivity {
	private SimpleAdapter visible_saImageItems;
	private SimpleAdapter hidden_saImageItems;
	private List<HashMap<String, Object>> hidden_lstImageItem = new ArrayList<HashMap<String, Object>>();
	private List<HashMap<String, Object>> visible_lstImageItem = new ArrayList<HashMap<String, Object>>();
	private GridView visible_gridview;
	private GridView hidden_gridview;
	/**
	 * Comma-separated one-based numbers of the visible modules, such as "1,3,5"; both click
	 * handlers and restData share it.
	 */
	private String appManagement;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appmanagment);
		initLayout();
		initData();
	}

	private void initData() {
		hidden_lstImageItem.clear();
		visible_lstImageItem.clear();
		appManagement = UserSP.getAppManagement(this);
		// Setting.texts, hidden_images and use_images are indexed together, so each needs at least
		// hidden_images.length entries.
		for (int i = 0; i < Setting.hidden_images.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemText", Setting.texts[i]);
			map.put("itemNum", i + 1);
			String str = String.valueOf(i + 1);
			if (appManagement.indexOf(str) == -1) {
				map.put("itemImage", Setting.hidden_images[i]);
				hidden_lstImageItem.add(map);
			} else {
				map.put("itemImage", Setting.use_images[i]);
				visible_lstImageItem.add(map);
			}
		}
		// The adapters wrap these same list objects, which is why the lists are cleared and
		// refilled rather than replaced.
		hidden_saImageItems.notifyDataSetChanged();
		visible_saImageItems.notifyDataSetChanged();
	}

	/**
	 * 初始化控件
	 */
	private void initLayout() {
		initTitle("应用管理");
		visible_gridview = (GridView) findViewById(R.id.visible_menu);
		hidden_gridview = (GridView) findViewById(R.id.hidden_menu);
		visible_saImageItems = new SimpleAdapter(this, visible_lstImageItem,
				R.layout.item_app_menu, 
				new String[] { "itemImage", "itemText" }, new int[] {
						R.id.itemImage, R.id.itemText });

		hidden_saImageItems = new SimpleAdapter(this, hidden_lstImageItem,
				R.layout.item_app_menu, 
				new String[] { "itemImage", "itemText" }, new int[] {
						R.id.itemImage, R.id.itemText });

		// 添加事件
		hidden_gridview.setAdapter(hidden_saImageItems);
		hidden_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, Object> clickItem = hidden_lstImageItem
						.get(position);
				String name = clickItem.get("itemText") + "";
				// This module is refused with a notice and never moves to the visible grid.
				if ("成绩单".equals(name)) {
					Tool.Toast(getApplicationContext(), "此功能正在开发中，敬请期待...");
					return;
				}
				// The item is appended only so the loop below counts it. For example, visible
				// numbers 1 and 3 plus tapped 5 give "1,3,5,", and the substring trims the last
				// comma to "1,3,5".
				visible_lstImageItem.add(clickItem);
				appManagement = "";
				for (Map<String, Object> imageItem : visible_lstImageItem) {
					appManagement += imageItem.get("itemNum") + ",";
				}
				appManagement = appManagement.substring(0,
						appManagement.length() - 1);
				// The grids change only when the server saves the list (restData's onSuccess).
				visible_lstImageItem.remove(clickItem);
				restData();
			}
		});

		// 添加事件
		visible_gridview.setAdapter(visible_saImageItems);
		visible_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, Object> removed = visible_lstImageItem.remove(position);
				appManagement = "";
				for (Map<String, Object> imageItem : visible_lstImageItem) {
					appManagement += imageItem.get("itemNum") + ",";
				}
				// Removing the last visible item leaves an empty string. initData then rebuilds
				// both lists from the saved setting, which also puts the removed item back.
				if (Tool.isEmpty(appManagement)) {
					Tool.Toast(AppManagementActivity.this, "请至少保留一个常用模块！");
					initData();
					return;
				}
				appManagement = appManagement.substring(0,
						appManagement.length() - 1);
				// The grids change only when the server saves the list (restData's onSuccess).
				visible_lstImageItem.add(position, removed);
				restData();
			}
		});

	}

	private void restData() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(this) + "");
		ajaxParams.put("modelCode", appManagement);
		Http.post(this, getString(R.string.APP_CFGMODEL), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						UserSP.setAppManagement(AppManagementActivity.this,
								appManagement);
						initData();
						Tool.Toast(AppManagementActivity.this, "更改成功");
					}
				});
	}
}
