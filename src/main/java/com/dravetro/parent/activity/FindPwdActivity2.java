/*
 * Second recovery step: shows the phone passed from step one, sends an SMS code to it when
 * tv_vercode is tapped, and verifies the typed code before opening FindPwdActivity3 with the
 * account. isGetCode blocks bt_next until a send has succeeded. Each successful send starts a
 * 60-second MyCount that disables tv_vercode and shows the seconds left, re-enabling it at the
 * end; onDestroy cancels the latest timer.
 */
package com.dravetro.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calsario.parent.R;
import com.dravetro.parent.BaseActivity;
import com.dravetro.parent.util.Http;
import com.dravetro.parent.util.Tool;

import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FindPwdActivity2 extends BaseActivity {

	private TextView tvPhone;
	private EditText etVercode;
	private TextView tvVercode;
	private Button bt_next;
	
	private String account;

	/**
	 * Set only in the send success callback and never reset, so it stays true after the countdown
	 * ends.
	 */
	private boolean isGetCode = false;
	/**重新获取验证码的倒计时，离开界面时取消*/
	private MyCount mc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The account is not shown; it is only forwarded to the next step.
		account = getIntent().getStringExtra("account");
		setContentView(R.layout.activity_findpwd2);
		initLayout();
	}

	private void initLayout() {
		initTitle("找回密码");
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		tvPhone.setText(getIntent().getStringExtra("phone"));
		tvVercode = (TextView) findViewById(R.id.tv_vercode);
		tvVercode.setOnClickListener(this);
		etVercode = (EditText) findViewById(R.id.et_vercode);
		bt_next = (Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The phone comes from the displayed TextView, which holds the intent extra, and is used
		// by both actions.
		String phone = Tool.getTvString(tvPhone);
		switch (v.getId()) {
		case R.id.tv_vercode:
			RestVerCode(phone);
			break;
		case R.id.bt_next:
			if (isGetCode) {
				String smsCode = Tool.getTvString(etVercode);
				if (Tool.isEmpty(smsCode)) {
					Tool.Toast(this, "请输入验证码");
				} else {
					verifyCode(phone, smsCode);
				}
			} else {
				Tool.Toast(this, "请点击获取验证码");
			}
			break;
		}
	}

	private void RestVerCode(String phone) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("telPhone", phone);
		Http.post(this, getString(R.string.APP_SENDSMSCODE), ajaxParams, new AjaxCallBack<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				isGetCode = true;
				Tool.Toast(getApplicationContext(), "验证码发送成功!");
				// 60000 ms in total with a tick every 1000 ms; creating MyCount greys and disables
				// tv_vercode so it cannot be tapped again until onFinish.
				mc = new MyCount(60000, 1000);
				mc.start();
			}
		});
	}

	private void verifyCode(String telPhone, String smsCode) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("telPhone", telPhone);
		ajaxParams.put("smsCode", smsCode);
		Http.post(this, getString(R.string.APP_VALIDATESMSCODE), ajaxParams, new AjaxCallBack<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				Intent intent = new Intent(FindPwdActivity2.this,FindPwdActivity3.class);
				intent.putExtra("account", account);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mc is null when no send has succeeded.
		if (mc != null) {
			mc.cancel();
		}
	}

	// 重新获取验证码的倒计时
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			// These view changes happen when the timer is created, before start is called.
			tvVercode.setTextColor(getResources().getColor(R.color.gray_font));
			tvVercode.setEnabled(false);
		}

		@Override
		public void onFinish() {
			tvVercode.setText("重新获取");
			tvVercode.setTextColor(getResources().getColor(R.color.blue_font));
			tvVercode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction: 45500 ms left shows 45.
			tvVercode.setText("请等待60秒(" + millisUntilFinished / 1000 + ")...");
		}
	}

}
