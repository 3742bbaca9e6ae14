/*
 * Hosts the messaging tab, swapping a conversation list and a contact list into one container as
 * the top radio buttons change. currentTabIndex picks the child (1 for conversations, 2 for
 * contacts), and replaceChildFragment shows it. Each child is created on first use and reused
 * after that.
 */
package com.dravetro.parent.fragment;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.easemob.chatuidemo.activity.ChatAllHistoryFragment;
import com.calsario.parent.R;
import com.dravetro.im.ContactFragment;
import com.dravetro.parent.BaseFragment;

/**
 * 
 * 即时通讯相关功能：会话和通讯录。
 * 利用ChatAllHistoryFragment实现
 */
public class Fragment2 extends BaseFragment {
	/**回话记录Fragment**/
	private ChatAllHistoryFragment chatAllHistoryFragment;
	/**联系人Fragment**/
	private ContactFragment contactFragment;
	/**
	 * Starts at 1, so the replaceChildFragment call in initData shows the conversation list first.
	 */
	private int currentTabIndex = 1;

	private FragmentManager childFragmentManager;

	@Override
	public int initData() {
		childFragmentManager = getChildFragmentManager();
		replaceChildFragment();
		return R.layout.fragment2;
	}

	@Override
	public void initLayout() {
		initTitle("即时通讯");
		tvBack.setVisibility(View.GONE);
		RadioGroup group=(RadioGroup) view.findViewById(R.id.radio);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int id=group.getCheckedRadioButtonId();
				RadioButton rb=(RadioButton) view.findViewById(id);
				// The tab is chosen by the checked button's text, so these strings must equal the
				// layout's labels.
				if("会话".equals(rb.getText())){
					currentTabIndex = 1;
					replaceChildFragment();
				}else if("通讯录".equals(rb.getText())){
					currentTabIndex = 2;
					replaceChildFragment();
				}
			}
		});
	}

	public ChatAllHistoryFragment getChatAllHistoryFragment() {
		return chatAllHistoryFragment;
	}

	private void replaceChildFragment() {
		FragmentTransaction transaction = childFragmentManager.beginTransaction();
		switch (currentTabIndex) {
		case 1:
			if (chatAllHistoryFragment == null) {
				chatAllHistoryFragment = new ChatAllHistoryFragment();
			}else {
				// A reused conversation list is refreshed before it is shown again; the contact
				// list is reused as it is.
				chatAllHistoryFragment.refresh();
			}
			transaction.replace(R.id.fragment_container, chatAllHistoryFragment);
			break;
		case 2:
			if (contactFragment == null) {
				contactFragment = new ContactFragment();
			}
			transaction.replace(R.id.fragment_container, contactFragment);
			break;
		}
		// Every switch, the first one from initData included, is pushed onto the child back stack.
		transaction.addToBackStack(null);
		transaction.commit();
	}

}
