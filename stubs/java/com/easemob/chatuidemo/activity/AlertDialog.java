// Stand-in for the chat service's UI library (no chat service is contacted): a confirm screen. It shows the extra "msg"; "确定" finishes with
// RESULT_OK, "取消" (shown when the extra "cancel" is true) finishes with RESULT_CANCELED.
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(30, 30, 30, 30);

		TextView msg = new TextView(this);
		msg.setText(getIntent().getStringExtra("msg"));
		root.addView(msg);

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		if (getIntent().getBooleanExtra("cancel", false)) {
			Button cancel = new Button(this);
			cancel.setText("取消");
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});
			buttons.addView(cancel);
		}
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		buttons.addView(ok);
		root.addView(buttons);

		setContentView(root);
	}
}
