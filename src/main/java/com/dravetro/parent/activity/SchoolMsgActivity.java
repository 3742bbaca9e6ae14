package com.dravetro.parent.activity;

import android.os.Bundle;

import com.calsario.parent.R;
import com.dravetro.parent.BaseActivity;
import com.dravetro.parent.fragment.Fragment3_SchoolMsg;

/**
 * 学校通知：标题栏下显示Fragment3_SchoolMsg
 */
public class SchoolMsgActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);
		initTitle("学校通知");
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, new Fragment3_SchoolMsg()).commit();
		}
	}
}
