/*
 * Lets the user pick a contact from the class directory as the target of a forwarded chat message.
 * The directory is requested and shown the same way as in ContactFragment, without caching it
 * locally. Tapping a member stores it in selectContact and asks for confirmation through
 * AlertDialog. On confirmation any open ChatActivity is finished, a new chat with that contact is
 * started carrying forward_msg_id, and this picker closes.
 */
package com.dravetro.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.easemob.chatuidemo.activity.AlertDialog;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.calsario.parent.R;
import com.dravetro.parent.BaseActivity;
import com.dravetro.parent.util.ChildSP;
import com.dravetro.parent.util.Http;
import com.dravetro.parent.util.UserSP;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MyForwardMessageActivity extends BaseActivity {
	private List<Map<String, Object>> contactData = new ArrayList<Map<String, Object>>();
	private QQListAdapter adapter;
	private QQListView edlv;
	/**
	 * Set on a member tap and read later in onActivityResult once the confirmation dialog returns.
	 */
	private Map<String,Object> selectContact;
	private String forward_msg_id;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_forward_message);
		// The id of the message to forward is passed on to the new chat unchanged.
		forward_msg_id=getIntent().getStringExtra("forward_msg_id");
		initTitle("通讯录");
		// The request callback uses adapter and edlv, which initLayout assigns.
		initData();
		initLayout();
	}

	private void initData() {
		AjaxParams params = new AjaxParams();
		params.put("account", UserSP.getAccount(this));
		params.put("classIds", ChildSP.getClassId(this));
		params.put("schoolId", ChildSP.getSchId(this));
		Http.post(this, getString(R.string.APP_GET_CLASSADDRESS),
				params, new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> map) {
						super.onSuccess(map);
						List<Map<String, Object>> list = (List<Map<String, Object>>) map
								.get("data");
						contactData.clear();
						contactData.addAll(list);
						adapter.notifyDataSetChanged();
						if (!contactData.isEmpty())
							edlv.expandGroup(0);
					}
				});
	}

	private void initLayout() {
		edlv = (QQListView) findViewById(R.id.edlv);
		edlv.setHeaderView(getLayoutInflater().inflate(R.layout.item_contact_group,
				edlv, false));
		adapter = new QQListAdapter(this, edlv, contactData);
		edlv.setAdapter(adapter);

		edlv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,
						    int groupPosition, int childPosition, long id) {
				// Group and child positions index contactData and the group's "member" list,
				// matching the adapter's shape.
				List<Map<String, Object>> childs = (List<Map<String, Object>>) contactData
						.get(groupPosition).get("member");
				selectContact=childs.get(childPosition);

				final Intent intent = new Intent(MyForwardMessageActivity.this, AlertDialog.class);
				intent.putExtra("cancel", true);
				intent.putExtra("titleIsCancel", true);
				// The confirmation text is the confirm_forward_to string filled with the contact's
				// name.
				intent.putExtra("msg", getString(R.string.confirm_forward_to, selectContact.get("name") + ""));
				startActivityForResult(intent, 1);
				return true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code is accepted here; only a confirmed dialog, RESULT_OK, continues.
		if (resultCode == RESULT_OK) { // 点击确认按钮
			// The chat screen kept in ChatActivity.activityInstance is finished so that only one
			// chat screen stays open; any exception, such as no instance being set, is ignored.
			try {
				ChatActivity.activityInstance.finish();
			}catch (Exception e){

			}
			// 启动聊天页面
			Intent intent = new Intent(MyForwardMessageActivity.this, ChatActivity.class);
			// With no chosen contact nothing is started and the picker stays open.
			if(selectContact==null)return;
			intent.putExtra("userId", selectContact.get("account") + "");
			intent.putExtra("forward_msg_id",forward_msg_id);
			startActivity(intent);
			// The picker closes once the chat is started.
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
