/*
 * Robolectric tests that drive MainActivity against the test server held in the inherited server
 * field, whose JSON db the tests edit before login and inspect afterwards. They check four things:
 * the home menu built from the saved module list, the screen each menu item opens, the banner and
 * tab switching, and the unread badges raised by push broadcasts and cleared by opening each list.
 * The helpers work together: menu reads the labels from the gv_menu adapter and tap clicks one of
 * them by label. push sends a message broadcast and drains the main looper, read checks a
 * message's readBy list on the server, and find locates a TextView by its text anywhere in a view
 * tree.
 */
package com.dravetro.parent.activity;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import com.calsario.parent.R;
import com.dravetro.ServerTest;
import com.dravetro.parent.MyApplication;
import com.dravetro.im.ClassCircleActivity;
import com.dravetro.parent.shop.ProductListActivity;
import com.dravetro.parent.util.UserSP;
import com.dravetro.parent.widget.MyImgScroll;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The main screen (tabs, banner, home menu) and the unread badges. */
public class MainActivityTest extends ServerTest {
	/**
	 * Depth-first search that returns the first TextView whose whole text equals text, checking
	 * the view itself before its children, and returns null when no view matches.
	 */
	static TextView find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
		// The instanceof test sits in the loop condition, so a plain View runs the loop zero times
		// and falls through to null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = find(((ViewGroup) v).getChildAt(i), text);
			if (t != null) return t;
		}
		return null;
	}

	/**
	 * Labels come from adapter positions rather than from laid-out children, so every item counts
	 * even if it is not on screen; each item is cast to String, so the menu adapter must hold
	 * strings.
	 */
	static List<String> menu(Activity main) {
		AdapterView<?> gv = main.findViewById(R.id.gv_menu);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < gv.getCount(); i++) l.add((String) gv.getItemAtPosition(i));
		return l;
	}

	/**
	 * The position found by label is passed both as the position and as the id of the click.
	 */
	static void tap(Activity main, String name) {
		AdapterView<?> gv = main.findViewById(R.id.gv_menu);
		int i = menu(main).indexOf(name);
		gv.performItemClick(gv.getChildAt(i), i, i);
	}

	/**
	 * Builds the broadcast the push receiver handles, with a fixed message body. A null extra
	 * leaves EXTRA_EXTRA off entirely; otherwise the extra carries the JSON payload, such as
	 * {"type":"2"}.
	 */
	static void push(String extra) {
		Intent i = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "新消息");
		if (extra != null) i.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		// Idling the main looper runs the receiver and any badge update before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * True only when the message with this id has a readBy array holding the string "101/201"; an
	 * id not in the db, or a message without readBy, gives false.
	 */
	boolean read(int id) {
		for (var e : server.db.getAsJsonArray("messages"))
			if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject().has("readBy")
					&& e.getAsJsonObject().getAsJsonArray("readBy").contains(new JsonPrimitive("101/201"));
		return false;
	}

	/** Menu from the saved module setting (unknown code 10 skipped), each item's screen, 微官网, banner, tabs. */
	@Test
	public void homeMenuBannerTabsAndWebsite() {
		// Stored before login so the menu is built from it; code 10 has no item and must be
		// dropped, leaving seven modules with 微官网 appended after them.
		server.account(101).addProperty("modelCodeList", "1,2,3,4,5,7,8,10");
		MainActivity main = login("parent1");
		// The menu fills after login, and 微官网 is its last item, so its presence means the list is
		// complete.
		waitFor(() -> menu(main).contains("微官网"));
		assertEquals(Arrays.asList("家庭作业", "课件资源", "学校通知", "教育商城", "班级圈", "课程表", "成绩单", "微官网"), menu(main));
		// Ordered like the asserted menu, so tapping item i must start opens[i].
		Class<?>[] opens = { HomeworkActivity.class, ResourcesActivity.class, SchoolMsgActivity.class, ProductListActivity.class,
				ClassCircleActivity.class, ClassScheduleActivity.class, TranscriptListActivity.class, WebviewActivity.class };
		Intent started = null;
		for (int i = 0; i < opens.length; i++) {
			tap(main, menu(main).get(i));
			// getNextStartedActivity takes the intent off the queue, so each check sees only the
			// start caused by this tap.
			started = shadowOf(main).getNextStartedActivity();
			assertEquals(opens[i].getName(), started.getComponent().getClassName());
		}
		// After the loop, started holds the intent from the last item, 微官网, whose url carries the
		// school id 501.
		assertEquals("http://127.0.0.1:8686/page/home?schId=501", started.getStringExtra("url"));
		assertEquals(3, ((MyImgScroll) main.findViewById(R.id.myvp)).getAdapter().getCount());
		// Three banners from the server give three pages, and the path saved in UserSP ends with
		// the third banner file.
		assertTrue(UserSP.getBannerPath(main).endsWith("/files/banner501_3.png"));
		click(main.findViewById(R.id.rb_school));
		assertTrue(screen(main).startsWith("家校信息\n"));
		// An index extra of 4 opens a new MainActivity straight on the 我的 tab.
		Intent four = new Intent(main, MainActivity.class).putExtra("index", 4);
		assertTrue(screen(Robolectric.buildActivity(MainActivity.class, four).setup().get()).startsWith("我的\n"));
	}

	/** Banner fallback: the server gives no banner paths, so the three bundled images show. */
	@Test
	public void noBannerPathsShowBundledImages() {
		// An empty banners array for the first school means login stores an empty banner path.
		server.db.getAsJsonArray("schools").get(0).getAsJsonObject().add("banners", new JsonArray());
		MainActivity main = login("parent1");
		assertEquals("", UserSP.getBannerPath(main));
		// With no paths the scroller falls back to the three bundled drawables, the first being
		// banner_011.
		ImageView first = (ImageView) ((MyImgScroll) main.findViewById(R.id.myvp)).getChildAt(0);
		assertEquals(3, ((MyImgScroll) main.findViewById(R.id.myvp)).getAdapter().getCount());
		assertEquals(R.drawable.banner_011, shadowOf(first.getDrawable()).getCreatedFromResId());
	}

	/** Unread badges and their counters: pushes of type 2/3/5 raise badges (others ignored); opening each list marks read and clears. */
	@Test
	public void pushRaisesBadgesAndOpeningListsClearsThem() {
		// Only modules 1, 3 and 8 show, plus 微官网.
		server.account(101).addProperty("modelCodeList", "1,3,8");
		MainActivity main = login("parent1");
		waitFor(() -> menu(main).contains("微官网"));
		// Worked example: the two "2" pushes give 家庭作业 a badge of 2, the numeric 3 gives 学校通知 1,
		// "5" gives 成绩单 1, and "1" raises nothing; a number and a quoted string both have to be
		// accepted as the type.
		for (String t : new String[] { "\"2\"", "\"2\"", "3", "\"5\"", "\"1\"" }) push("{\"type\":" + t + "}");
		// A payload that is not JSON, and a push with no extra, must raise no badge and must not
		// stop later handling.
		push("不是JSON");
		push(null);
		// Each badge count is rendered right after its menu label.
		assertTrue(screen(main).startsWith("家庭作业\n2\n学校通知\n1\n成绩单\n1\n微官网\n"));
		tap(main, "家庭作业");
		next(main, HomeworkActivity.class);
		// Opening the homework list must mark server messages 1 and 12 read and zero the app-wide
		// homework counter.
		waitFor(() -> read(1) && read(12) && MyApplication.getInstance().getMsgNotReadCount_Homework() == 0);
		// A restart makes MainActivity redraw its badges from the counters.
		getInstrumentation().callActivityOnRestart(main);
		click(main.findViewById(R.id.rb_school));
		// The school notices list is reached through the 家校信息 tab, where the entry is found by its
		// label.
		click(find(main.findViewById(R.id.radio), "学校通知"));
		waitFor(() -> read(21) && read(23) && MyApplication.getInstance().getMsgNotReadCount_SchoolMsg() == 0);
		click(main.findViewById(R.id.rb_home));
		// Worked example: the homework and school badges are gone, while 成绩单 still shows 1.
		assertTrue(screen(main).startsWith("家庭作业\n学校通知\n成绩单\n1\n微官网\n"));
		tap(main, "成绩单");
		next(main, TranscriptListActivity.class);
		waitFor(() -> read(31) && read(32) && MyApplication.getInstance().getMsgNotReadCount_Transcript() == 0);
		getInstrumentation().callActivityOnRestart(main);
		// The looper is drained so the refresh after the restart lands before the final screen
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen(main).startsWith("家庭作业\n学校通知\n成绩单\n微官网\n"));
	}
}
