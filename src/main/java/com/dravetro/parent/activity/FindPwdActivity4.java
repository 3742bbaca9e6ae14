package com.dravetro.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calsario.parent.R;
import com.dravetro.parent.BaseActivity;

/**
 * 找回密码最后一步：重置成功，去登录（登录界面填入FindPwdActivity3保存的账号和新密码）
 */
public class FindPwdActivity4 extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd4);
		initTitle("找回密码");
		findViewById(R.id.bt_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_login:
			// CLEAR_TOP关闭找回密码的各步，登录界面重新创建并读取保存的账号和密码
			Intent intent = new Intent(this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		}
	}
}
