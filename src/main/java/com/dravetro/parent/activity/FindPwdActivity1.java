/*
 * First step of password recovery: the user enters an account and the text shown in a generated
 * image code. The code is compared locally, and on a match the account is posted to fetch its
 * telephone, which is passed with the account to FindPwdActivity2. showCode draws a new image and
 * stores its text in code; btn_change calls it again to refresh both.
 */
package com.dravetro.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.calsario.parent.R;
import com.dravetro.parent.BaseActivity;
import com.dravetro.parent.util.Code;
import com.dravetro.parent.util.Http;
import com.dravetro.parent.util.Tool;

import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FindPwdActivity1 extends BaseActivity {
			
	private EditText et_account;
	private EditText et_vercode;
	private ImageView iv_yanzhengma;
	private Button bt_next;
	private ImageButton btn_change;
	
	/**
	 * Text of the image code on screen, set by showCode and read by the bt_next check.
	 */
	private String code;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd1);
		initLayout();
	}
	
	private void initLayout(){
		initTitle("找回密码");
		et_account = (EditText) findViewById(R.id.et_account);
		et_vercode = (EditText) findViewById(R.id.et_vercode);
		iv_yanzhengma = (ImageView) findViewById(R.id.iv_yanzhengma);
		btn_change = (ImageButton) findViewById(R.id.btn_change);
		bt_next = (Button) findViewById(R.id.bt_next);
		
		bt_next.setOnClickListener(this);
		btn_change.setOnClickListener(this);
		
		// Runs during layout, so code is set before any click can compare against it.
		showCode();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_next:
			String account = Tool.getTvString(et_account);
			String verCode = Tool.getTvString(et_vercode);
			// Both-empty is tested first so it gets its combined message before the single-field
			// checks.
			if (Tool.isEmpty(account) && Tool.isEmpty(verCode)) {
				Tool.Toast(this, "请输入账号和验证码");
			} else if (Tool.isEmpty(account)) {
				Tool.Toast(this, "请输入账号");
			} else if (Tool.isEmpty(verCode)) {
				Tool.Toast(this, "请输入验证码");
			} else {
				// The match ignores case, so typing "ab3d" matches "AB3D"; a mismatch keeps the
				// same image.
				if (code.equalsIgnoreCase(verCode)) {
					getPhoneByAccount(account);
				} else {
					Tool.Toast(this, "验证码错误");
				}
			}
			break;
		case R.id.btn_change:
			showCode();
			break;
		}
	}
	
	private void showCode(){
		iv_yanzhengma.setImageBitmap(Code.getInstance().createBitmap());
		// Read right after createBitmap; onClick compares the typed text against this value.
		code = Code.getInstance().getCode();
	}
	
	private void getPhoneByAccount(final String account) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("account", account);
		ajaxParams.put("versionFlag", "1");
		Http.post(this, getString(R.string.APP_GET_TEL), ajaxParams, new AjaxCallBack<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				// The response must carry a data map holding telephone; account is final so this
				// callback can forward it.
				Map<String, String> data = (Map<String, String>) t.get("data");
				String phone = data.get("telephone");
				Intent intent = new Intent(FindPwdActivity1.this, FindPwdActivity2.class);
				intent.putExtra("phone", phone);
				intent.putExtra("account", account);
				startActivity(intent);
			}
		});
	}
	
}
