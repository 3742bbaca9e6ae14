package com.dravetro.parent.activity;

import android.os.Bundle;

import com.calsario.parent.R;
import com.dravetro.parent.BaseActivity;
import com.dravetro.parent.fragment.Fragment3_Homework;

/**
 * 家庭作业：标题栏下显示Fragment3_Homework
 */
public class HomeworkActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);
		initTitle("家庭作业");
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, new Fragment3_Homework()).commit();
		}
	}
}
