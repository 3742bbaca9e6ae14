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
	/**标题栏右边的图片按钮*/
	public ImageView btnRight;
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
		tvBack = (TextView) findViewById(R.id.tvBack);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btnRight = (ImageView) findViewById(R.id.btnRight);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_title.setText(title);
		tvBack.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		if (rightDrawable != 0) {
			btnRight.setImageResource(rightDrawable);
			btnRight.setVisibility(View.VISIBLE);
		} else {
			btnRight.setVisibility(View.GONE);
		}
		//右边的文字由布局给出，有文字才显示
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
			finish();
			break;
		default:
			break;
		}
	}
}
