package com.dravetro.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsario.parent.R;
import com.dravetro.parent.MyApplication;
import com.dravetro.parent.util.Tool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通讯录的适配器：分组是班级（className），子项是该班级的成员（member）。
 */
public class QQListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private QQListView listView;
	private List<Map<String, Object>> data;
	private LayoutInflater inflater;

	public QQListAdapter(Context context, QQListView listView, List<Map<String, Object>> data) {
		this.context = context;
		this.listView = listView;
		this.data = data;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * 分组的成员
	 */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> getMembers(int groupPosition) {
		List<Map<String, Object>> members = (List<Map<String, Object>>) data.get(groupPosition).get("member");
		if (members == null) {
			return new ArrayList<Map<String, Object>>();
		}
		return members;
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getMembers(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getMembers(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_contact_group, parent, false);
		}
		configureQQHeader(convertView, groupPosition);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_contact_child, parent, false);
		}
		Map<String, Object> member = getMembers(groupPosition).get(childPosition);
		TextView tv = (TextView) convertView.findViewById(R.id.tv);
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
		tv.setText("" + member.get("name"));
		String image = "" + member.get("image");
		if (Tool.isEmpty(image)) {
			iv.setImageResource(R.drawable.default_user);
		} else {
			MyApplication.DisplayImg(iv, image);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 给分组（列表中的分组和固定在顶部的分组）赋值：班级名称和人数
	 */
	public void configureQQHeader(View header, int groupPosition) {
		TextView tv = (TextView) header.findViewById(R.id.tv);
		tv.setText(data.get(groupPosition).get("className") + "（" + getChildrenCount(groupPosition) + "）");
	}
}
