/*
 * Builds the page titled "我的": initData supplies the layout, and initLayout fills in the user name
 * and the current child's name and grade-plus-class from UserSP and ChildSP, then registers this
 * fragment as the click listener for eight entries. onClick maps each entry id to one activity
 * opened through Tool.Jump; the logout entry also clears the auto-login flag and finishes the host
 * activity.
 */
package com.dravetro.parent.fragment;

import android.view.View;
import android.widget.TextView;

import com.calsario.parent.R;
import com.dravetro.im.SelectorClassCircleActivity;
import com.dravetro.parent.BaseFragment;
import com.dravetro.parent.activity.AboutUsActivity;
import com.dravetro.parent.activity.AppManagementActivity;
import com.dravetro.parent.activity.FeekbackActivity;
import com.dravetro.parent.activity.HelpActivity;
import com.dravetro.parent.activity.LoginActivity;
import com.dravetro.parent.activity.ScoreActivity;
import com.dravetro.parent.shop.OrderListActivity;
import com.dravetro.parent.util.ChildSP;
import com.dravetro.parent.util.Tool;
import com.dravetro.parent.util.UserSP;

/**
 * 点击"我的"时显示的界面：用户和孩子信息，应用管理、订单、班级圈、成绩、反馈、帮助、关于我们、退出登录
 */
public class Fragment4 extends BaseFragment {

	@Override
	public int initData() {
		return R.layout.fragment4;
	}

	@Override
	public void initLayout() {
		initTitle("我的");
		// The inherited back view is hidden on this page.
		tvBack.setVisibility(View.GONE);
		TextView tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
		TextView tv_child_name = (TextView) view.findViewById(R.id.tv_child_name);
		TextView tv_child_class = (TextView) view.findViewById(R.id.tv_child_class);
		// Values are read once while the layout is built, so a child saved to ChildSP later shows
		// up only after initLayout runs again.
		tv_user_name.setText(UserSP.getUserName(getActivity()));
		tv_child_name.setText("孩子：" + ChildSP.getName(getActivity()));
		// Grade and class names are joined with no separator; a name never saved is empty text,
		// because the ChildSP getters default to "".
		tv_child_class.setText("班级：" + ChildSP.getGradeName(getActivity()) + ChildSP.getClassName(getActivity()));

		view.findViewById(R.id.tv_app_management).setOnClickListener(this);
		view.findViewById(R.id.tv_order).setOnClickListener(this);
		view.findViewById(R.id.tv_class_circle).setOnClickListener(this);
		view.findViewById(R.id.tv_score).setOnClickListener(this);
		view.findViewById(R.id.tv_feedback).setOnClickListener(this);
		view.findViewById(R.id.tv_help).setOnClickListener(this);
		view.findViewById(R.id.tv_about).setOnClickListener(this);
		view.findViewById(R.id.tv_logout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base class sees every click first; an id not matched below gets no further handling.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_app_management:
			Tool.Jump(getActivity(), AppManagementActivity.class);
			break;
		case R.id.tv_order:
			Tool.Jump(getActivity(), OrderListActivity.class);
			break;
		case R.id.tv_class_circle:
			Tool.Jump(getActivity(), SelectorClassCircleActivity.class);
			break;
		case R.id.tv_score:
			Tool.Jump(getActivity(), ScoreActivity.class);
			break;
		case R.id.tv_feedback:
			Tool.Jump(getActivity(), FeekbackActivity.class);
			break;
		case R.id.tv_help:
			Tool.Jump(getActivity(), HelpActivity.class);
			break;
		case R.id.tv_about:
			Tool.Jump(getActivity(), AboutUsActivity.class);
			break;
		case R.id.tv_logout:
			// 取消自动登录，回到登录界面
			UserSP.setLoginModeAotu(getActivity(), false);
			Tool.Jump(getActivity(), LoginActivity.class);
			// Finishing the host activity after the jump removes it from the back stack, so Back
			// from the login screen does not return here.
			getActivity().finish();
			break;
		}
	}
}
