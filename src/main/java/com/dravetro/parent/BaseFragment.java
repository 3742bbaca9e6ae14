package com.dravetro.parent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsario.parent.R;

/**
 * 所有Fragment的父类：先调用initData()取得布局，再加载布局，最后调用initLayout()。
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	/**Fragment的布局*/
	public View view;
	/**返回*/
	public TextView tvBack;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int layoutId = initData();
		view = inflater.inflate(layoutId, container, false);
		initLayout();
		return view;
	}

	/**
	 * 初始化数据
	 * @return 布局的id
	 */
	public abstract int initData();

	/**
	 * 初始化控件，此时view已加载
	 */
	public abstract void initLayout();

	/**
	 * 初始化标题栏
	 * @param title 标题
	 */
	public void initTitle(String title) {
		tvBack = BaseActivity.initTitleBar(view, title, 0, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvBack:
			getActivity().finish();
			break;
		default:
			break;
		}
	}
}
