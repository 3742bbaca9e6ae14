/*
 * Splash screen that fades in over one second and then routes the user. With auto-login saved, it
 * logs in again with the stored account and password and registers the child's id, class, grade
 * and school as JPush tags. The main screen opens only once both the fade has ended and login has
 * succeeded: each event sets its flag and calls loadMainUi, so whichever comes second passes the
 * check. Without auto-login, the end of the fade opens LoginActivity. A tag timeout is retried a
 * minute later through mHandler.
 */
package com.dravetro.parent.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.calsario.parent.R;
import com.dravetro.parent.util.ChildSP;
import com.dravetro.parent.util.Http;
import com.dravetro.parent.util.MD5;
import com.dravetro.parent.util.PushUtil;
import com.dravetro.parent.util.Tool;
import com.dravetro.parent.util.UserSP;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class WelcomeActivity extends Activity {
	/**
	 * Handler message id for the delayed tag retry.
	 */
	private static final int MSG_SET_TAGS = 1002;
	private static final String TAG = "JPush";
	/**
	 * Insertion-ordered set; equal ids collapse into a single tag.
	 */
	private Set<String> tags = new LinkedHashSet<String>();

	private boolean animationEnded = false;
	private boolean isLogin = false;
	private boolean isAotuLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.welcome, null);
		setContentView(view);
		isAotuLogin = UserSP.getLoginModeAotu(this);
		// Fades from half to full opacity over 1000 ms.
		AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
		aa.setDuration(1000);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				animationEnded = true;
				// With auto-login this only tries loadMainUi; if login hasn't finished yet, the
				// login callback opens the main screen later.
				if (isAotuLogin) {
					loadMainUi();
				} else {
					finish();
					Tool.Jump(WelcomeActivity.this, LoginActivity.class);
				}
			}
		});
		view.startAnimation(aa);

		if (isAotuLogin) {
			String account = UserSP.getInputName(this);
			String password = UserSP.getInputPwd(this);
			// Login and tag registration start at once and run while the animation plays.
			Login(account, password);
			tags.add(ChildSP.getId(this));
			tags.add(ChildSP.getClassId(this));
			tags.add(ChildSP.getGradeId(this));
			tags.add(ChildSP.getSchId(this));
			JPushInterface.setTags(this, tags, mTagsCallback);
		}
	}

	/**
	 * Code 0 is logged as success. Code 6002 reschedules the same tags in 60 s, but only when
	 * PushUtil reports a connection; any other code is only logged.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				if (PushUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;
			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}
		}
	};
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_TAGS:
				Log.d(TAG, "Set tags in handler.");
				// The retry uses setAliasAndTags with a null alias and the tag set carried in
				// msg.obj. It passes the same callback, so each further timeout schedules another
				// retry a minute later.
				JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
				break;
			default:
				Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@SuppressLint("InlinedApi")
	private void Login(final String account, final String password) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("account", account);
		// The password is hashed with MD5 before sending; on success the unhashed value passed in
		// is stored through UserSP.setPwd.
		ajaxParams.put("password", MD5.md5(password));
		ajaxParams.put("versionFlag", "1");
		Http.postFailure(this, getString(R.string.APP_LOGIN), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {

					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						String code = (String) t.get("code");

						// Any code other than "1006" clears the task and opens LoginActivity, the
						// same as the network-failure path below.
						if (!"1006".equals(code)) {
							Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} else {
							Map<String, Object> user = (Map<String, Object>) t.get("data");
							// Any other accountType gets a toast and goes to LoginActivity without
							// saving the profile or setting isLogin.
							if ("8".equals(Tool.getLongValue((user.get("accountType")))))// 判断是否是家长账号
							{
								UserSP.setUserName(getApplicationContext(), user.get("name") + "");
								UserSP.setPwd(getApplicationContext(), password);
								UserSP.setAccount(getApplicationContext(), user.get("account") + "");
								UserSP.setAccountId(getApplicationContext(), Tool.getLongValue(user.get("id")) + "");
								UserSP.setEmail(getApplicationContext(), Tool.getMapValue(user, "email"));
								UserSP.setNickName(getApplicationContext(), user.get("nickName") + "");
								UserSP.setPhone(getApplicationContext(), user.get("telephone") + "");
								UserSP.setUserImage(getApplicationContext(), user.get("resCenterImage") + "");

								// An empty modelCodeList falls back to the default list
								// "1,2,3,4,6".
								if (Tool.isEmpty(user.get("modelCodeList") + ""))
									UserSP.setAppManagement(WelcomeActivity.this, "1,2,3,4,6");
								else
									UserSP.setAppManagement(WelcomeActivity.this, user.get("modelCodeList") + "");
								isLogin = true;
								loadMainUi();
							} else {
								Tool.Toast(WelcomeActivity.this, "请用家长账号登录");
								finish();
								Tool.Jump(WelcomeActivity.this, LoginActivity.class);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});
	}

	/**
	 * Called from both the animation end and a successful login; only the later of the two finds
	 * both flags true and opens MainActivity.
	 */
	private void loadMainUi() {
		if (isLogin && animationEnded) {
			Tool.Jump(this, MainActivity.class);
			finish();
		}
	}
}
