package com.dravetro.parent;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsario.parent.R;
import com.dravetro.parent.util.Tool;

/**
 * 所有界面的父类：标题栏的初始化和返回按钮的处理。
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/**返回*/
	public TextView tvBack;
	/**标题*/
	public TextView tv_title;
	/**标题栏右边的文字*/
	public TextView tv_right;

	/**
	 * 初始化标题栏
	 * @param title 标题
	 */
	public void initTitle(String title) {
		initTitle(title, 0);
	}

	/**
	 * 初始化标题栏
	 * @param title 标题
	 * @param rightDrawable 右边按钮的图片，0为不显示
	 */
	public void initTitle(String title, int rightDrawable) {
		tvBack = initTitleBar(getWindow().getDecorView(), title, rightDrawable, this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right);
	}

	/**
	 * 初始化root中的标题栏（界面和Fragment共用），点击交给listener
	 * @return 返回按钮
	 */
	static TextView initTitleBar(View root, String title, int rightDrawable, View.OnClickListener listener) {
		TextView tvBack = (TextView) root.findViewById(R.id.tvBack);
		ImageView btnRight = (ImageView) root.findViewById(R.id.btnRight);
		TextView tv_right = (TextView) root.findViewById(R.id.tv_right);
		((TextView) root.findViewById(R.id.tv_title)).setText(title);
		tvBack.setOnClickListener(listener);
		btnRight.setOnClickListener(listener);
		tv_right.setOnClickListener(listener);
		if (rightDrawable != 0) {
			btnRight.setImageResource(rightDrawable);
			btnRight.setVisibility(View.VISIBLE);
		} else {
			btnRight.setVisibility(View.GONE);
		}
		//右边的文字由布局给出，有文字才显示
		tv_right.setVisibility(Tool.isEmpty(Tool.getTvString(tv_right)) ? View.GONE : View.VISIBLE);
		return tvBack;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvBack:
			finish();
			break;
		default:
			break;
		}
	}
}
