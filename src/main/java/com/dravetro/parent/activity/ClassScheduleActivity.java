/*
 * Shows the current child's class timetable as a grid of periods by weekdays. onCreate posts the
 * class and school ids from ChildSP. The reply's "rowName" list gives one list row per period, and
 * its "table" map gives, for each weekday name, the course for each period name; getView reads
 * these cell by cell. A fixed header row and every list row each hold a horizontal scroll view.
 * Touches on the header or the list go to the header's scroller, and each row's scroller follows
 * the header so the columns stay aligned. The title bar's right button opens
 * ClassScheduleListActivity.
 */
package com.dravetro.parent.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calsario.parent.R;
import com.dravetro.parent.BaseActivity;
import com.dravetro.parent.util.ChildSP;
import com.dravetro.parent.util.Http;
import com.dravetro.parent.util.Tool;
import com.dravetro.parent.util.ViewUtil;
import com.dravetro.parent.widget.MyHScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ClassScheduleActivity extends BaseActivity {
	/**
	 * Header row whose horizontalScrollView1 drives the sideways scroll of every list row.
	 */
	private LinearLayout mHead;
	private MyAdapter myAdapter;
	private ListView lv;
	/** 课程集合，键为星期（星期一），值为以节次为键的当天课程。 */
	private Map<String, Map<String, String>> tables = new HashMap<String, Map<String, String>>();
	/** 节次集合。 */
	private List<String> rowNames = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_schedule);
		getScheduleByClassId();
		initLayout();
	}

	private void getScheduleByClassId() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("classId", ChildSP.getClassId(this));
		ajaxParams.put("schoolId", ChildSP.getSchId(this));

		Http.post(this, getString(R.string.APP_GET_SCHEDULE_CLASS),
				ajaxParams, new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> map) {
						super.onSuccess(map);
						// The string form of "data" decides whether the grid is filled or the
						// not-found view is shown over the list.
						Object obj =  map.get("data");
						if(!Tool.isEmpty(obj + "")) {
							mHead.setVisibility(View.VISIBLE);
							findViewById(R.id.v_line).setVisibility(View.VISIBLE);
							Map<String, Object> data = (Map<String, Object>) obj;
							List<String> columnName = (List<String>) data.get("columnName");
							// 节次
							List<Map<String, Object>> rows = (List<Map<String, Object>>) data.get("rowName");
							// 课表
							Map<String, Map<String, String>> table =  (Map<String, Map<String, String>>) data.get("table");
							// Period names come from each row entry's "name" value. They set the
							// row count and are the keys getView uses in each weekday map.
							for (Map<String, Object> map2 : rows) {
								rowNames.add(map2.get("name") + "");
							}
							// getView needs a map for every weekday name it looks up, so a weekday
							// missing from "table" (or no "table" at all) gets an empty one.
							if(table != null)
								tables.putAll(table);
							for (String day : new String[] { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" })
								if (!tables.containsKey(day))
									tables.put(day, new HashMap<String, String>());
							// Rows appear only after this refresh, since getCount is zero while
							// rowNames is empty.
							myAdapter.notifyDataSetChanged();
						}
						else {
							ViewUtil.showNotFoundView(ClassScheduleActivity.this, lv, true);
						}
					}
				});
	}

	/**
	 * 初始化控件
	 */
	private void initLayout() {
		initTitle(ChildSP.getClassName(this) + "课表");
		mHead = (LinearLayout) findViewById(R.id.head);
		findViewById(R.id.tv_0).setBackgroundResource(R.drawable.week_01);

		mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		lv = (ListView) findViewById(R.id.lv);
		lv.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		lv.setAdapter(myAdapter = new MyAdapter(this, R.layout.item_class_schedule));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_right:
			Tool.Jump(this, ClassScheduleListActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * Passes every touch on the header or the list to the header's HorizontalScrollView, so a
	 * sideways drag anywhere scrolls it. Returning false leaves the event for the touched view
	 * too, so the list still scrolls vertically.
	 */
	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHead
					.findViewById(R.id.horizontalScrollView1);
			headSrcrollView.onTouchEvent(arg1);
			return false;
		}
	}

	/**
	 * One row per period. Rows carry no item objects, so getItem and getItemId return fixed
	 * placeholders.
	 */
	public class MyAdapter extends BaseAdapter {

		int id_row_layout;
		LayoutInflater mInflater;
		public List<ViewHolder> mHolderList = new ArrayList<ViewHolder>();

		public MyAdapter(Context context, int id_row_layout) {// 构造函数
			this.id_row_layout = id_row_layout;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return rowNames.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;
			// A newly inflated row registers its own scroll listener on the header. A recycled row
			// already got its listener when it was inflated, so none is added.
			if (convertView == null) {

				synchronized (ClassScheduleActivity.this) {
					convertView = mInflater.inflate(id_row_layout, null);

					holder = new ViewHolder();
					MyHScrollView scrollView1 = (MyHScrollView) convertView
							.findViewById(R.id.horizontalScrollView1);

					holder.scrollView = scrollView1;

					holder.tv0 = (TextView) convertView.findViewById(R.id.tv_0);
					holder.tv1 = (TextView) convertView.findViewById(R.id.tv_1);
					holder.tv2 = (TextView) convertView.findViewById(R.id.tv_2);
					holder.tv3 = (TextView) convertView.findViewById(R.id.tv_3);
					holder.tv4 = (TextView) convertView.findViewById(R.id.tv_4);
					holder.tv5 = (TextView) convertView.findViewById(R.id.tv_5);
					holder.tv6 = (TextView) convertView.findViewById(R.id.tv_6);
					holder.tv7 = (TextView) convertView.findViewById(R.id.tv_7);
					MyHScrollView headSrcrollView = (MyHScrollView) mHead
							.findViewById(R.id.horizontalScrollView1);
					headSrcrollView.AddOnScrollChangedListener(new OnScrollChangedListenerImp(
							scrollView1));

					convertView.setTag(holder);
					mHolderList.add(holder);
				}
			}

			else {

				holder = (ViewHolder) convertView.getTag();
			}
			
			// The period name is shown in tv0 and is the key for the seven weekday cells. A period
			// with no course in a weekday's map gets null text, which leaves that cell empty.
			final String rowName = rowNames.get(position);
			holder.tv0.setText(rowName);
			// Looks up each weekday's map by its name, then takes the cell for this period. The
			// response handler puts all seven weekday keys.
			holder.tv1.setText(tables.get("星期一").get(rowName));
			holder.tv2.setText(tables.get("星期二").get(rowName));
			holder.tv3.setText(tables.get("星期三").get(rowName));
			holder.tv4.setText(tables.get("星期四").get(rowName));
			holder.tv5.setText(tables.get("星期五").get(rowName));
			holder.tv6.setText(tables.get("星期六").get(rowName));
			holder.tv7.setText(tables.get("星期日").get(rowName));
			
			// Even positions get gray and odd ones white, so the stripes start gray at the first
			// period.
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.color.bg_gray);
			} else {
				convertView.setBackgroundResource(R.color.white);
			}

			return convertView;
		}

		/**
		 * Registered on the header's MyHScrollView for one row. When the header reports a new
		 * offset, the row smoothly scrolls to the same (l, t); for example, a header at x=240
		 * moves each registered row to x=240.
		 */
		class OnScrollChangedListenerImp implements MyHScrollView.OnScrollChangedListener {
			MyHScrollView mScrollViewArg;

			public OnScrollChangedListenerImp(MyHScrollView scrollView) {
				mScrollViewArg = scrollView;
			}

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				mScrollViewArg.smoothScrollTo(l, t);
			}
		}
		
		/**
		 * Caches the row's scroll view and its eight cells: tv0 holds the period name, and tv1 to
		 * tv7 hold Monday to Sunday.
		 */
		class ViewHolder {
			HorizontalScrollView scrollView;
			TextView tv0;
			TextView tv1;
			TextView tv2;
			TextView tv3;
			TextView tv4;
			TextView tv5;
			TextView tv6;
			TextView tv7;
		}
	}
}
