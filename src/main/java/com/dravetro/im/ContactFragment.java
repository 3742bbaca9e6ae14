/*
 * Loads the signed-in user's class contact directory from the server, shows it as groups of
 * members in an expandable list, and stores every member in the local database as a ContactInfo
 * row. The contactData list is shared by the request callback, the adapter and the child click
 * listener. The callback refills that list in place and notifies the adapter. Tapping a member
 * opens the contact detail screen with that member's fields, and tapping the search field opens
 * the search screen.
 */
package com.dravetro.im;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.calsario.parent.R;
import com.google.gson.Gson;
import com.dravetro.parent.BaseFragment;
import com.dravetro.parent.bean.ContactInfo;
import com.dravetro.parent.util.ChildSP;
import com.dravetro.parent.util.Http;
import com.dravetro.parent.util.Tool;
import com.dravetro.parent.util.UserSP;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ContactFragment extends BaseFragment {

	private FinalDb db;
	/**
	 * Never reassigned, because the adapter keeps this same list object and only sees updates made
	 * in place through clear and addAll.
	 */
	private List<Map<String, Object>> contactData = new ArrayList<Map<String, Object>>();
	private QQListAdapter adapter;
	private QQListView edlv;

	@Override
	public int initData() {
		db = FinalDb.create(getActivity());
		AjaxParams params = new AjaxParams();
		// The directory is requested by account together with the class and school ids stored for
		// the current child.
		params.put("account", UserSP.getAccount(getActivity()));
		params.put("classIds", ChildSP.getClassId(getActivity()));
		params.put("schoolId", ChildSP.getSchId(getActivity()));
		Http.post(getActivity(), getString(R.string.APP_GET_CLASSADDRESS),
				params, new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> map) {
						super.onSuccess(map);
						// The response's "data" must be a list of group maps, each holding its
						// members under "member"; the detail click listener and the caching loop
						// below both rely on that shape.
						List<Map<String, Object>> list = (List<Map<String, Object>>) map
								.get("data");
						contactData.clear();
						contactData.addAll(list);
						adapter.notifyDataSetChanged();
						// Only the first group is expanded, and only when at least one group
						// arrived, since index 0 does not exist in an empty list.
						if (!contactData.isEmpty())
							edlv.expandGroup(0);
						
						// The whole table is wiped before saving, so the cache holds only the
						// latest response; a member listed in two groups is saved twice.
						db.deleteAll(ContactInfo.class);
						// The inserts run between begin and end, and success marks them to be
						// committed.
						db.begin();
						Gson gson=new Gson();
						for (Map<String, Object> groupData : contactData) {
							List<Map<String , Object>> listContact=(List<Map<String,Object>>) groupData.get("member");
							for (Map<String ,Object> maps: listContact) {
								// Each member map is serialised to JSON and parsed back, so Gson
								// fills the ContactInfo fields whose names match the map keys.
								String json= gson.toJson(maps);
								ContactInfo contactInfo= gson.fromJson(json, ContactInfo.class);
								db.save(contactInfo);
							}
						}
						db.success();
						db.end();
					}
				});
		return R.layout.fragment_contact;
	}

	@Override
	public void initLayout() {
		view.findViewById(R.id.et_search).setOnClickListener(this);
		edlv = (QQListView) view.findViewById(R.id.edlv);
		edlv.setHeaderView(getActivity().getLayoutInflater().inflate(
				R.layout.item_contact_group, edlv, false));
		adapter = new QQListAdapter(getActivity(), edlv, contactData);
		edlv.setAdapter(adapter);

		edlv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
									int groupPosition, int childPosition, long id) {
				// groupPosition indexes contactData and childPosition indexes that group's
				// "member" list, the same shape the adapter is built on.
				List<Map<String, Object>> childs = (List<Map<String, Object>>) contactData
						.get(groupPosition).get("member");
				Map<String, Object> data = childs.get(childPosition);
				Intent intent = new Intent(getActivity(),
						ContactInfoActivity.class);
				// Concatenating with "" turns a missing key into the text "null" rather than a
				// null extra.
				intent.putExtra("account", data.get("account") + "");
				intent.putExtra("accountId", data.get("accountId") + "");
				intent.putExtra("name", data.get("name") + "");
				intent.putExtra("phone", data.get("telephone") + "");
				// This marker is what lets ContactInfoActivity open the person's album instead of
				// just closing.
				intent.putExtra("from", "ContactFragment");
				intent.putExtra("face", data.get("image")+"");
				startActivity(intent);
				return true;
			}
		});
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.et_search:
				Tool.Jump(getActivity(), SearchContactActivity.class);
				break;
		}
	}

}
