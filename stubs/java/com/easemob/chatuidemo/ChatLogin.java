// Stand-in for the chat service's UI library (no chat service is contacted): signing in to the chat service.
// Any non-empty account is signed in; onSuccess then runs on the main thread.
package com.easemob.chatuidemo;

import android.os.Handler;
import android.os.Looper;

public class ChatLogin {

	public static void login(String account, String password, final Runnable onSuccess) {
		if (account == null || account.length() == 0 || onSuccess == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(onSuccess);
	}
}
