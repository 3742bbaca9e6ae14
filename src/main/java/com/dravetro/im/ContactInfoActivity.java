/*
 * Shows one contact's name, phone and avatar from Intent extras, fills up to three photo slots
 * from the server, and offers chat or a photo album. initData stores the extras in fields before
 * getPhoto runs, because the photo request needs accountId. Tapping the profile area opens the
 * user's own album or a friend's album only when the caller marked itself as ContactFragment;
 * otherwise it closes this screen. Chat first requires an instant messaging login and refuses to
 * open a chat with the user's own account.
 */
package com.dravetro.im;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.calsario.parent.R;
import com.dravetro.parent.BaseActivity;
import com.dravetro.parent.MyApplication;
import com.dravetro.parent.activity.LoginActivity;
import com.dravetro.parent.util.DialogUtil;
import com.dravetro.parent.util.Http;
import com.dravetro.parent.util.Tool;
import com.dravetro.parent.util.UserSP;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ContactInfoActivity extends BaseActivity {

	private ImageView iv_teacher_icon;
	private ImageView iv_1, iv_2, iv_3;
	/**
	 * Filled from Intent extras in initData; any of them is null when the caller did not put that
	 * extra.
	 */
	private String account, accountId, name, phone, from, face;
	private Dialog hxLoginFailDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactinfo);

		initLayout();
		initData();
	}

	private void initData() {
		findViewById(R.id.ll).setOnClickListener(this);
		findViewById(R.id.bt_chat).setOnClickListener(this);
		iv_teacher_icon = (ImageView) findViewById(R.id.iv_teacher_icon);
		iv_1 = (ImageView) findViewById(R.id.iv_1);
		iv_2 = (ImageView) findViewById(R.id.iv_2);
		iv_3 = (ImageView) findViewById(R.id.iv_3);
		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		TextView tv_phone = (TextView) findViewById(R.id.tv_phone);
		account = getIntent().getStringExtra("account");
		accountId = getIntent().getStringExtra("accountId");
		name = getIntent().getStringExtra("name");
		phone = getIntent().getStringExtra("phone");
		from = getIntent().getStringExtra("from");
		tv_name.setText(name);
		tv_phone.setText(phone);
		face = getIntent().getStringExtra("face");
		// The avatar is loaded only for a non-empty URL; otherwise the layout's default image
		// stays.
		if (!Tool.isEmpty(face)) {
			MyApplication.finalBitmap.display(iv_teacher_icon, face);
		}
		// Must come after the extras are read, since the request sends accountId.
		getPhoto();
	}

	private void initLayout() {
		initTitle("详细资料");
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll:
			// Constant-first equals keeps a null "from" safe and sends it to the finish branch.
			if ("ContactFragment".equals(from)) {
				// 如果是从通讯录进入的，可以访问个人相册，否则只能进入个人资料界面
				Intent intent;
				// 是用户自己
				if (account.equals(UserSP.getAccount(this))) {
					// The owner of the account gets MyPhotoActivity; any other account gets
					// FriendPhotoActivity.
					intent = new Intent(this, MyPhotoActivity.class);
				} else {
					intent = new Intent(this, FriendPhotoActivity.class);
				}
				// All contact fields are forwarded so the album screen can show its header and
				// open this screen again.
				intent.putExtra("account", account);
				intent.putExtra("accountId", accountId);
				intent.putExtra("name", name);
				intent.putExtra("phone", phone);
				intent.putExtra("face", face);
				startActivity(intent);
			} else {
				// FriendPhotoActivity opens this screen without "from", so here the tap returns to
				// that album instead of stacking another one.
				finish();
			}
			break;
		case R.id.bt_chat:
			// Chat depends on the instant messaging session; without it the user is offered a
			// fresh login.
			if (!MyApplication.getInstance().isHXLogined()) {
				showHXLoginFailDialog();
				return;
			}
			if (UserSP.getAccount(this).equals(account)) {
				Tool.Toast(this, "不能和自己聊天");
			} else {
				Intent intent = new Intent(this, ChatActivity.class);
				// ChatActivity receives the contact's account as its userId.
				intent.putExtra("userId", account);
				startActivity(intent);
			}
			break;
		}
	}

	private void getPhoto() {
		AjaxParams params = new AjaxParams();
		params.put("accountId", accountId);
		Http.post(this, getString(R.string.APP_GET_PHOTO), params,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						// Items 0, 1 and 2 go to iv_1, iv_2 and iv_3; with five photos the last
						// two are ignored, and with one photo iv_2 and iv_3 keep what they showed.
						List<Map<String, Object>> list = (List<Map<String,Object>>) t.get("data");
						for (int i = 0; i < list.size(); i++) {
							Map<String, Object> data = list.get(i);
							String url = data.get("url") + "";
							switch (i) {
							case 0:
								MyApplication.finalBitmap.display(iv_1, url);
								break;
							case 1:
								MyApplication.finalBitmap.display(iv_2, url);
								break;
							case 2:
								MyApplication.finalBitmap.display(iv_3, url);
								break;
							}
						}
					}
				});
	}
	
	/**
	 * 显示未登录dialog
	 */
	private void showHXLoginFailDialog() {
		// The dialog is built and wired once, then reused on every later tap.
		if (hxLoginFailDialog == null) {
			hxLoginFailDialog = DialogUtil.createDialog(this,
					R.layout.dialog_notice);
			TextView tv_content = (TextView) hxLoginFailDialog
					.findViewById(R.id.tv_content);
			TextView tv_cancel = (TextView) hxLoginFailDialog
					.findViewById(R.id.tv_cancel);
			TextView tv_submit = (TextView) hxLoginFailDialog
					.findViewById(R.id.tv_submit);
			tv_content.setText("即时通讯登陆失败,是否重新登录?");
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hxLoginFailDialog.dismiss();
				}
			});
			tv_submit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Submitting opens the login screen and then dismisses the dialog.
					Tool.Jump(ContactInfoActivity.this, LoginActivity.class);
					hxLoginFailDialog.dismiss();
				}
			});
		}
		hxLoginFailDialog.show();
	}

}
