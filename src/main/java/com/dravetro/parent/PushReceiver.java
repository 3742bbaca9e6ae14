package com.dravetro.parent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dravetro.parent.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 接收推送的自定义消息：type 2 作业，3 学校通知，5 成绩单，增加相应的未读数量并刷新首页的小圆点
 */
public class PushReceiver extends BroadcastReceiver {

	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			return;
		}
		String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
		if (extra == null) {
			return;
		}
		String type;
		try {
			type = new JSONObject(extra).getString("type");
		} catch (JSONException e) {
			Log.e(TAG, "消息格式错误：" + extra);
			return;
		}
		MyApplication app = MyApplication.getInstance();
		if ("2".equals(type)) {
			app.setMsgNotReadCount_Homework(app.getMsgNotReadCount_Homework() + 1);
		} else if ("3".equals(type)) {
			app.setMsgNotReadCount_SchoolMsg(app.getMsgNotReadCount_SchoolMsg() + 1);
		} else if ("5".equals(type)) {
			app.setMsgNotReadCount_Transcript(app.getMsgNotReadCount_Transcript() + 1);
		} else {
			return;
		}
		if (MainActivity.instance != null) {
			MainActivity.instance.refreshNotReadMsgCount();
		}
	}
}
