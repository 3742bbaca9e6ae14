/*
 * Shows one class-circle post that was passed in as a map in the "data" extra: author, times,
 * text, photos and replies. The current user can reply, delete their own replies, and delete the
 * post if it is theirs. item is the shared state. Replies are added to or removed from its
 * "replies" list, and setView then rebinds the whole screen from it. Leaving by the back key or
 * back button returns item and position with result 300 so the caller can update its copy.
 * Deleting the post returns result 200 instead.
 */
package com.dravetro.im;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calsario.parent.R;
import com.dravetro.parent.BaseActivity;
import com.dravetro.parent.CommonAdapter;
import com.dravetro.parent.ViewHolder;
import com.dravetro.parent.activity.Activity_ShowImgContent;
import com.dravetro.parent.util.DateUtil;
import com.dravetro.parent.util.DialogUtil;
import com.dravetro.parent.util.Http;
import com.dravetro.parent.util.ScreenUtils;
import com.dravetro.parent.util.Tool;
import com.dravetro.parent.util.UserSP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ClassCircleInfoActivity extends BaseActivity {

	/**
	 * The post map from the intent. The keys read are account, name, createTime, content, replies,
	 * face, photos and id.
	 */
	private HashMap<String, Object> item;
	/**
	 * Index of this post in the caller's list, defaulting to 0. It is only echoed back in back().
	 */
	private int position;
	private PopupWindow popupWindow;
	/**
	 * Built on first use and reused on later opens.
	 */
	private Dialog answerDialog;
	/**回复框的输入监听，对话框重复使用时先移除上一个*/
	private TextWatcher answerWatcher;
	private Dialog deleteClassCircleDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bjqinfo);
		item = (HashMap<String, Object>) getIntent().getSerializableExtra(
				"data");
		position = getIntent().getIntExtra("position", 0);
		initLayout();
	}

	private void initLayout() {
		initTitle("详情");
		setView();
	}

	/**
	 * Rebinds every view, adapter and listener from item. It runs once at start and again after
	 * each reply is added or deleted.
	 */
	private void setView() {
		// Concatenating with "" turns a missing value into the text "null". Only the post's
		// creator gets a working delete action. INVISIBLE keeps the button's space in the layout.
		String createAcount = item.get("account") + "";
		if (createAcount.equals(UserSP.getAccount(this))) {
			findViewById(R.id.tv_delete).setOnClickListener(this);
		} else {
			findViewById(R.id.tv_delete).setVisibility(View.INVISIBLE);
		}
		TextView tv_teacher_name = (TextView) findViewById(R.id.tv_teacher_name);
		TextView tv_time = (TextView) findViewById(R.id.tv_time);
		TextView tv_friendlyTime = (TextView) findViewById(R.id.tv_friendlyTime);
		TextView tv_content = (TextView) findViewById(R.id.tv_content);
		tv_teacher_name.setText(item.get("name") + "");
		tv_time.setText(item.get("createTime") + "");
		tv_friendlyTime.setText(DateUtil.friendlyTime(item.get("createTime")
				+ ""));
		String content = item.get("content") + "";
		if (Tool.isEmpty(content)) {
			tv_content.setVisibility(View.GONE);
		} else {
			tv_content.setVisibility(View.VISIBLE);
			tv_content.setText(item.get("content") + "");
		}

		ListView lv = (ListView) findViewById(R.id.lv);
		// item must hold a "replies" list. The reply list view is hidden while that list is empty.
		List<String> answers = (List<String>) item.get("replies");
		if (answers.isEmpty()) {
			lv.setVisibility(View.GONE);
		} else {
			lv.setVisibility(View.VISIBLE);
		}

		ImageView iv_teacher_icon = (ImageView) findViewById(R.id.iv_teacher_icon);
		FinalBitmap finalBitmap = FinalBitmap.create(this);
		finalBitmap.display(iv_teacher_icon, item.get("face") + "");
		findViewById(R.id.iv_answer).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						answerDialog();
					}
				});

		// The same list object as answers, read as maps. The adapter and the long-click listener
		// share it with deleteReply and createReply.
		final List<Map<String, Object>> replies = (List<Map<String, Object>>) item
				.get("replies");
		lv.setAdapter(new CommonAdapter<Map<String, Object>>(this, replies,
				R.layout.item_class_circle_reply) {

			@Override
			public void convert(ViewHolder helper, Map<String, Object> item,
					int position) {
				helper.setText(R.id.tv, item.get("accountName") + ":"
						+ item.get("content"));

			}

		});

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the delete popup only when the reply's accountId matches the stored
				// account id. Returning false leaves the long press unconsumed.
				String itemAccountId = Tool.getLongValue(replies.get(position)
						.get("accountId"));

				String accountId = UserSP.getAccountId(ClassCircleInfoActivity.this);
				if (itemAccountId.equals(accountId)) {
					showPopUp(view, replies, position);
				}
				return false;

			}
		});

		// Copies each photo into a HashMap inside an ArrayList, which gives a Serializable list
		// that putExtra can carry to the image viewer.
		List<Map<String, Object>> lists = (List<Map<String, Object>>) item
				.get("photos");
		final ArrayList<HashMap<String, Object>> photos = new ArrayList<HashMap<String, Object>>();
		for (Map<String, Object> map : lists) {
			HashMap<String, Object> photo = new HashMap<String, Object>();
			photo.putAll(map);
			photos.add(photo);
		}

		GridView gv = (GridView) findViewById(R.id.gv);
		gv.setAdapter(new CommonAdapter<HashMap<String, Object>>(this, photos,
				R.layout.item_imageview) {

			@Override
			public void convert(ViewHolder helper,
					HashMap<String, Object> item, int position) {
				helper.setImageUrl(R.id.iv, item.get("url") + "");

			}

		});

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ClassCircleInfoActivity.this,
						Activity_ShowImgContent.class);
				// Passes every photo plus the tapped index so the viewer opens at that image.
				intent.putExtra("viewList", photos);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sends the back key through back() so the caller always gets item and position.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvBack:
			back();
			break;
		case R.id.tv_delete:
			showDeleteClassCircle();
			break;
		}

	}

	private void back() {
		Intent intent = new Intent();
		intent.putExtra("data", item);
		intent.putExtra("position", position);
		setResult(300, intent);
		finish();
	}

	private void showPopUp(View v, final List<Map<String, Object>> replies,
			final int position) {
		// The popup is 60dp square, so a density of 2.0 gives 120px. It is centred horizontally
		// over the row and vertically on the row's top edge. For a row at x=0 with width 720, the
		// popup lands at x=0+360-60=300 and y=top-60.
		int height = (int) (60 * ScreenUtils.getScreenDensity(this));
		int width = (int) (60 * ScreenUtils.getScreenDensity(this));
		TextView tv = new TextView(this);
		tv.setBackgroundResource(R.drawable.menu_bg);
		tv.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		tv.setText("删除");
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The request is only sent here. The reply disappears later, once the server
				// confirms.
				deleteReply(replies, position);
				popupWindow.dismiss();
			}
		});

		popupWindow = new PopupWindow(tv, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, outside-touchable and a background drawable together let a tap outside close
		// the popup.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.color.transparent));
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0]
				+ v.getWidth() / 2 - width / 2, location[1] - height / 2);
	}

	private void showDeleteClassCircle() {
		// The confirmation dialog and its listeners are built once. Later calls only show it.
		if (deleteClassCircleDialog == null) {
			deleteClassCircleDialog = DialogUtil.createDialog(this,
					R.layout.dialog_notice);
			TextView tv_content = (TextView) deleteClassCircleDialog
					.findViewById(R.id.tv_content);
			TextView tv_cancel = (TextView) deleteClassCircleDialog
					.findViewById(R.id.tv_cancel);
			TextView tv_submit = (TextView) deleteClassCircleDialog
					.findViewById(R.id.tv_submit);
			tv_content.setText("确定删除这条班级圈消息吗?");
			tv_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					deleteClassCircleDialog.dismiss();

				}
			});
			tv_submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Sends the post's id from item.
					deleteClassCircle(Tool.getLongValue(item.get("id")) + "");
					deleteClassCircleDialog.dismiss();
				}
			});
		}
		deleteClassCircleDialog.show();

	}

	private void deleteClassCircle(String id) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(this));
		ajaxParams.put("carcleInfoId", id);
		Http.post(this, getString(R.string.APP_DELBYID), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						Tool.Toast(getApplicationContext(), "删除成功!");
						Intent intent = new Intent();
						// Result 200 tells the caller the post is gone, unlike the 300 from
						// back().
						setResult(200, intent);
						finish();
					}
				});

	}

	private void deleteReply(final List<Map<String, Object>> replies,
			final int position) {
		// This local item is the reply, not the post. Both ids come from the reply's own map.
		Map<String, Object> item = replies.get(position);
		String carcleInfoId = Tool.getLongValue(item.get("carcleInfoId"));
		String replyId = item.get("id") + "";

		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(this));
		ajaxParams.put("carcleInfoId", carcleInfoId);
		ajaxParams.put("replyId", replyId);
		Http.post(this, getString(R.string.APP_DELREPLYBYID), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						// The reply is removed locally only after the server succeeds, using the
						// position captured at the long press. setView then rebinds the list.
						replies.remove(position);
						setView();
					}
				});
	}

	private void answerDialog() {
		// The dialog window is built once, at the bottom and at full screen width. Its views are
		// looked up and its listeners set again on every open.
		if (answerDialog == null) {
			answerDialog = new Dialog(this, R.style.dialog);
			answerDialog.setContentView(R.layout.dialog_answer);
			Window dialogWindow = answerDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow
					.getAttributes();
			dialogWindow.setGravity(Gravity.BOTTOM);
			lp.width = ScreenUtils.getScreenWidth(this) * 1;
			lp.alpha = 1.0f;
			dialogWindow.setAttributes(lp);
		}
		final TextView tv_num = (TextView) answerDialog
				.findViewById(R.id.tv_num);
		final EditText editText = (EditText) answerDialog
				.findViewById(R.id.et_input);
		final Button bt_send = (Button) answerDialog.findViewById(R.id.bt_send);
		editText.removeTextChangedListener(answerWatcher);
		editText.addTextChangedListener(answerWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				int sum = str.length();
				// The send button looks active whenever the text is non-empty. The counter is 50
				// minus the length, so 12 characters show 38.
				if (sum > 0) {
					bt_send.setBackgroundResource(R.drawable.icon_send_01);
					bt_send.setTextColor(getResources()
							.getColor(R.color.white));
				} else {
					bt_send.setBackgroundResource(R.drawable.icon_send_011);
					bt_send.setTextColor(getResources().getColor(
							R.color.time_gray_font));
				}
				tv_num.setText("还可输入" + (50 - sum) + "字");
			}
		});

		bt_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String reply = Tool.getTvString(editText);
				// An empty reply is ignored without a message.
				if (Tool.isEmpty(reply)) {
					return;
				}
				createReply(reply, editText);
			}
		});

		// Hides the keyboard using the window token of this activity's tv_content view. It is
		// queued from the cancel listener with zero delay, so it runs after the cancel has been
		// handled.
		final Runnable runnable = new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						findViewById(R.id.tv_content).getWindowToken(), 0);
			}
		};
		answerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Handler handler = new Handler();
				handler.postDelayed(runnable, 0);
			}
		});
		// Opens the keyboard with the dialog and resizes the window to fit it.
		answerDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		answerDialog.show();
	}

	private void createReply(String reply, final EditText editText) {
		String carcleInfoId = Tool.getLongValue(item.get("id"));
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("carcleInfoId", carcleInfoId);
		ajaxParams.put("accountId", UserSP.getAccountId(this));
		ajaxParams.put("content", reply);
		Http.post(this, getString(R.string.APP_CREATE_REPLY), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Map<String, Object> t) {
						// Only the code "1006" counts as success. Any other code leaves the dialog
						// and text as they are.
						String code = (String) t.get("code");
						if ("1006".equals(code)) {
							Tool.Toast(getApplicationContext(), "回复成功");
							editText.setText("");
							List<Map<String, Object>> replies = (List<Map<String, Object>>) item
									.get("replies");
							Map<String, Object> map = (Map<String, Object>) t
									.get("data");
							// Appends the reply map returned by the server to item's replies, so
							// back() later returns the updated post.
							replies.add(map);
							setView();
							// cancel rather than dismiss, so the cancel listener runs and hides
							// the keyboard.
							answerDialog.cancel();
						}
					}
				});
	}

}
