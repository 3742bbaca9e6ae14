/*
 * Logs a user in, lets them pick which linked child the session is for, and stores that child's
 * details. It then registers push tags, fetches the school's banner images and opens MainActivity.
 * Control runs as a chain of asynchronous posts: onClick validates input and calls Login, whose
 * success calls getChild, which either saves the sole child directly or shows a picker dialog.
 * Saving the child triggers getSchoolBanner, whose success calls loadMainUi. Later steps read
 * values back from UserSP and ChildSP, so each step must finish storing before the next one
 * starts. Tag registration with JPush is retried through a Handler on timeout.
 */
package com.dravetro.parent.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.calsario.parent.R;
import com.dravetro.parent.BaseActivity;
import com.dravetro.parent.MyApplication;
import com.dravetro.parent.util.ChildSP;
import com.dravetro.parent.util.DialogUtil;
import com.dravetro.parent.util.Http;
import com.dravetro.parent.util.MD5;
import com.dravetro.parent.util.PushUtil;
import com.dravetro.parent.util.ScreenUtils;
import com.dravetro.parent.util.Tool;
import com.dravetro.parent.util.UserSP;
import com.dravetro.parent.util.Utils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class LoginActivity extends BaseActivity {
	private EditText et_name; // 用户名
	private EditText et_pwd; // 密码
	private Button bt_login; // 登录按钮
	private TextView tv_find_pwd;
	private CheckBox cb;
	/**
	 * Push tags built from the chosen child's id, class, grade and school ids; insertion-ordered
	 * and de-duplicated, and only ever added to, so choosing again in the same activity adds to
	 * the earlier set.
	 */
	private Set<String> tags = new LinkedHashSet<String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initLayout();
		// Both login flags are reset whenever this screen is created, so the app treats the user
		// as logged out until the flow below completes.
		MyApplication.getInstance().setHXLogined(false);
		MyApplication.getInstance().setLogined(false);
	}

	private void initLayout() {
		String inputName = UserSP.getInputName(this);
		String inputPwd = UserSP.getInputPwd(this);
		et_name = (EditText) findViewById(R.id.et_name);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		bt_login = (Button) findViewById(R.id.bt_login);
		tv_find_pwd = (TextView) findViewById(R.id.tv_find_pwd);
		cb = (CheckBox) findViewById(R.id.tv_save_pwd);
		// The save-password box starts checked only when a remembered password exists; login later
		// stores the password back only if the box is still checked.
		cb.setChecked(!Tool.isEmpty(inputPwd));
		et_name.setText(inputName);
		et_pwd.setText(inputPwd);

		tv_find_pwd.setOnClickListener(this);
		bt_login.setOnClickListener(this);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_find_pwd:
			Tool.Jump(this, FindPwdActivity1.class);
			break;
		case R.id.bt_login:
			// Taps that Utils.isFastDoubleClick reports as a fast repeat are ignored, so one press
			// sends one request.
			if (!Utils.isFastDoubleClick()) {
				String name = Tool.getTvString(et_name);
				String pwd = Tool.getTvString(et_pwd);
				// Both-empty is checked first so the user gets one combined message rather than
				// only the name prompt.
				if (Tool.isEmpty(name) && Tool.isEmpty(pwd)) {
					Tool.Toast(this, "请输入用户名和密码");
					return;
				}
				if (Tool.isEmpty(name)) {
					Tool.Toast(this, "请输入用户名");
					return;
				}
				if (Tool.isEmpty(pwd)) {
					Tool.Toast(this, "请输入密码");
					return;
				}
				Login(name, pwd);
			}
			break;
		}
	}

	private void Login(final String account, final String password) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("account", account);
		// The password is sent as its MD5 hash; versionFlag is always "1".
		ajaxParams.put("password", MD5.md5(password));
		ajaxParams.put("versionFlag", "1");

		Http.post(this, getString(R.string.APP_LOGIN), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						// The response's data entry holds the user record; accountType is read as
						// a long and turned into a string for comparison, so a value of 8 becomes
						// "8".
						Map<String, Object> user = (Map<String, Object>) t
								.get("data");
						String accountType = Tool.getLongValue(user
								.get("accountType"))
								+ "";
						// Only accountType "8" continues; any other value stops here with a toast
						// asking for a parent account, and nothing is saved.
						if("8".equals(accountType)){
							// The remembered input password is blanked when the box is unchecked,
							// while setPwd below stores the password either way.
							UserSP.setInputPwd(getApplicationContext(), cb.isChecked() ? password : "");
							UserSP.setUserName(getApplicationContext(), user.get("name")+"");
							UserSP.setInputName(getApplicationContext(), account);
							UserSP.setPwd(getApplicationContext(), password);
							UserSP.setAccount(getApplicationContext(), user.get("account") + "");
							UserSP.setAccountId(getApplicationContext(),Tool.getLongValue(user.get("id")) + "");
							UserSP.setEmail(getApplicationContext(), Tool.getMapValue(user, "email"));
							UserSP.setNickName(getApplicationContext(), user.get("nickName") + "");
							UserSP.setPhone(getApplicationContext(), user.get("telephone") + "");
							UserSP.setUserImage(getApplicationContext(), user.get("resCenterImage") + "");
							// When modelCodeList is empty by Tool.isEmpty, the fixed list
							// "1,2,3,4,6" is stored instead.
							if(Tool.isEmpty(user.get("modelCodeList")+"")){
								UserSP.setAppManagement(LoginActivity.this, "1,2,3,4,6");
							}else{
								UserSP.setAppManagement(LoginActivity.this, user.get("modelCodeList")+"");
							}

							// The account id is read back from UserSP rather than from the
							// response, so it must be stored above before this call.
							getChild(UserSP.getAccountId(LoginActivity.this));
						}else{
							Tool.Toast(LoginActivity.this, "请用家长账号登录");
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}
	private void getChild(String accountId) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", accountId);
		Http.post(LoginActivity.this, getString(R.string.APP_GET_STUINFOBYACCOUNT), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						// data is the list of children bound to the account; its size picks the
						// path: 0 shows a toast and stops, 1 saves that child at once, 2 or more
						// opens the picker.
						final List<Map<String, Object>> list = (List<Map<String, Object>>) t.get("data");
						int size = list.size();
						switch (size) {
						case 0:
							Tool.Toast(getApplicationContext(), "没有绑定小孩信息,请联系管理员");
							break;
						case 1:
							saveChildAndLoadMain(list.get(0));
							break;

						default:
							showSelectChildDialog(list);
							break;
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}
	/**
	 * Text fields are stored with "" + value, so a missing key is stored as the string "null"; the
	 * banner request at the end reads the school id written here.
	 */
	private void saveChildAndLoadMain(Map<String, Object> map) {

		tags.add(Tool.getLongValue(map.get("id")));
		tags.add(Tool.getLongValue(map.get("classId")));
		tags.add(Tool.getLongValue(map.get("gradeId")));
		tags.add(Tool.getLongValue(map.get("schId")));

		// Tags are sent before ChildSP is written; the outcome arrives in mTagsCallback.
		JPushInterface.setTags(this, tags, mTagsCallback);
		ChildSP.setId(this, Tool.getLongValue(map.get("id")));
		ChildSP.setName(this, "" + map.get("name"));
		ChildSP.setClassName(this, "" + map.get("className"));
		ChildSP.setClassId(this, Tool.getLongValue(map.get("classId")));
		ChildSP.setGradeId(this, Tool.getLongValue(map.get("gradeId")));
		ChildSP.setSchId(this, Tool.getLongValue(map.get("schId")));
		ChildSP.setGradeName(this, "" + map.get("gradeName"));
		ChildSP.setOrgName(this, "" + map.get("orgName"));
		ChildSP.setImage(this, "" + map.get("image"));

		// 请求学校banner
		getSchoolBanner();
	}
	// 选择哪一个孩子
	private Dialog selectChildDialog;
	/**
	 * Index of the highlighted child in the picker, -1 while none is chosen; reset each time the
	 * dialog is built.
	 */
	private int choicePosition = -1;
	private void showSelectChildDialog(
			final List<Map<String, Object>> list) {
		choicePosition = -1;
		selectChildDialog = DialogUtil.createDialog(this,
				R.layout.dialog_select_child);
		final List<View> views = new ArrayList<View>();

		// One listener serves both the rows and the submit button. Submit saves
		// list[choicePosition], or complains while it is -1. Then, for every click, the loop shows
		// the check icon only on the clicked row and records its index. Submit is not in views, so
		// clicking it hides all icons but keeps choicePosition.
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.tv_submit) {
					if (choicePosition == -1) {
						Tool.Toast(getApplicationContext(), "请选择一个孩子");
					} else {
						selectChildDialog.dismiss();
						saveChildAndLoadMain(list.get(choicePosition));
					}
				}
				// Rows are matched by identity in views, whose order matches list, so index i is
				// also the child's position in list.
				for (int i = 0; i < views.size(); i++) {
					View view = views.get(i);
					ImageView iv = (ImageView) view.findViewById(R.id.iv);
					if (v == view) {
						iv.setVisibility(View.VISIBLE);
						choicePosition = i;
					} else {
						iv.setVisibility(View.INVISIBLE);
					}
				}
			}
		};
		LinearLayout ll_container = (LinearLayout) selectChildDialog
				.findViewById(R.id.ll_container);
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Map<String, Object> map = list.get(i);
			View child = LayoutInflater.from(this).inflate(
					R.layout.dialog_select_child_item, null);
			// 获取控件
			TextView tv_name = (TextView) child.findViewById(R.id.tv_name);
			TextView tv_className = (TextView) child
					.findViewById(R.id.tv_className);
			// 设置控件数据
			tv_name.setText("" + map.get("name"));
			tv_className.setText(""  + map.get("orgName")
					+  map.get("gradeName")
					+  map.get("className"));
			ll_container.addView(child);
			views.add(child);
			child.setOnClickListener(clickListener);

			// A divider goes between rows but not after the last; 1 by 60 is scaled by screen
			// density, so density 2.0 gives 2 by 120 pixels.
			if (i != size - 1) {
				View line = new View(this);
				int width = (int) (1 * ScreenUtils.getScreenDensity(this));
				int height = (int) (60 * ScreenUtils.getScreenDensity(this));
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						width, height);
				line.setLayoutParams(layoutParams);
				line.setBackgroundResource(R.color.gray_line);
				ll_container.addView(line);
			}
		}

		selectChildDialog.findViewById(R.id.tv_submit).setOnClickListener(
				clickListener);

		selectChildDialog.show();
	}

	/**
	 * 获取学校的每个Banner对应的Path
	 */
	private void getSchoolBanner() {
		AjaxParams params = new AjaxParams();
		params.put("schId", ChildSP.getSchId(getApplicationContext()));

		Http.post(this, getString(R.string.APP_FINDIMAGEBYSCHID), params,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						List<String> webImages = (List<String>) t.get("data");
						// The image paths are joined into one comma-separated string, so ["a","b"]
						// becomes "a,b" and an empty list stores "".
						String str = "";
						for (int i = 0; i < webImages.size(); i++) {
							if (i == 0) {
								str = webImages.get(i);
							} else {
								str = str + "," + webImages.get(i);
							}
						}
						UserSP.setBannerPath(getApplicationContext(), str);
						// The main screen is opened only from this success path.
						loadMainUi();
					}
				});
	}

	private void loadMainUi() {
		finish();
		// Whether the next start logs in automatically follows the save-password box.
		UserSP.setLoginModeAotu(this, cb.isChecked());
		Tool.Jump(this, MainActivity.class);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen and ends the process with System.exit(0), returning true so
		// default back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			System.exit(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private static final String TAG = "JPush";
	private static final int MSG_SET_TAGS = 1002;

	/**
	 * Re-sends a tag set after a delay; msg.obj carries the tag set and the alias is passed as
	 * null.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_SET_TAGS:
				Log.d(TAG, "Set tags in handler.");
				JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
				break;

			default:
				Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};

	/**
	 * Code 0 only logs. Code 6002 schedules another attempt in 60 seconds (1000 * 60 ms) with the
	 * same tags through mHandler when PushUtil reports a connection. Other codes are logged as
	 * errors. Since the handler passes this same callback, retries repeat for as long as 6002
	 * keeps coming back.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs ;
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
}
