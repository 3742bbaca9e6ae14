/*
 * Robolectric tests for the class timetable (ClassScheduleActivity), its term list, and the score
 * sheet (ScoreActivity). The timetable helper logs in with modules 1, 3 and 7 and opens 课程表 from
 * the home menu, either through the plain login or by choosing a child in the login dialog. row
 * reads the eight cells of a timetable or header row. swipe feeds a horizontal touch sequence, so
 * the tests can check that the header and every row scroll together.
 */
package com.dravetro.parent.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.calsario.parent.R;
import com.dravetro.ServerTest;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The class timetable and the score sheet. */
public class ScheduleTest extends ServerTest {
	/**
	 * A negative child uses the plain login; otherwise the login screen is driven by hand and the
	 * child is picked in the dialog that appears. parent1 maps to account 101 and any other name
	 * to 102.
	 */
	ClassScheduleActivity timetable(String account, int child) {
		server.account(account.equals("parent1") ? 101 : 102).addProperty("modelCodeList", "1,3,7");
		MainActivity main = null;
		if (child < 0) main = login(account);
		else {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			type(login, R.id.et_name, account);
			type(login, R.id.et_pwd, "123456");
			click(login.findViewById(R.id.bt_login));
			waitFor(() -> ShadowDialog.getLatestDialog() != null);
			Dialog d = ShadowDialog.getLatestDialog();
			// Children sit at even positions in ll_container, so child 1 is clicked at index 2.
			click(((ViewGroup) d.findViewById(R.id.ll_container)).getChildAt(2 * child));
			click(d.findViewById(R.id.tv_submit));
			main = next(login, MainActivity.class);
		}
		GridView gv = main.findViewById(R.id.gv_menu);
		for (int i = 0; i < gv.getAdapter().getCount(); i++)
			if ("课程表".equals(gv.getAdapter().getItem(i))) gv.performItemClick(null, i, 0);
		return next(main, ClassScheduleActivity.class);
	}

	/**
	 * Joins the eight cells with a trailing '|', so an empty cell shows as "||".
	 */
	static String row(View v) {
		StringBuilder sb = new StringBuilder();
		int[] ids = { R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7 };
		for (int id : ids) sb.append(((TextView) v.findViewById(id)).getText()).append('|');
		return sb.toString();
	}

	static int scrollX(View v) {
		return ((HorizontalScrollView) v.findViewById(R.id.horizontalScrollView1)).getScrollX();
	}

	/**
	 * The first x is a DOWN, the last an UP and the rest MOVEs, spaced 10 ms apart at y 100. For
	 * example 300, 250, 200, 150, 150 drags 150 px to the left.
	 */
	static void swipe(View v, float... xs) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xs.length; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i == 0 ? MotionEvent.ACTION_DOWN
					: i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, xs[i], 100, 0));
	}

	@Test
	public void timetableRowsByPeriodAndSwipeScrollsHeaderAndRows() {
		ClassScheduleActivity t = timetable("parent1", -1);
		ListView lv = t.findViewById(R.id.lv);
		waitFor(() -> lv.getChildCount() == 6);
		assertEquals("一年级(1)班课表", ((TextView) t.findViewById(R.id.tv_title)).getText());
		assertEquals("节次|星期一|星期二|星期三|星期四|星期五|星期六|星期日|", row(t.findViewById(R.id.head)));
		assertEquals("第一节|语文|数学|语文|数学|语文|||", row(lv.getChildAt(0)));
		assertEquals("第六节|体育|班会|体育|书法|阅读|||", row(lv.getChildAt(5)));
		swipe(lv, 300, 250, 200, 150, 150);
		int x = scrollX(t.findViewById(R.id.head));
		assertTrue(x > 0);
		// The rows are checked only after a draw pass of the list, and each must then match the
		// header's scroll x.
		lv.draw(new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888)));
		for (int i = 0; i < 6; i++) assertEquals(x, scrollX(lv.getChildAt(i)));
	}

	@Test
	public void periodsWithoutATableShowEmptyCells() {
		// The server answers with one period and no table, so that row has only its label.
		server.on("app/get_schedule_class", r -> JsonParser.parseString("{rowName:[{name:'第一节'}]}"));
		ClassScheduleActivity t = timetable("parent1", -1);
		ListView lv = t.findViewById(R.id.lv);
		waitFor(() -> lv.getChildCount() == 1);
		assertEquals("第一节||||||||", row(lv.getChildAt(0)));
	}

	@Test
	public void noTimetableShowsNotFoundAndMyTimetablesListLeadsBack() {
		// The second child of parent2 has no timetable, so both the list and the header stay
		// hidden.
		ClassScheduleActivity t = timetable("parent2", 1);
		waitFor(() -> screen(t).contains("暂无数据"));
		assertFalse(t.findViewById(R.id.lv).isShown());
		assertFalse(t.findViewById(R.id.head).isShown());
		click(t.findViewById(R.id.tv_right));
		ClassScheduleListActivity list = next(t, ClassScheduleListActivity.class);
		ListView lv = list.findViewById(R.id.lv);
		assertEquals(6, lv.getAdapter().getCount());
		// The term list holds six entries, with 2015年下学期课表 last.
		assertEquals("2015年下学期课表", lv.getAdapter().getItem(5));
		lv.performItemClick(null, 0, 0);
		next(list, ClassScheduleActivity.class);
		// Choosing a term opens its timetable and finishes the list.
		assertTrue(list.isFinishing());
	}

	@Test
	public void scoreGroupsExpandIntoGrids() {
		MainActivity main = login("parent1");
		click(main.findViewById(R.id.rb_me));
		click(main.findViewById(R.id.tv_score));
		ScoreActivity s = next(main, ScoreActivity.class);
		ExpandableListView lv = s.findViewById(R.id.edlv);
		assertEquals(6, lv.getExpandableListAdapter().getGroupCount());
		assertTrue(screen(s).contains("成绩单\n2015年下学期期末考试成绩\n"));
		// populateItems lays out the list so its group rows exist as children.
		shadowOf(lv).populateItems();
		assertEquals(6, lv.getChildCount());
		// Expanding group 0 puts its child view at position 1.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		shadowOf(lv).populateItems();
		View child = lv.getChildAt(1);
		GridView gv = child.findViewById(R.id.gv);
		// Worked example: the grid holds 12 cells, with 语文-80 at index 9 and an empty cell at
		// index 11, and the child shows a total of 750.
		assertEquals(12, gv.getAdapter().getCount());
		assertEquals("语文-80", gv.getAdapter().getItem(9));
		assertEquals("", gv.getAdapter().getItem(11));
		assertEquals("总分750分", ((TextView) child.findViewById(R.id.tv_score_total)).getText());
	}
}
