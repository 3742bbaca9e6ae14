// Stand-in for the MuPDF viewer: shows which document (the intent's data Uri) it was asked to open.
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MuPDFActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setText("打开文档: " + getIntent().getData());
		tv.setPadding(30, 30, 30, 30);
		setContentView(tv);
	}
}
