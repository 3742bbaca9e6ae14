/*
 * Tests the homework, school notice and transcript lists. Each test opens a screen after logging
 * in, then checks paging, picture viewing and replies against messages held in the test server's
 * JSON store. The open, add, replies, reply and picture helpers share the server and the list's
 * adapter. pageMoreThenRefresh checks load-more and pull-to-refresh on any paged list. One test
 * holds a server reply until the screens are destroyed, to show that late pages are dropped.
 */
package com.dravetro.parent.activity;

import static com.dravetro.parent.activity.MainActivityTest.find;
import static com.dravetro.parent.activity.MainActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.calsario.parent.R;
import com.dravetro.ServerTest;
import com.dravetro.parent.MyApplication;
import com.dravetro.parent.widget.XListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import net.tsz.afinal.FinalHttp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import schoolserver.SchoolServer;

/** Homework, school notices and transcripts, and the paging of their lists. */
public class HomeworkActivityTest extends ServerTest {
	static XListView list(Activity a) {
		return a.findViewById(R.id.lv);
	}

	static TextView footer(XListView lv) {
		// The adapter's last item is the load-more footer, and its first child is the text the
		// tests click and check.
		return (TextView) ((ViewGroup) lv.getAdapter().getView(lv.getCount() - 1, null, lv)).getChildAt(0);
	}

	/** Load more appends page 2 and hides the footer; a pull replaces the list with page 1 (new message on top). */
	void pageMoreThenRefresh(Activity a, int id, int type, String time, String text) {
		// Counts are whole adapter counts. Going from 12 to 14 means page 2 added two items, and
		// falling back to 12 after the pull shows the list was replaced, not appended.
		XListView lv = list(a);
		waitFor(() -> lv.getCount() == 12);
		assertEquals(View.VISIBLE, footer(lv).getVisibility());
		click(footer(lv));
		waitFor(() -> lv.getCount() == 14);
		assertEquals(View.GONE, footer(lv).getVisibility());
		// The message is added before the pull so it lands on the refreshed first page.
		add(id, type, time, text);
		pull(lv);
		waitFor(() -> lv.getCount() == 12 && screen(a).contains(text));
		assertEquals(View.VISIBLE, footer(lv).getVisibility());
	}

	static void pull(XListView lv) {
		// Touch actions 0, 2 and 1 are ACTION_DOWN, ACTION_MOVE and ACTION_UP. Together they make
		// a drag from y 10 to y 300 that the list reads as a pull.
		lv.scrollListBy(-5);
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { 0, 0 }, { 2, 300 }, { 1, 300 } }) lv.onTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
	}

	void add(int id, int type, String time, String content) {
		// The record is parsed leniently by Gson, with unquoted keys and single-quoted strings.
		// The time and content are inserted as they are, so they must not contain a single quote.
		server.db.getAsJsonArray("messages").add(JsonParser.parseString(String.format(
				"{id:%d,msgType:%d,creatorId:110,classIds:[301],studentIds:[201],createTime:'%s',content:'%s',replies:[]}", id, type, time, content)));
	}

	JsonArray replies(int id) {
		for (JsonElement e : server.db.getAsJsonArray("messages"))
			if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject().getAsJsonArray("replies");
		return null;
	}

	<T extends Activity> T open(String item, Class<T> cls) {
		// The account's module list is set on the server before logging in, so the login picks it
		// up.
		server.account(101).addProperty("modelCodeList", "1,3,8");
		MainActivity main = login("parent1");
		tap(main, item);
		return next(main, cls);
	}

	/** The first row's reply dialog: a blank reply is not sent, the counter counts down, the reply shows under the message. */
	void reply(Activity a, int id, String text) {
		// A blank reply of two spaces must leave the dialog open. The counter shows 50 minus the
		// text length, so "收到" shows 48.
		int before = replies(id).size();
		click(find(a.getWindow().getDecorView(), "回复"));
		Dialog d = ShadowDialog.getLatestDialog();
		EditText et = d.findViewById(R.id.et_input);
		et.setText("  ");
		click(d.findViewById(R.id.bt_send));
		assertTrue(d.isShowing());
		et.setText(text);
		assertEquals("还可输入" + (50 - text.length()) + "字", ((TextView) d.findViewById(R.id.tv_num)).getText().toString());
		click(d.findViewById(R.id.bt_send));
		waitFor(() -> !d.isShowing());
		assertEquals("回复成功", toast());
		assertEquals(before + 1, replies(id).size());
		assertTrue(screen(a).contains("张家长:" + text + "\n"));
	}

	/** Tapping a row's first picture opens the image viewer on it. */
	void picture(Activity a, String file) {
		XListView lv = list(a);
		// Scans the visible rows for the first one whose picture grid has items, and fails if
		// there is none.
		for (int i = 0; i < lv.getChildCount(); i++) {
			AdapterView<?> gv = lv.getChildAt(i).findViewById(R.id.gv);
			if (gv == null || gv.getCount() == 0) continue;
			gv.performItemClick(gv.getChildAt(0), 0, 0);
			Activity_ShowImgContent v = next(a, Activity_ShowImgContent.class);
			List<?> pics = (List<?>) v.getIntent().getSerializableExtra("viewList");
			assertTrue(((Map<?, ?>) pics.get(0)).get("url").toString().endsWith("/files/" + file));
			return;
		}
		fail("no picture");
	}

	/** Homework paged (load more, footer gone on the last page, pull refreshes), picture, reply. */
	@Test
	public void homeworkPagedWithPictureAndReply() {
		HomeworkActivity a = open("家庭作业", HomeworkActivity.class);
		pageMoreThenRefresh(a, 99, 2, "2024-03-20 16:00:00", "新作业");
		picture(a, "hw12.png");
		reply(a, 99, "收到");
	}

	/** School notices (type 3), one page, picture, reply. */
	@Test
	public void schoolNoticesWithPictureAndReply() {
		SchoolMsgActivity a = open("学校通知", SchoolMsgActivity.class);
		XListView lv = list(a);
		waitFor(() -> lv.getCount() == 5);
		assertTrue(screen(a).contains("一年级(1)班下周二春游，请准备午餐和水。"));
		assertEquals(View.GONE, footer(lv).getVisibility());
		picture(a, "notice22.png");
		reply(a, 23, "好的，谢谢");
	}

	/** Transcripts (type 5) from 成绩单, reply, the text opens the child's transcript page. */
	@Test
	public void transcriptsReplyAndOpenPage() {
		TranscriptListActivity a = open("成绩单", TranscriptListActivity.class);
		waitFor(() -> list(a).getCount() == 4);
		assertTrue(screen(a).startsWith("返回\n成绩推送\n"));
		reply(a, 32, "谢谢");
		click(find(a.getWindow().getDecorView(), "张小明的期中考试成绩单已发布，点击查看。"));
		WebviewActivity w = next(a, WebviewActivity.class);
		assertEquals("http://127.0.0.1:8686/page/transcript?studentId=201", w.getIntent().getStringExtra("url"));
		assertTrue(screen(w).contains("成绩单"));
	}

	/** XListViewActivity paging: load more appends page 2, footer hides on the last page, refresh replaces. */
	@Test
	public void transcriptListPaging() {
		// Ten extra type-5 messages make the transcript list long enough for a second page.
		for (int i = 0; i < 10; i++) add(900 + i, 5, "2024-02-1" + i + " 10:00:00", "成绩" + i);
		TranscriptListActivity a = open("成绩单", TranscriptListActivity.class);
		pageMoreThenRefresh(a, 999, 5, "2024-05-01 10:00:00", "新成绩");
	}

	/** Homework and notices left before their page arrives: the late page is dropped, nothing is marked read. */
	@Test
	public void pageArrivingAfterLeavingIsDropped() throws Exception {
		// The latch holds the page request until both screens are destroyed. marks counts
		// mark-as-read calls, and both unread counts start at 1 so any handling of the late page
		// would change them.
		CountDownLatch left = new CountDownLatch(1);
		int[] marks = new int[1];
		server.on("app/getreceviemsg_byaccountid", r -> {
			try {
				left.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			return SchoolServer.page(new JsonArray(), r);
		});
		server.on("app/updatemsgisread", r -> marks[0]++);
		MyApplication.getInstance().setMsgNotReadCount_Homework(1);
		MyApplication.getInstance().setMsgNotReadCount_SchoolMsg(1);
		Robolectric.buildActivity(HomeworkActivity.class).setup().pause().stop().destroy();
		Robolectric.buildActivity(SchoolMsgActivity.class).setup().pause().stop().destroy();
		// FinalHttp's static executor is read by reflection so the test can wait until every
		// request has finished. The main looper is then idled so any posted callbacks run before
		// the checks.
		Field f = FinalHttp.class.getDeclaredField("EXECUTOR");
		f.setAccessible(true);
		ThreadPoolExecutor http = (ThreadPoolExecutor) f.get(null);
		left.countDown();
		waitFor(() -> http.getActiveCount() == 0 && http.getQueue().isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, marks[0]);
		assertEquals(1, MyApplication.getInstance().getMsgNotReadCount_Homework());
	}

	/** Home-school tab: a load while one runs is refused; back from notices, homework reloads page 1 (not the stale page 2). */
	@Test
	public void homeSchoolTabReloadsFirstPage() {
		MainActivity main = login("parent1");
		click(main.findViewById(R.id.rb_school));
		waitFor(() -> list(main).getCount() == 12);
		// The pull comes while the load-more is still running, so it is refused with a toast and
		// the load-more still completes to 14.
		footer(list(main)).performClick();
		pull(list(main));
		assertEquals("正在加载请不要频繁操作", toast());
		waitFor(() -> list(main).getCount() == 14);
		click(find(main.findViewById(R.id.radio), "学校通知"));
		waitFor(() -> list(main).getCount() == 5);
		// Coming back from notices must reload homework page 1 (12), not keep the 14 items seen
		// before.
		click(find(main.findViewById(R.id.radio), "家庭作业"));
		waitFor(() -> list(main).getCount() == 12);
		assertTrue(screen(main).contains("数学：找一找家里的圆形物品，拍照上传。"));
	}
}
