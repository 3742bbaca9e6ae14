// Stand-in for the chat service's UI library (no chat service is contacted): the chat screen. It shows whom it chats with (extra "userId")
// and, when given, the id of the message to forward (extra "forward_msg_id").
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ChatActivity extends Activity {

	/** The open chat screen, or null. */
	public static ChatActivity activityInstance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityInstance = this;
		String userId = getIntent().getStringExtra("userId");
		String forwardMsgId = getIntent().getStringExtra("forward_msg_id");
		String text = "与 " + userId + " 聊天";
		if (forwardMsgId != null) {
			text += "\n转发消息: " + forwardMsgId;
		}
		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setPadding(30, 30, 30, 30);
		setContentView(tv);
	}

	@Override
	protected void onDestroy() {
		if (activityInstance == this) {
			activityInstance = null;
		}
		super.onDestroy();
	}
}
