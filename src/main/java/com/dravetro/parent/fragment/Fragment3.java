/*
 * Hosts the home–school tab, swapping homework and school-notice lists into one container when the
 * top radio buttons change. currentTabIndex (1 for homework, 2 for notices) selects the child in
 * replaceChildFragment, which builds each child once and reuses it on later switches.
 */
package com.dravetro.parent.fragment;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calsario.parent.R;
import com.dravetro.parent.BaseFragment;

/**
 * <p>
 * 点击家校信息界面
 */
public class Fragment3 extends BaseFragment {
	FragmentManager childFragmentManager;
	private int currentTabIndex = 1;// 当前Fragment的index
	/**作业fragment**/
	private Fragment3_Homework fragment3_Homework;
	/**学校通知fragment**/
	private Fragment3_SchoolMsg fragment3_SchoolMsg;

	/*往Fragment中添加子Fragment，使用getChildFragmentManager()获得FragmentManager。
	 */
	@Override
	public int initData() {
		childFragmentManager = getChildFragmentManager();
		// Shows homework first, since currentTabIndex starts at 1.
		replaceChildFragment();
		return R.layout.fragment3;
	}

	@Override
	public void initLayout() {
		initTitle("家校信息");
		tvBack.setVisibility(View.GONE);
		RadioGroup group = (RadioGroup) view.findViewById(R.id.radio);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int id = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) view.findViewById(id);
				// Tabs are matched by label text, so these strings must equal the radio buttons'
				// text; any other label leaves the current child in place.
				if("家庭作业".equals(rb.getText())){
					currentTabIndex = 1;
					replaceChildFragment();
				}else if("学校通知".equals(rb.getText())){
					currentTabIndex = 2;
					replaceChildFragment();
				}
			}
		});
	}

	private void replaceChildFragment() {
		FragmentTransaction transaction = childFragmentManager.beginTransaction();
		switch (currentTabIndex) {
		case 1:
			if (fragment3_Homework == null) {
				fragment3_Homework = new Fragment3_Homework();
			}else if (fragment3_Homework.getmData().isEmpty()) {
				fragment3_Homework.onRefresh();
			}
			transaction.replace(R.id.fragment_container, fragment3_Homework);
			break;
		case 2:
			if (fragment3_SchoolMsg == null) {
				fragment3_SchoolMsg = new Fragment3_SchoolMsg();
			}else if (fragment3_SchoolMsg.getmData().isEmpty()) {
				fragment3_SchoolMsg.onRefresh();
			}
			transaction.replace(R.id.fragment_container, fragment3_SchoolMsg);
			break;
		}
		// Each switch adds a back-stack entry, the first one from initData included.
		transaction.addToBackStack(null);
		transaction.commit();
	}

}
