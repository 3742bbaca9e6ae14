/*
 * Final recovery step: reads the account from the intent, checks the two password fields, and
 * posts the MD5 digest of the new password with the account. On success it stores the account and
 * the entered password through UserSP and jumps to FindPwdActivity4.
 */
package com.dravetro.parent.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calsario.parent.R;
import com.dravetro.parent.BaseActivity;
import com.dravetro.parent.util.Http;
import com.dravetro.parent.util.MD5;
import com.dravetro.parent.util.Tool;
import com.dravetro.parent.util.UserSP;

import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 重置密码
 */
public class FindPwdActivity3 extends BaseActivity {

	private EditText et_pwd;
	private EditText et_pwd2;
	private Button bt_next;
	
	private String account;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate; this only reads the intent extra.
		account = getIntent().getStringExtra("account");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd3);
		initLayout();
	}
	
	private void initLayout(){
		initTitle("找回密码");
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_pwd2 = (EditText) findViewById(R.id.et_pwd2);
		bt_next = (Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_next:
			String pwd = Tool.getTvString(et_pwd);
			String pwd2 = Tool.getTvString(et_pwd2);
			// Order of checks: empty new password, empty confirmation, format through
			// Tool.isUserPwd, then equality, so two different passwords that both fail the format
			// get the format message.
			if (Tool.isEmpty(pwd)) {
				Tool.Toast(this, "新密码不能为空");
			} else if (Tool.isEmpty(pwd2)) {
				Tool.Toast(this, "请再次输入新密码!");
			} else if (!Tool.isUserPwd(this,pwd)) {
				Tool.Toast(this, "新密码格式不正确");
			} else if (!pwd.equals(pwd2)) {
				Tool.Toast(this, "两次输入的密码不一致");
			} else {
				modifyPwd(pwd);
			}
			break;
		}
	}
	
	private void modifyPwd(final String newPwd) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("account", account);
		// Only the MD5 digest is sent; newPwd is final so the callback can still store the entered
		// text.
		ajaxParams.put("password", MD5.md5(newPwd));
		ajaxParams.put("versionFlag", "1");
		Http.post(this, getString(R.string.APP_UPDATEPASSWORD), ajaxParams, new AjaxCallBack<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				UserSP.setInputName(FindPwdActivity3.this, account);
				UserSP.setInputPwd(FindPwdActivity3.this, newPwd);
				Tool.Toast(getApplicationContext(), "修改成功!");
				Tool.Jump(FindPwdActivity3.this, FindPwdActivity4.class);
			}
		});
	}
	
}
