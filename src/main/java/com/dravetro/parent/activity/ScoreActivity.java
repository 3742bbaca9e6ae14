/*
 * Shows a report card as an expandable list of exams, each of which expands into a single grid of
 * subject scores. initData fills edlvData with fixed sample rows, six groups of ten entries each,
 * and initLayout hands that list to MyAdapter. MyAdapter reports exactly one child per group and
 * draws that child as a GridView over all of the group's entries, padded to full rows of three.
 */
package com.dravetro.parent.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.calsario.parent.R;
import com.dravetro.parent.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 成绩单
 * 
 * @ClassName ScoreActivity
 */
public class ScoreActivity extends BaseActivity {

	private ExpandableListView edlv;
	private ArrayList<HashMap<String, Object>> edlvData = new ArrayList<HashMap<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score);
		initData();
		initLayout();
	}

	private void initData() {
		// Every group gets the same label and ten identical "语文-80" entries; each entry stores
		// isChecked and className, and only className is shown.
		for (int i = 0; i < 6; i++) {
			List<Map<String, Object>> childs = new ArrayList<Map<String, Object>>();
			for (int j = 0; j < 10; j++) {
				Map<String, Object> child = new HashMap<String, Object>();
				child.put("isChecked", false);
				child.put("className", "语文-80");
				childs.add(child);
			}

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("group", "2015年下学期期末考试成绩");
			map.put("child", childs);
			edlvData.add(map);
		}
	}

	private void initLayout() {
		initTitle("成绩单");
		edlv = (ExpandableListView) findViewById(R.id.edlv);
		edlv.setAdapter(new MyAdapter(this, edlvData));
	}

	/**
	 * Each group maps to one child row. getChild ignores childPosition and returns the group's
	 * whole entry list, which getChildView lays out as a grid.
	 */
	class MyAdapter extends BaseExpandableListAdapter {

		private LayoutInflater inflater;
		private Context context;
		private List<HashMap<String, Object>> edlvData;

		public MyAdapter(Context context, List<HashMap<String, Object>> edlvData) {
			this.context = context;
			this.edlvData = edlvData;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public List<Map<String, Object>> getChild(int groupPosition, int childPosition) {
			List<Map<String, Object>> childs = (List<Map<String, Object>>) edlvData.get(groupPosition).get("child");
			return childs;
		}

		/**
		 * Ids are all 0 and hasStableIds returns false, so the list does not rely on ids to track
		 * rows.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			Holder groupHolder;
			if (convertView == null) {
				// Group and child rows share the Holder class: group rows fill only tv, and child
				// rows fill gv and tv.
				convertView = inflater.inflate(R.layout.item_select_class_group, null);
				groupHolder = new Holder();
				groupHolder.tv = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (Holder) convertView.getTag();
			}
			groupHolder.tv.setText(getGroup(groupPosition));
			// sel01 marks an expanded group and sel02 a collapsed one.
			if (isExpanded) {// true is Expanded or false is not isExpanded
				groupHolder.tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sel01, 0);
			} else {
				groupHolder.tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sel02, 0);
			}
			return convertView;
		}

		@SuppressLint("NewApi")
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			Holder childHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_select_class_child, null);
				childHolder = new Holder();
				childHolder.gv = (GridView) convertView.findViewById(R.id.gv);
				childHolder.tv = (TextView) convertView.findViewById(R.id.tv_score_total);
				convertView.setTag(childHolder);
			} else {
				childHolder = (Holder) convertView.getTag();
			}

			List<Map<String, Object>> childs = this.getChild(groupPosition, childPosition);
			final List<String> gvData = new ArrayList<String>();
			for (Map<String, Object> map : childs) {
				gvData.add("" + map.get("className"));
			}

			// 补齐为3的倍数，填满网格的最后一行
			if (gvData.size() % 3 == 2) {
				gvData.add("");
			}
			if (gvData.size() % 3 == 1) {
				gvData.add("");
				gvData.add("");
			}
			// The total is fixed text, not a sum of the entries.
			childHolder.tv.setText("总分" + "750分");
			// A new ArrayAdapter is built on every bind, so a reused view always shows the current
			// group's entries.
			childHolder.gv.setAdapter(new ArrayAdapter(context, R.layout.item_gridview, R.id.tv, gvData));

			return convertView;
		}

		/**
		 * Always one child: the grid that holds every entry of the group.
		 */
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		public String getGroup(int groupPosition) {
			String groupName = "" + edlvData.get(groupPosition).get("group");
			return groupName;
		}

		public int getGroupCount() {
			return edlvData.size();
		}

		public long getGroupId(int groupPosition) {
			return 0;
		}

		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}

		class Holder {
			TextView tv;
			GridView gv;
		}

	}

}
