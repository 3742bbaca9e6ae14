/*
 * Lets the user write feedback, pick one of three categories from a radio group, and post it to
 * the feedback endpoint. initLayout wires the views, and the radio listener keeps feedBackType and
 * the input hint in step with the checked button. A click on bt_next goes through onClick to
 * RestData, which checks the text and posts it. On success the form resets by checking btn_0 and
 * clearing the input.
 */
package com.dravetro.parent.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calsario.parent.R;
import com.dravetro.parent.BaseActivity;
import com.dravetro.parent.util.Http;
import com.dravetro.parent.util.Tool;
import com.dravetro.parent.util.UserSP;
import com.dravetro.parent.util.Utils;

import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FeekbackActivity extends BaseActivity {
	
	private EditText et_content;
	private RadioButton btn_0;
	private Button bt_next;
	/**
	 * Category code sent with each submission, set to 1, 2 or 3 by the radio listener; it starts
	 * at 2, so a submission made before any radio change is sent as 2.
	 */
	private int feedBackType = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initLayout();
	}
	
	private void initLayout(){
		initTitle("意见反馈");
		et_content = (EditText) findViewById(R.id.et_content);
		btn_0 = (RadioButton) findViewById(R.id.btn_0);
		bt_next = (Button) findViewById(R.id.bt_next);
		
		bt_next.setText("确  定");
		// The activity itself is the click listener, so taps reach onClick below.
		bt_next.setOnClickListener(this);
		
		RadioGroup group = (RadioGroup)findViewById(R.id.radio);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                   @Override
                   public void onCheckedChanged(RadioGroup group, int checkedId) 
                   {
                             // The checked button is matched by its visible label text; for
                             // example, a button labelled "评价" sets feedBackType to 3 and swaps
                             // the hint. A label matching none of the three leaves the type and
                             // hint unchanged.
                             int radioButtonId = group.getCheckedRadioButtonId();
                             //根据ID获取RadioButton的实例
                             RadioButton rb = (RadioButton)findViewById(radioButtonId);
                             
                             if("意见".equals(rb.getText())){
                        	 feedBackType = 1;
                        	 et_content.setHint("请输入您的意见");
                             }
                             
                             if("建议".equals(rb.getText())){
                        	 feedBackType = 2;
                        	 et_content.setHint("请输入您的建议");
                             }
                             
                             if("评价".equals(rb.getText())){
                        	 feedBackType = 3;
                        	 et_content.setHint("请输入您的评价");
                             }
                             
                   }
        });
	}
	
	private void RestData() {
		String content = et_content.getText().toString();
		// Empty input only shows a toast and sends nothing.
		if(Tool.isEmpty(content)){
			Tool.Toast(this, "请输入意见反馈内容");
		}else{
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("accountId", UserSP.getAccountId(this) + "");
			ajaxParams.put("createTime", Utils.formatNowDate());
			ajaxParams.put("content", et_content.getText().toString());
			ajaxParams.put("feedBackType", feedBackType + "");
			// phoneType is the fixed value "2" on every request.
			ajaxParams.put("phoneType", "2");
			Http.post(this, getString(R.string.APP_FEEDBACK), ajaxParams, new AjaxCallBack<Map<String, Object>>() {
				@Override
				public void onSuccess(Map<String, Object> t) {
					super.onSuccess(t);
					Tool.Toast(FeekbackActivity.this, "提交成功");
					// Checking btn_0 fires the group listener, so the type and hint follow that
					// button's label again.
					btn_0.setChecked(true);
					et_content.setText("");
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		// BaseActivity's click handling runs first; this class then handles only bt_next.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_next:
			RestData();
			break;
		}
	}

}
