/*
 * Lets the user pick one of their classes and opens that class's circle. initData posts the stored
 * accountId, and the reply's data list fills two parallel lists: listData holds display names and
 * classIds holds ids at matching indexes. The list shows listData through a plain ArrayAdapter. A
 * tap sends the name and id at the tapped index to ClassCircleActivity.
 */
package com.dravetro.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calsario.parent.R;
import com.dravetro.parent.BaseActivity;
import com.dravetro.parent.util.Http;
import com.dravetro.parent.util.Tool;
import com.dravetro.parent.util.UserSP;
import com.dravetro.parent.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Title: SelectorClassCircleActivity
 * @Description: 选择班级圈
 */
public class SelectorClassCircleActivity extends BaseActivity {

	private ListView lv;
	
	private TextView tv_head;
	
	private ArrayAdapter adapter;

	/**
	 * Names shown in the list; index i pairs with classIds index i.
	 */
	private List<String> listData = new ArrayList<String>();
	
	private List<String> classIds = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Reuses a list layout whose tv_head is retitled in initLayout.
		setContentView(R.layout.activity_score_list);
		
		initData();

		initLayout();
	}
	
	private void initData(){
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(this));
		Http.post(this, getString(R.string.APP_GET_CLASSINFO), ajaxParams, new AjaxCallBack<Map<String, Object>>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Map<String, Object> map) {
				super.onSuccess(map);
				List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("data");
				// With no data key the lists stay empty and the not-found view is not updated.
				if(list == null){
					return;
				}
				for (Map<String, Object> map2 : list) {
					// Name and id are added together so both lists keep the same length; a missing
					// name shows as "null".
					listData.add(map2.get("name")+"");
					// The id is normalised through Tool.getLongValue and stored as text, the form
					// passed on as the classId extra.
					classIds.add(Tool.getLongValue(map2.get("id"))+"");
				}
				// The adapter wraps listData itself, so notifying it shows the names just added.
				adapter.notifyDataSetChanged();
				ViewUtil.showNotFoundView(SelectorClassCircleActivity.this, lv, listData.isEmpty());
			}
		});
	}
	
	private void initLayout(){
		
		initTitle("请选择班级圈");

		
		tv_head = (TextView) findViewById(R.id.tv_head);
		tv_head.setText("请选择班级");
		
		lv = (ListView) findViewById(R.id.lv);
		// ArrayAdapter binds each string in listData to the view with id tv inside
		// item_textview_one.
		lv.setAdapter(adapter = new ArrayAdapter(this, R.layout.item_textview_one, R.id.tv, listData));
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				Intent intent = new Intent(SelectorClassCircleActivity.this, ClassCircleActivity.class);
				intent.putExtra("className",listData.get(position));
				// The same position selects the matching id from the parallel classIds list.
				intent.putExtra("classId",classIds.get(position));
				startActivity(intent);
			}
		});
	}
}
