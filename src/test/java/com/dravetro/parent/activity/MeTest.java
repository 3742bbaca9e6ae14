/*
 * Robolectric tests for the screens opened from the 我的 tab: app management of home modules,
 * feedback, the paged FAQ help list, the about-us text, and resolving WXEntryActivity. The module
 * tests check both copies of the setting: the modelCodeList string on server account 101, read
 * through saved, and the local one in UserSP. The helpers work together: me switches tabs and
 * opens an entry, items reads adapter labels, and tap clicks an item by its label. Stopping the
 * server partway through a test is used to make a save fail.
 */
package com.dravetro.parent.activity;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calsario.parent.R;
import com.calsario.parent.wxapi.WXEntryActivity;
import com.dravetro.ServerTest;
import com.dravetro.parent.util.UserSP;
import com.dravetro.parent.widget.XListView;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The screens reached from the me tab; the module rules. */
public class MeTest extends ServerTest {
	/**
	 * Clicks the 我的 tab and then the entry with this id, and hands the activity started from main
	 * to next with cls as the expected type.
	 */
	static <T extends android.app.Activity> T me(MainActivity main, int id, Class<T> cls) {
		click(main.findViewById(R.id.rb_me));
		click(main.findViewById(id));
		return next(main, cls);
	}

	/**
	 * Items are either plain strings or maps; for a map the label is its itemText value joined
	 * with "", so a missing key shows as the text "null".
	 */
	static List<String> items(AdapterView<?> gv) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < gv.getAdapter().getCount(); i++) {
			Object o = gv.getAdapter().getItem(i);
			l.add(o instanceof String ? (String) o : ((java.util.Map<?, ?>) o).get("itemText") + "");
		}
		return l;
	}

	static void tap(AdapterView<?> gv, String name) {
		int i = items(gv).indexOf(name);
		// The item view is built fresh from the adapter, so the click works even when the grid has
		// laid out no children.
		gv.performItemClick(gv.getAdapter().getView(i, null, gv), i, i);
	}

	String saved() {
		return server.account(101).get("modelCodeList").getAsString();
	}

	// Remove and add modules, saved on the server; the home menu follows; a fresh login gets them.
	@Test
	public void appManagementSavesModulesAndHomeMenuFollows() {
		// No modelCodeList is set here, so the default modules apply.
		MainActivity main = login("parent1");
		AppManagementActivity am = me(main, R.id.tv_app_management, AppManagementActivity.class);
		GridView visible = am.findViewById(R.id.visible_menu), hidden = am.findViewById(R.id.hidden_menu);
		tap(visible, "课件资源");
		// Waiting for the success toast keeps the second save from starting before the first has
		// finished.
		waitFor(() -> "更改成功".equals(toast()));
		tap(hidden, "课程表");
		waitFor(() -> !items(hidden).contains("课程表"));
		assertEquals("[家庭作业, 学校通知, 教育商城, 个人空间, 课程表]", items(visible).toString());
		assertTrue(items(hidden).contains("课件资源"));
		// Worked example: the saved codes follow the visible order, 家庭作业 1, 学校通知 3, 教育商城 4, 个人空间
		// 6, 课程表 7, giving "1,3,4,6,7".
		assertEquals("1,3,4,6,7", saved());
		am.finish();
		// The restart reloads the home menu from the new setting, with 微官网 still appended last.
		InstrumentationRegistry.getInstrumentation().callActivityOnRestart(main);
		assertEquals("[家庭作业, 学校通知, 教育商城, 个人空间, 课程表, 微官网]", items(main.findViewById(R.id.gv_menu)).toString());
		// Clearing the local copy and logging in again shows that login refills it from the
		// server.
		UserSP.setAppManagement(main, "");
		login("parent1");
		assertEquals("1,3,4,6,7", UserSP.getAppManagement(main));
	}

	// Module rules: 成绩单 can't be added, the last visible one stays (tapped twice), an added one goes last, a failed save changes nothing.
	@Test
	public void moduleRulesLastVisibleStaysScoreSheetNotAdded() {
		// Only 学校通知 is visible at the start.
		server.account(101).addProperty("modelCodeList", "3");
		MainActivity main = login("parent1");
		AppManagementActivity am = me(main, R.id.tv_app_management, AppManagementActivity.class);
		GridView visible = am.findViewById(R.id.visible_menu), hidden = am.findViewById(R.id.hidden_menu);
		// 成绩单 is refused with the in-development toast and stays hidden.
		tap(hidden, "成绩单");
		assertEquals("此功能正在开发中，敬请期待...", toast());
		// Removing the only visible module is refused, and the second tap checks that a repeated
		// refusal still leaves it in place.
		tap(visible, "学校通知");
		assertEquals("请至少保留一个常用模块！", toast());
		tap(visible, "学校通知");
		assertEquals("[学校通知]", items(visible).toString());
		assertFalse(items(hidden).contains("学校通知") || items(visible).contains("成绩单"));
		// The refused taps never reach the server.
		assertEquals("3", saved());
		tap(hidden, "家庭作业");
		waitFor(() -> !items(hidden).contains("家庭作业"));
		// An added code goes at the end rather than in sorted order: "3" plus 1 gives "3,1", both
		// on the server and locally.
		assertEquals("3,1", saved());
		assertEquals("3,1", UserSP.getAppManagement(am));
		// With the server stopped, the next save fails, and the lists must stay as they were.
		server.stop();
		server = null;
		tap(hidden, "课程表");
		waitFor(() -> "访问异常,请检查网络或稍后再试...".equals(toast()));
		assertEquals("[家庭作业, 学校通知]", items(visible).toString());
	}

	// The type radio sets the hint; empty content refused; sent and stored with its type.
	@Test
	public void feedbackTypeHintEmptyRefusedAndSent() {
		MainActivity main = login("parent1");
		FeekbackActivity fb = me(main, R.id.tv_feedback, FeekbackActivity.class);
		EditText et = fb.findViewById(R.id.et_content);
		RadioGroup rg = fb.findViewById(R.id.radio);
		// Empty content is refused with a toast before any request is sent.
		click(fb.findViewById(R.id.bt_next));
		assertEquals("请输入意见反馈内容", toast());
		// Radio child 0 sets the 意见 hint and child 2 the 评价 hint.
		click(rg.getChildAt(0));
		assertEquals("请输入您的意见", et.getHint().toString());
		click(rg.getChildAt(2));
		assertEquals("请输入您的评价", et.getHint().toString());
		et.setText("很好用");
		click(fb.findViewById(R.id.bt_next));
		waitFor(() -> "提交成功".equals(toast()));
		JsonObject f = server.db.getAsJsonArray("feedbacks").get(0).getAsJsonObject();
		// Worked example: account 101, the typed content and feedBackType 3, stored for radio
		// child 2.
		assertEquals("101 很好用 3", f.get("accountId").getAsString() + " " + f.get("content").getAsString() + " " + f.get("feedBackType").getAsString());
		assertEquals(1, server.db.getAsJsonArray("feedbacks").size());
		// After a successful send the content is cleared and the hint shows 建议, which neither
		// tapped option had set.
		assertEquals("", et.getText().toString());
		assertEquals("请输入您的建议", et.getHint().toString());
	}

	// FAQ list, ten a page; refresh does not double it; load more adds the last two, then ends;
	// a refresh after the end pages again from page 1.
	@Test
	public void helpListsFaqsRefreshAndLoadMore() {
		MainActivity main = login("parent1");
		HelpActivity help = me(main, R.id.tv_help, HelpActivity.class);
		XListView lv = help.findViewById(R.id.lv);
		// The adapter count runs two above the FAQ rows, so 12 means the first page of ten and 14
		// means all twelve.
		waitFor(() -> lv.getAdapter().getCount() == 12);
		assertTrue(screen(help).contains("忘记密码怎么办？\n在登录页点击“忘记密码”，按提示用手机验证码重置。\n如何切换孩子？"));
		// A refresh reloads page 1 instead of appending to it, so the count stays 12.
		help.onRefresh();
		waitFor(() -> lv.getAdapter().getCount() == 12 && screen(help).contains("如何切换孩子？"));
		// Position 11 is the last adapter row, and its first child is the load-more control; this
		// same object is checked after later loads.
		View more = ((ViewGroup) lv.getAdapter().getView(11, null, lv)).getChildAt(0);
		assertEquals(View.VISIBLE, more.getVisibility());
		click(more);
		waitFor(() -> lv.getAdapter().getCount() == 14);
		// The second load finds nothing more and hides the control.
		click(more);
		waitFor(() -> more.getVisibility() == View.GONE);
		assertEquals(14, lv.getAdapter().getCount());
		// A refresh after the end resets paging, so the control shows again and load more still
		// works.
		help.onRefresh();
		waitFor(() -> lv.getAdapter().getCount() == 12);
		assertEquals(View.VISIBLE, more.getVisibility());
		click(more);
		waitFor(() -> lv.getAdapter().getCount() == 14);
	}

	// The escaped summary is shown rendered (paragraphs, bold), no tags.
	@Test
	public void aboutUsShowsSummaryAsHtml() {
		MainActivity main = login("parent1");
		AboutUsActivity about = me(main, R.id.tv_about, AboutUsActivity.class);
		TextView tv = about.findViewById(R.id.tv_us);
		waitFor(() -> tv.getText().length() > 0);
		assertTrue(tv.getText().toString().startsWith("家校通是连接学校与家长的平台。\n\n提供家庭作业"));
		assertFalse(tv.getText().toString().contains("<") || tv.getText().toString().contains("&"));
		// Exactly one StyleSpan survives, from the bold part of the escaped summary.
		assertEquals(1, ((Spanned) tv.getText()).getSpans(0, tv.length(), StyleSpan.class).length);
	}

	// <package>.wxapi.WXEntryActivity resolves from the manifest to the class and starts.
	@Test
	public void wxEntryDeclaredAndStarts() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// The class name is built from the app's package name, so the test proves the manifest
		// entry resolves under that package.
		Intent i = new Intent().setClassName(c, c.getPackageName() + ".wxapi.WXEntryActivity");
		assertEquals(WXEntryActivity.class.getName(), c.getPackageManager().resolveActivity(i, 0).activityInfo.name);
		assertNotNull(Robolectric.buildActivity(WXEntryActivity.class, i).setup().get());
	}
}
