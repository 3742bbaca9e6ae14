/*
 * Shows a paged list of score-push messages for the current child, lets the parent open the score
 * sheet in a web view, browse attached photos and post replies. getData posts the account, student
 * and class ids with paging values and hands the response's "data" map to onFinishgetDate from the
 * base list activity. After a successful load it calls setMsgRead if the app-wide unread
 * transcript counter is positive. setAdapter binds each message, including a nested reply list and
 * a photo grid. One reply dialog is built lazily and rewired for whichever row's reply icon was
 * tapped, and createReply appends a successful reply to that message locally.
 */
package com.dravetro.parent.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calsario.parent.R;
import com.google.gson.Gson;
import com.dravetro.parent.CommonAdapter;
import com.dravetro.parent.MyApplication;
import com.dravetro.parent.ViewHolder;
import com.dravetro.parent.bean.Message;
import com.dravetro.parent.bean.MessageReply;
import com.dravetro.parent.bean.ReplyPojo;
import com.dravetro.parent.bean.ResOrPhoto;
import com.dravetro.parent.util.ChildSP;
import com.dravetro.parent.util.DateUtil;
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
 * 成绩推送
 */
public class TranscriptListActivity extends XListViewActivity<Message> {
	/**
	 * Created on the first reply tap and reused after that; its watcher and send listener are
	 * rebound on each call, so it always replies to the message last passed to answerDialog.
	 */
	private Dialog answerDialog;
	/**回复框的输入监听，对话框重复使用时先移除上一个*/
	private TextWatcher answerWatcher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle("成绩推送");
	}

	@Override
	public void getData() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(this));
		ajaxParams.put("stuId", ChildSP.getId(this));
		ajaxParams.put("classId", ChildSP.getClassId(this));
		// The same msgType value 5 is passed to setMsgRead below, so marking as read covers the
		// kind of message loaded here.
		ajaxParams.put("msgType", "5");
		// pageSize and pageNumber come from the base XListViewActivity and are sent as strings;
		// the base class's paging decides which page is requested.
		ajaxParams.put("pageSize", pageSize + "");
		ajaxParams.put("pageNumber", pageNumber + "");
		Http.post(this, getString(R.string.APP_GETRECEVIEMSG_BYACCOUNTID), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						// The unchecked cast assumes "data" holds a map; the base class parses it
						// into Message objects.
						onFinishgetDate((Map<String, Object>) t.get("data"), Message.class);

						// 更新消息为已读
						if (MyApplication.getInstance().getMsgNotReadCount_Transcript() > 0) {
							setMsgRead(5);
						}
					}
				});
	}

	/**
	 * Marks messages of the given type as read on the server for this account and child; the local
	 * counter is reset to zero on any successful response, without checking the response code.
	 */
	private void setMsgRead(int msgType) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(this));
		ajaxParams.put("studentId", ChildSP.getId(this));
		ajaxParams.put("msgType", msgType + "");
		Http.post(this, getString(R.string.APP_UPDATEMSGISREAD), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						MyApplication.getInstance().setMsgNotReadCount_Transcript(0);
					}
				});
	}

	@Override
	public void setAdapter() {
		// Rows of item_homework are reused through ViewHolder, so every view whose state varies
		// (icon, content visibility, click listeners, nested adapters) is set on each bind;
		// otherwise a recycled row would keep the previous message's values.
		adapter = new CommonAdapter<Message>(TranscriptListActivity.this, mData, R.layout.item_homework) {

			@Override
			public void convert(ViewHolder helper, final Message item, int position) {
				String image = item.getResCenterImage();
				// Messages without an image url get the bundled default avatar.
				if (!Tool.isEmpty(image)) {
					helper.setImageUrl(R.id.iv_teacher_icon, item.getResCenterImage());
				} else {
					helper.setImageResource(R.id.iv_teacher_icon, R.drawable.default_user);
				}
				helper.setText(R.id.tv_teacher_name, item.getCreatorName());
				helper.setText(R.id.tv_createTime, item.getCreateTime());
				helper.setText(R.id.tv_friendlyTime, DateUtil.friendlyTime(item.getCreateTime()));
				helper.setText(R.id.tv_receiveName, "发送给:\n[" + item.getReceiveNames() + "]");
				String content = item.getContent();
				// Empty content hides the text view. Otherwise a tap opens WebviewActivity on the
				// transcriptUrl resource with the child id appended.
				if (Tool.isEmpty(content)) {
					helper.getView(R.id.tv_content).setVisibility(View.GONE);
				} else {
					helper.getView(R.id.tv_content).setVisibility(View.VISIBLE);
					helper.setText(R.id.tv_content, content);
					helper.getView(R.id.tv_content).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							String str = getString(R.string.transcriptUrl) + ChildSP.getId(TranscriptListActivity.this);
							Intent i = new Intent(TranscriptListActivity.this, WebviewActivity.class);
							i.putExtra("title", "成绩单");
							i.putExtra("url", str);
							startActivity(i);
						}
					});
				}
				// getReply must not return null, since isEmpty is called on it; this same list
				// backs the nested adapter and is the one createReply appends to.
				List<MessageReply> replies = item.getReply();
				if (replies.isEmpty()) {
					helper.getView(R.id.lv).setVisibility(View.GONE);
				} else {
					helper.getView(R.id.lv).setVisibility(View.VISIBLE);
				}
				// A new reply adapter is set on each bind so the nested list always shows the
				// current message's replies.
				ListView lv = (ListView) helper.getView(R.id.lv);
				lv.setAdapter(new CommonAdapter<MessageReply>(TranscriptListActivity.this, replies,
						R.layout.item_class_circle_reply) {

					@Override
					public void convert(ViewHolder helper, MessageReply item, int postion) {
						helper.setText(R.id.tv, item.getReplyName() + ":" + item.getReplyContent());
					}
				});
				// item is captured final, so the shared dialog's send button replies to this row's
				// message.
				helper.getView(R.id.iv_answer).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						answerDialog(item);
					}
				});
				GridView gv = (GridView) helper.getView(R.id.gv);
				final List<ResOrPhoto> gvDatas = item.getResOrPhoto();
				gv.setAdapter(new CommonAdapter<ResOrPhoto>(TranscriptListActivity.this, gvDatas, R.layout.item_imageview) {
					@Override
					public void convert(ViewHolder helper, ResOrPhoto item, int position) {
						helper.setImageUrl(R.id.iv, item.getImgurl());
					}
				});
				// Builds one {"url": imgurl} map per photo in grid order, so the tapped grid
				// position picks the same photo in Activity_ShowImgContent; tapping the second
				// thumbnail sends position 1.
				final ArrayList<Map<String, String>> photos = new ArrayList<Map<String, String>>();
				for (ResOrPhoto resOrPhoto : gvDatas) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("url", resOrPhoto.getImgurl());
					photos.add(map);
				}
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						Intent intent = new Intent(TranscriptListActivity.this, Activity_ShowImgContent.class);
						intent.putExtra("viewList", photos);
						intent.putExtra("position", position);
						startActivity(intent);
					}
				});
			}
		};
		// This lv is the activity's main list view from the base class, not the per-row reply list
		// declared inside convert.
		lv.setAdapter(adapter);
	}

	/**
	 * Sends the reply as a JSON-serialised ReplyPojo. Only code "1006" counts as success: the
	 * input is cleared, a MessageReply with the pojo's name and content is added to the message's
	 * own reply list, the list is redrawn and the dialog is cancelled, which also fires the
	 * keyboard-hiding cancel listener. Any other code leaves the dialog open with the text still
	 * in it.
	 */
	private void createReply(final Message item, final String reply, final EditText editText) {
		final ReplyPojo replyPojo = new ReplyPojo(this, item.getId(), reply);
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("replyPojo", new Gson().toJson(replyPojo));
		Http.post(this, getString(R.string.APP_REPLYMSG), ajaxParams, new AjaxCallBack<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> t) {
				String code = (String) t.get("code");
				if ("1006".equals(code)) {
					Tool.Toast(TranscriptListActivity.this, "回复成功");
					editText.setText("");
					List<MessageReply> replies = item.getReply();
					MessageReply messageReply = new MessageReply();
					messageReply.setReplyContent(replyPojo.getReplyContent());
					messageReply.setReplyName(replyPojo.getReplyName());
					replies.add(messageReply);
					adapter.notifyDataSetChanged();
					answerDialog.cancel();
				}
			}
		});
	}

	/**
	 * Window setup runs once, on creation: bottom-aligned, full screen width and fully opaque.
	 * Views and listeners are looked up and replaced on every call.
	 */
	private void answerDialog(final Message item) {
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
		// Removes the watcher from the previous call before adding a new one; without this each
		// reuse of the dialog would stack another watcher on the same EditText. On the first call
		// answerWatcher is still null.
		editText.removeTextChangedListener(answerWatcher);
		editText.addTextChangedListener(answerWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				int sum = str.length();
				// Any text switches the send button to its active style; empty input restores the
				// greyed style.
				if (sum > 0) {
					bt_send.setBackgroundResource(R.drawable.icon_send_01);
					bt_send.setTextColor(getResources().getColor(R.color.white));
				} else {
					bt_send.setBackgroundResource(R.drawable.icon_send_011);
					bt_send.setTextColor(getResources().getColor(R.color.time_gray_font));
				}
				// The remaining count is 50 minus the current length, e.g. 12 typed characters
				// show 38.
				tv_num.setText("还可输入" + (50 - sum) + "字");
			}
		});
		bt_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String reply = Tool.getTvString(editText);
				// Empty input sends nothing, and the dialog stays open.
				if (!Tool.isEmpty(reply)) {
					createReply(item, reply, editText);
				}
			}
		});

		// Hides the soft keyboard, which the dialog forces visible, using the main list's window
		// token once the dialog is cancelled.
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(lv.getWindowToken(), 0);
			}
		};
		answerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				Handler handler = new Handler();
				// A zero delay still defers hiding to a later turn of the main loop, after the
				// cancel has been handled.
				handler.postDelayed(runnable, 0);
			}
		});
		// Adjust-resize keeps the bottom-aligned dialog above the keyboard; always-visible opens
		// the keyboard when it shows.
		answerDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		answerDialog.show();
	}
}
