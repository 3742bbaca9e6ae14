package com.dravetro.parent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsario.parent.R;
import com.dravetro.parent.util.Tool;

/**
 * 所有Fragment的父类：先调用initData()取得布局，再加载布局，最后调用initLayout()。
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	/**Fragment的布局*/
	public View view;
	/**返回*/
	public TextView tvBack;
	/**标题*/
	public TextView tv_title;
	/**标题栏右边的图片按钮*/
	public ImageView btnRight;
	/**标题栏右边的文字*/
	public TextView tv_right;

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
		tvBack = (TextView) view.findViewById(R.id.tvBack);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		btnRight = (ImageView) view.findViewById(R.id.btnRight);
		tv_right = (TextView) view.findViewById(R.id.tv_right);
		tv_title.setText(title);
		tvBack.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		btnRight.setVisibility(View.GONE);
		if (Tool.isEmpty(Tool.getTvString(tv_right))) {
			tv_right.setVisibility(View.GONE);
		} else {
			tv_right.setVisibility(View.VISIBLE);
		}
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
