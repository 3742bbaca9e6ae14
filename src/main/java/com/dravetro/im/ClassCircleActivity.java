/*
 * Shows a paged feed of class circle posts for one class, with each row built from a server map
 * holding the author, text, photo grid and reply list. getData asks for a page using the base
 * class's paging counters and hands the response to the base class's onFinishgetDate2, and
 * setAdapter renders mData. The viewer can delete their own posts, delete their own replies by
 * long press, add replies through a shared bottom dialog, and create posts on another screen.
 * After a reply is added or removed, the post's replies list is changed in place and the outer
 * adapter is refreshed. Post creation and post deletion reload the list through onRefresh.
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
import android.view.LayoutInflater;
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
import com.dravetro.parent.CommonAdapter;
import com.dravetro.parent.MyApplication;
import com.dravetro.parent.ViewHolder;
import com.dravetro.parent.activity.Activity_ShowImgContent;
import com.dravetro.parent.util.ChildSP;
import com.dravetro.parent.util.DateUtil;
import com.dravetro.parent.util.DialogUtil;
import com.dravetro.parent.util.Http;
import com.dravetro.parent.util.ScreenUtils;
import com.dravetro.parent.util.Tool;
import com.dravetro.parent.util.UserSP;
import com.dravetro.parent.widget.XListViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Rows are untyped maps; convert reads the keys face, account, accountId, name, telephone, id,
 * createTime, content, replies and photos from each one.
 */
public class ClassCircleActivity extends XListViewActivity<Map<String, Object>> {

	/**
	 * Class whose posts are loaded, also passed to the create screen so a new post goes to the
	 * same class.
	 */
	private String classId;
	/**
	 * Post id waiting for delete confirmation; the reused dialog's confirm listener reads this
	 * field at click time, so showDeleteClassCircle must set it before each show.
	 */
	private String id;
	/**
	 * Last delete popup shown, kept in a field so its own click listener can dismiss it.
	 */
	private PopupWindow popupWindow;

	/** 回复评论 */
	private Dialog answerDialog;
	/**回复框的输入监听，对话框重复使用时先移除上一个*/
	private TextWatcher answerWatcher;

	/** 删除班级圈 */
	private Dialog deleteClassCircleDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so that classId is already set if the base class starts
		// loading data during creation. The class picker passes the chosen class as "classId".
		classId = getIntent().hasExtra("classId") ? getIntent().getStringExtra("classId") : ChildSP.getClassId(this);
		super.onCreate(savedInstanceState);

		initTitle("班级圈", R.drawable.add);

	}

	/**
	 * XListViewActivity override ***********************************
	 * */
	@Override
	public void setAdapter() {
		// The nested adapters and listeners are rebuilt on every convert call, because a recycled
		// row view may now show a different post.
		adapter = new CommonAdapter<Map<String, Object>>(this, mData,
				R.layout.item_bjq) {
			public void convert(ViewHolder helper, final Map<String, Object> item,
					int position) {

				// Appending "" turns a missing value into the text "null" instead of a null
				// reference; the same pattern is used for every field below.
				String image = item.get("face") + "";
				if (!Tool.isEmpty(image)) {
					helper.setImageUrl(R.id.iv_icon, image);
				} else {
					helper.setImageResource(R.id.iv_icon, R.drawable.default_user);
				}
				helper.getView(R.id.iv_icon)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent;
								String account = item.get("account") + "";
								// The viewer's own avatar opens MyPhotoActivity and any other
								// avatar opens FriendPhotoActivity; both get the same extras.
								if (account.equals(UserSP.getAccount(ClassCircleActivity.this))) {
									intent = new Intent(ClassCircleActivity.this,
											MyPhotoActivity.class);
								} else {
									intent = new Intent(ClassCircleActivity.this,
											FriendPhotoActivity.class);
								}
								intent.putExtra("account", item.get("account") + "");
								intent.putExtra("accountId",
										Tool.getLongValue(item.get("accountId")));
								intent.putExtra("name", item.get("name") + "");
								intent.putExtra("phone", item.get("telephone") + "");
								intent.putExtra("face", item.get("face") + "");
								startActivity(intent);
							}
						});

				String createAcount = item.get("account") + "";

				// The delete control is offered only on the viewer's own posts; INVISIBLE rather
				// than GONE keeps the row layout the same for other posts.
				if (createAcount.equals(UserSP.getAccount(ClassCircleActivity.this))) {
					helper.getView(R.id.tv_delete).setVisibility(View.VISIBLE);
					helper.getView(R.id.tv_delete).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showDeleteClassCircle(item.get("id") + "");
								}
							});
				} else {
					helper.getView(R.id.tv_delete).setVisibility(View.INVISIBLE);
				}

				helper.setText(R.id.tv_teacher_name, item.get("name") + "");
				helper.setText(R.id.tv_time, item.get("createTime") + "");
				helper.setText(R.id.tv_friendlyTime,
						DateUtil.friendlyTime(item.get("createTime") + ""));

				String content = item.get("content") + "";
				// Both branches set visibility, because a recycled row may still carry the
				// previous post's state.
				if (Tool.isEmpty(content)) {
					helper.getView(R.id.tv_content).setVisibility(View.GONE);
				} else {
					helper.getView(R.id.tv_content).setVisibility(View.VISIBLE);
					helper.setText(R.id.tv_content, item.get("content") + "");
				}

				// Each row must carry a replies list, even an empty one, since isEmpty is called
				// on it directly.
				List<String> answers = (List<String>) item.get("replies");
				if (answers.isEmpty()) {
					helper.getView(R.id.lv).setVisibility(View.GONE);
				} else {
					helper.getView(R.id.lv).setVisibility(View.VISIBLE);
				}

				helper.setImageUrl(R.id.iv_teacher_icon, item.get("face") + "");

				// Opens the shared reply dialog bound to this post.
				helper.getView(R.id.iv_answer).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						answerDialog(item);
					}
				});
				
				// The same list object as answers above; createReply and deleteReply change it in
				// place, so refreshing the outer adapter redraws this nested list.
				final List<Map<String, Object>> replies = (List<Map<String, Object>>) item
						.get("replies");
				ListView lv = (ListView) helper.getView(R.id.lv);
				lv.setAdapter(new CommonAdapter<Map<String, Object>>(ClassCircleActivity.this,
						replies, R.layout.item_class_circle_reply) {
					@Override
					public void convert(ViewHolder helper, Map<String, Object> item, int position) {
						helper.setText(R.id.tv, item.get("accountName") + ":" + item.get("content"));
					}
				});
				// A long press offers deletion only on the viewer's own replies; returning false
				// leaves the event unconsumed.
				lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
							long id) {
						// Both account ids are compared as strings.
						String itemAccountId = Tool.getLongValue(replies.get(position).get("accountId"));
						String accountId = UserSP.getAccountId(ClassCircleActivity.this);
						if (itemAccountId.equals(accountId)) {
							showPopUp(view, replies, position);
						}

						return false;
					}
				});

				// Photos are copied into HashMaps inside an ArrayList so the list can go into the
				// viewer intent as a Serializable extra; the copy is shallow.
				final List<Map<String, Object>> lists = (List<Map<String, Object>>) item.get("photos");
				final ArrayList<HashMap<String, Object>> photos = new ArrayList<HashMap<String, Object>>();
				for (Map<String, Object> map : lists) {
					HashMap<String, Object> map2 = new HashMap<String, Object>();
					map2.putAll(map);
					photos.add(map2);
				}
				GridView gv = (GridView) helper.getView(R.id.gv);
				
				gv.setAdapter(new CommonAdapter<HashMap<String, Object>>(ClassCircleActivity.this,
						photos, R.layout.item_imageview) {
					@Override
					public void convert(ViewHolder helper, HashMap<String, Object> item, int position) {
						helper.setImageUrl(R.id.iv, item.get("url")+"");
					}
				});
				// Opens the full-screen viewer at the tapped index of the same copied photo list.
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						Intent intent = new Intent(ClassCircleActivity.this,
								Activity_ShowImgContent.class);
						intent.putExtra("viewList", photos);
						intent.putExtra("position", position);
						startActivity(intent);
					}

				});

			}

		};

		// The header shows the logged-in user's name and avatar above the feed.
		View headView = LayoutInflater.from(this).inflate(R.layout.head_bjq, null);
		TextView tv_name = (TextView) headView.findViewById(R.id.tv_name);
		ImageView iv_icon = (ImageView) headView.findViewById(R.id.iv_icon);
		// The header icon shares the id iv_icon with the row avatars, but rows set their own
		// listener, so only the header icon reaches the iv_icon case in onClick.
		iv_icon.setOnClickListener(this);
		tv_name.setText(UserSP.getUserName(this));
		String userImage = UserSP.getUserImage(this);
		if (!Tool.isEmpty(userImage)) {
			MyApplication.finalBitmap.display(iv_icon, userImage);
		}

		// The header is added before setAdapter, because older ListView versions reject
		// addHeaderView after an adapter is set.
		lv.addHeaderView(headView);

		lv.setAdapter(adapter);
	}

	/**
	 * Posts classId, pageNumber and pageSize, and passes the response map unchanged to the base
	 * class's onFinishgetDate2.
	 */
	@Override
	public void getData() {
		AjaxParams ajaxParams = new AjaxParams();
		// classId: string, //班级id
		// pageNumber: int, //当前页号
		// pageSize: int, //每页数量
		ajaxParams.put("classId", classId);
		ajaxParams.put("pageNumber", pageNumber + "");
		ajaxParams.put("pageSize", pageSize + "");
		Http.post(this, getString(R.string.APP_GET_CLASSCARCLEINFO_BYCLASSID),
				ajaxParams, new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						onFinishgetDate2(t);
					}
				});
	}

	/** XListViewActivity end override ***********************************
	 */

	@Override
	public void onClick(View v) {
		// The base class handles its own views first; the switch below reacts only to the header
		// avatar and the add button.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_icon:// 我的相册
			Intent intent;
			intent = new Intent(ClassCircleActivity.this, MyPhotoActivity.class);
			intent.putExtra("account", UserSP.getAccount(ClassCircleActivity.this));
			intent.putExtra("accountId", UserSP.getAccountId(ClassCircleActivity.this));
			intent.putExtra("name", UserSP.getUserName(ClassCircleActivity.this));
			intent.putExtra("phone", UserSP.getPhone(ClassCircleActivity.this));
			intent.putExtra("face", UserSP.getUserImage(ClassCircleActivity.this));
			startActivity(intent);
			break;
		case R.id.btnRight:// 添加bjq
			Intent intent2 = new Intent(this, ClassCircleCreateActivity.class);
			intent2.putExtra("classId", classId);
			// Request code 100 is matched in onActivityResult, where result code 200 from the
			// create screen means a post was added.
			startActivityForResult(intent2, 100);
			break;

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only that pair triggers onRefresh; any other result leaves the list as it is.
		if (requestCode == 100 && resultCode == 200) {// 添加bjq成功
			onRefresh();
		}
	}

	/**
	 * Shows a 60dp square delete bubble centred horizontally on the pressed reply and raised by
	 * half its height. For example, at density 2 the bubble is 120px, so it is placed at x = left
	 * + width/2 − 60 and y = top − 60.
	 */
	private void showPopUp(View v, final List<Map<String, Object>> replies, final int position) {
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
			public void onClick(View v) {
				deleteReply(replies, position);
				popupWindow.dismiss();
			}
		});
		// Focusable, outside-touchable and given a background so that a tap outside or Back
		// dismisses it.
		popupWindow = new PopupWindow(tv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
				location[0] + v.getWidth() / 2 - width / 2, location[1] - height / 2);
	}

	/**
	 * Deletes the reply on the server. On success it removes the reply from the post's own list at
	 * the position captured at long-press time, then refreshes the outer adapter.
	 */
	private void deleteReply(final List<Map<String, Object>> replies, final int position) {
		Map<String, Object> item = replies.get(position);
		// The reply map carries the id of the post it belongs to as carcleInfoId.
		String carcleInfoId = Tool.getLongValue(item.get("carcleInfoId"));
		String replyId = item.get("id")+""; 
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(this));
		ajaxParams.put("carcleInfoId", carcleInfoId);
		ajaxParams.put("replyId", replyId);

		Http.post(this, getString(R.string.APP_DELREPLYBYID), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						replies.remove(position);
						adapter.notifyDataSetChanged();
					}
				});
	}

	
	/**
	 * Builds the bottom, full-width reply dialog once and reuses it; each call binds a new text
	 * watcher and send listener to the given post.
	 */
	private void answerDialog(final Map<String, Object> item) {
		if (answerDialog == null) {
			answerDialog = new Dialog(this, R.style.dialog);
			answerDialog.setContentView(R.layout.dialog_answer);

			Window dialogWindow = answerDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.BOTTOM);
			lp.width = ScreenUtils.getScreenWidth(this) * 1;
			lp.alpha = 1.0f;

			dialogWindow.setAttributes(lp);
		}
		final TextView tv_num = (TextView) answerDialog.findViewById(R.id.tv_num);
		final EditText editText = (EditText) answerDialog.findViewById(R.id.et_input);
		final Button bt_send = (Button) answerDialog.findViewById(R.id.bt_send);
		// Removing the previous watcher first keeps watchers from earlier posts from piling up on
		// the reused EditText.
		editText.removeTextChangedListener(answerWatcher);
		editText.addTextChangedListener(answerWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				int sum = str.length();
				// The send button looks active only while text is present. The counter shows how
				// many of 50 characters remain, so 12 typed characters show 38.
				if (sum > 0) {
					bt_send.setBackgroundResource(R.drawable.icon_send_01);
					bt_send.setTextColor(getResources().getColor(R.color.white));
				} else {
					bt_send.setBackgroundResource(R.drawable.icon_send_011);
					bt_send.setTextColor(getResources().getColor(R.color.time_gray_font));
				}
				tv_num.setText("还可输入" + (50 - sum) + "字");
			}
		});

		// Replacing the listener on each call ties sending to the current post; input that
		// Tool.isEmpty rejects is not sent.
		bt_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String reply = Tool.getTvString(editText);
				if (!Tool.isEmpty(reply)) {
					createReply(item, reply, editText);
				}
			}
		});

		// Hides the keyboard after a cancel; posting to a handler defers this until the current
		// message, which closes the dialog, has finished.
		final Runnable runnable = new Runnable() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(lv.getWindowToken(), 0);
			}
		};

		answerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Handler handler = new Handler();
				handler.postDelayed(runnable, 0);
			}
		});

		// The window resizes for the keyboard, and the keyboard is asked to show when the dialog
		// opens.
		answerDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		answerDialog.show();
	}
	
	

	/**
	 * Sends the reply for this post. Only response code "1006" counts as success. On success the
	 * input is cleared, the returned reply map is appended to the post's replies list, and the
	 * list redraws.
	 */
	private void createReply(final Map<String, Object> item, String reply, final EditText editText) {
 
		String carcleInfoId = Tool.getLongValue(item.get("id"));
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("carcleInfoId", carcleInfoId);
		ajaxParams.put("accountId", UserSP.getAccountId(this));
		ajaxParams.put("content", reply);
		Http.post(this, getString(R.string.APP_CREATE_REPLY), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					 
					@Override
					public void onSuccess(Map<String, Object> t) {
						String code = (String) t.get("code");
						if ("1006".equals(code)) {// 1006：成功
							Tool.Toast(getApplicationContext(), "回复成功");
							editText.setText("");
							List<Map<String, Object>> replies = (List<Map<String, Object>>) item
									.get("replies");
							Map<String, Object> map = (Map<String, Object>) t.get("data");
							replies.add(map);
							adapter.notifyDataSetChanged();
							// The dialog is cancelled rather than dismissed so that its cancel
							// listener runs and hides the keyboard.
							answerDialog.cancel();
						}
					}
				});
	}

	
	

	/**
	 * The confirm listener is created only with the first dialog, so it reads the id field, not
	 * this parameter, when the user confirms.
	 */
	private void showDeleteClassCircle(final String classCircleId) {
		id = classCircleId;
		if (deleteClassCircleDialog == null) {
			deleteClassCircleDialog = DialogUtil.createDialog(this, R.layout.dialog_notice);
			TextView tv_content = (TextView) deleteClassCircleDialog
					.findViewById(R.id.tv_content);
			TextView tv_cancel = (TextView) deleteClassCircleDialog.findViewById(R.id.tv_cancel);
			TextView tv_submit = (TextView) deleteClassCircleDialog.findViewById(R.id.tv_submit);
			tv_content.setText("确定删除这条班级圈消息吗?");
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteClassCircleDialog.dismiss();

				}
			});

			tv_submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteClassCircle(id);
					deleteClassCircleDialog.dismiss();

				}
			});
		}
		deleteClassCircleDialog.show();
	}

	/**
	 * Sends the post id with the viewer's account id. Whatever reaches onSuccess is treated as
	 * success: a toast is shown and the list reloads through onRefresh instead of being edited in
	 * place.
	 */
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
						onRefresh();
					}
				});
	}

}
