/*
 * Lists timetable entries. Tapping any entry opens ClassScheduleActivity and closes this screen.
 */
package com.dravetro.parent.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calsario.parent.R;
import com.dravetro.parent.BaseActivity;
import com.dravetro.parent.util.Tool;

import java.util.ArrayList;
import java.util.List;

public class ClassScheduleListActivity extends BaseActivity {
	private ListView lv;
	private List<String> listData = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_schedule_list);
		initData();
		initLayout();
	}

	private void initData() {
		// Fills in six identical placeholder titles. The list shows text only, and the tapped
		// position is not passed on.
		for (int i = 0; i < 6; i++) {
			listData.add("2015年下学期课表");
		}
	}

	/**
	 * 初始化控件
	 */
	private void initLayout() {
		initTitle("我的课表");
		lv = (ListView) findViewById(R.id.lv);
		lv.setAdapter(new ArrayAdapter<String>(this,
				R.layout.item_textview_one, R.id.tv, listData));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Tool.Jump(ClassScheduleListActivity.this, ClassScheduleActivity.class);
				// Finishing here takes the list off the back stack once the timetable opens.
				finish();
			}
		});
	}
}
