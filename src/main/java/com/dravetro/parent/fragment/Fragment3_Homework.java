/*
 * Shows the child's homework messages (message type 2) as a paged list, where each row has the
 * teacher's avatar, the text, the replies and a grid of images. initData resets paging and calls
 * getData, which posts the account, student and class ids. It hands the response to the base
 * class's onFinishgetDate and then, if the app-wide homework unread count is above zero, marks
 * that type as read. Tapping a row's reply icon opens one shared bottom dialog. A successful send
 * through createReply appends the reply to that message in memory and refreshes the list.
 */
package com.dravetro.parent.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.dravetro.parent.XListViewFragment;
import com.dravetro.parent.activity.Activity_ShowImgContent;
import com.dravetro.parent.activity.MainActivity;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Uses pageNumber, pageSize, mData, lv and adapter from XListViewFragment; none of them is
 * declared in this class.
 */
public class Fragment3_Homework extends XListViewFragment<Message>{


	/**
	 * Built on the first reply tap and then kept for the life of the fragment, so every later tap
	 * reuses the same views and must rebind their listeners.
	 */
	private Dialog answerDialog;
	/**回复框的输入监听，对话框重复使用时先移除上一个*/
	private TextWatcher answerWatcher;


	@Override
	public int initData() {
		pageNumber = 1;// 切换回来重建界面时从第一页重新加载
		// The request is asynchronous: the layout id is returned at once and the rows only arrive
		// later in the callback.
		getData();
		return R.layout.xlistview;
	}


	@Override
	public void getData() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(getActivity()));
		ajaxParams.put("stuId",ChildSP.getId(getActivity()));
		ajaxParams.put("classId",ChildSP.getClassId(getActivity()));
		ajaxParams.put("msgType", "2");// 1:班级圈    2:作业        3:校园信息
		ajaxParams.put("pageSize", pageSize + "");
		ajaxParams.put("pageNumber", pageNumber + "");
		Http.post(
				getActivity(),
				getString(R.string.APP_GETRECEVIEMSG_BYACCOUNTID),
				ajaxParams, new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> data) {
						super.onSuccess(data);
						// A page that arrives after the screen was left is dropped.
						if (!isAdded()) {
							return;
						}
						// Only the inner "data" map of the response is passed on, typed as
						// Message, for the base class to merge into mData.
						onFinishgetDate((Map<String,Object>)data.get("data") ,Message.class);
						// 消除小圆点
						if(MyApplication.getInstance().getMsgNotReadCount_Homework()>0) {
							// The read request is skipped when the counter is already zero; the
							// value 2 matches the msgType sent in getData.
							setMsgRead(2);
						}
					}

				});
	}


	/**
	 * 发送请求——使该类型消息已读
	 */
	private void setMsgRead(int msgType) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(getActivity()));
		ajaxParams.put("studentId", ChildSP.getId(getActivity()));
		ajaxParams.put("msgType", msgType+"");
		Http.post(getActivity(),
				getString(R.string.APP_UPDATEMSGISREAD),
				ajaxParams, new AjaxCallBack<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> data) {
				super.onSuccess(data);
				// The counter is zeroed before the refresh so that MainActivity reads 0 when it
				// redraws its badge; in any other host activity only the counter changes.
				MyApplication.getInstance().setMsgNotReadCount_Homework(0);
				Activity activity = getActivity();
				if(activity instanceof MainActivity) {
					MainActivity mainActivity = (MainActivity)activity;
					mainActivity.refreshNotReadMsgCount();
				}
			}
		});
	}


	@Override
	public void setAdapter() {
		// Rows are recycled, so convert sets every view on both branches; without an else a reused
		// row would keep the previous message's visibility or avatar.
		adapter = new CommonAdapter<Message>(getActivity(), mData,
				R.layout.item_homework) {
			@Override
			public void convert(ViewHolder helper, final Message item,
					int position) {
				String image = item.getResCenterImage();
				if(!Tool.isEmpty(image)) {
					helper.setImageUrl(R.id.iv_teacher_icon, item.getResCenterImage());
				} else
					helper.setImageResource(R.id.iv_teacher_icon, R.drawable.default_user);
				helper.setText(R.id.tv_teacher_name, item.getCreatorName());
				helper.setText(R.id.tv_createTime, item.getCreateTime());
				helper.setText(R.id.tv_friendlyTime, DateUtil.friendlyTime(item.getCreateTime()));
				helper.setText(R.id.tv_receiveName, "发送给:\n["+item.getReceiveNames()+"]");
				String content = item.getContent();
				if(Tool.isEmpty(content)) {
					helper.getView(R.id.tv_content).setVisibility(View.GONE);
				} else {
					helper.getView(R.id.tv_content).setVisibility(View.VISIBLE);
					helper.setText(R.id.tv_content, content);
				}
				// 设置lv_回复
				List<MessageReply> replies = item.getReply();
				// An empty reply list hides the nested list so that no blank block is left under
				// the content.
				if(replies.isEmpty()) {
					helper.getView(R.id.lv).setVisibility(View.GONE);
				} else
					helper.getView(R.id.lv).setVisibility(View.VISIBLE);
				ListView lv = (ListView)helper.getView(R.id.lv);
				// The nested adapter wraps the message's own reply list, so a reply that
				// createReply appends to item.getReply() shows up once convert runs again.
				lv.setAdapter(new CommonAdapter<MessageReply>(getActivity(), replies, R.layout.item_class_circle_reply) {
					@Override
					public void convert(ViewHolder helper, MessageReply item, int position) {
						helper.setText(R.id.tv, item.getReplyName()+":"+item.getReplyContent());
					}
				});
				// 设置 回复
				helper.getView(R.id.iv_answer).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The dialog is bound to this row's message and not to the position, so
						// the reply goes to the right item even if the list scrolls.
						answerDialog(item);
					}
				});
				// 设置GV
				GridView gv = (GridView)helper.getView(R.id.gv);
				final List<ResOrPhoto> gvDatas = item.getResOrPhoto();
				gv.setAdapter(new CommonAdapter<ResOrPhoto>(getActivity(), gvDatas, R.layout.item_imageview) {
					@Override
					public void convert(ViewHolder helper, ResOrPhoto item, int position) {
						helper.setImageUrl(R.id.iv, item.getImgurl());
					}
				});
				// Built in the same order as the grid's adapter so that the clicked position
				// indexes the same image: with three images, tapping the third sends position 2
				// and a list of three maps, each holding one "url".
				final ArrayList<Map<String,String>> photos = new ArrayList<Map<String,String>>();
				for (ResOrPhoto resOrPhoto : gvDatas) {
					Map<String,String> map = new HashMap<String,String>();
					map.put("url", resOrPhoto.getImgurl());
					photos.add(map);
				}
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(getActivity(), Activity_ShowImgContent.class);
						intent.putExtra("viewList", photos);
						intent.putExtra("position", position);
						startActivity(intent);
					}
					
				});
			}
		};
		// This lv is the fragment's own list, not the per-row reply list of the same name inside
		// convert.
		lv.setAdapter(adapter);
	}
	/**
	 * 发送请求，增加回复
	 * @param item 
	 * @param reply
	 */
	private void createReply(final Message item, String reply,final EditText editText) {
		// ReplyPojo is built from the activity, the message id and the text, then sent as a single
		// JSON string under the key "replyPojo".
		final ReplyPojo replyPojo = new ReplyPojo(getActivity(), item.getId(), reply);
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("replyPojo",new Gson().toJson(replyPojo));
		Http.post(getActivity(),
				getString(R.string.APP_REPLYMSG),
				ajaxParams, new AjaxCallBack<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> data) {
					String code = (String) data.get("code");
					// Only this code counts as success; any other code, or a failed request,
					// leaves the text and the dialog as they are.
					if ("1006".equals(code)) {// 回复成功
						Tool.Toast(getActivity(), "回复成功");
						// Clearing the text fires the watcher, which resets the counter to 50 and
						// greys the send button again.
						editText.setText("");
						List<MessageReply> replies = item.getReply();
						MessageReply messageReply = new MessageReply();
						messageReply.setReplyContent(replyPojo.getReplyContent());
						messageReply.setReplyName(replyPojo.getReplyName());
						// The reply is added locally with the name and content from the request,
						// not reloaded from the server.
						replies.add(messageReply );
						adapter.notifyDataSetChanged();
						// cancel is used so that the cancel listener runs and hides the keyboard.
						answerDialog.cancel();
					}
			}
		});
	}

	/**
	 * 回复对话框
	 */
	private void answerDialog(final Message item) {
		// Window setup runs only once: the dialog is pinned to the bottom at full screen width and
		// fully opaque.
		if (answerDialog == null) {
			answerDialog = new Dialog(getActivity(), R.style.dialog);
			answerDialog.setContentView(R.layout.dialog_answer);
			Window dialogWindow = answerDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.BOTTOM);
			lp.width = ScreenUtils.getScreenWidth(getActivity()) * 1; // 宽度
			lp.alpha = 1f; // 透明度
			dialogWindow.setAttributes(lp);
		}
		
		final TextView tv_num = (TextView) answerDialog.findViewById(R.id.tv_num);

		final EditText editText = (EditText) answerDialog.findViewById(R.id.et_input);
		final Button bt_send = (Button) answerDialog.findViewById(R.id.bt_send);
		// 输入监听
        editText.removeTextChangedListener(answerWatcher);
        editText.addTextChangedListener(answerWatcher = new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                String str = s.toString();
                int sum = str.length();
                if(sum>0) {
                	bt_send.setBackgroundResource(R.drawable.icon_send_01);
                	bt_send.setTextColor(getResources().getColor(R.color.white));
                }
				else {
					bt_send.setBackgroundResource(R.drawable.icon_send_011);
					bt_send.setTextColor(getResources().getColor(R.color.time_gray_font));
				}
				// Shows 50 minus the typed length; typing 12 characters shows 38.
				tv_num.setText("还可输入"+(50-sum)+"字");
            }
        });
        // Setting the listener replaces the previous one, so the button always sends for the most
        // recently tapped message.
        bt_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String reply = Tool.getTvString(editText);
				// Text that Tool.isEmpty rejects sends nothing and keeps the dialog open.
				if(!Tool.isEmpty(reply)) {
					createReply(item,reply,editText);
				}
			}
		});
        final Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                // The fragment list's window token is used to hide the keyboard, which works
                // because the keyboard stays open after the dialog closes.
                imm.hideSoftInputFromWindow(lv.getWindowToken(),0);
            }
        };
		answerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				Handler handler = new Handler();
				// Posting with zero delay runs the hiding after the cancel callback has returned,
				// on the thread that called onCancel.
				handler.postDelayed(runnable, 0);
			}
		});
		// ADJUST_RESIZE keeps the dialog above the keyboard, and STATE_VISIBLE asks for the
		// keyboard as soon as the dialog is shown.
		answerDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
  		answerDialog.show();
	}
}
