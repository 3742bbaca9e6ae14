/*
 * Robolectric tests for the contact list on the main screen, the contact detail screen, contact
 * search and message forwarding, run against the test server. The static helpers do three jobs:
 * open the contacts tab and wait for the expandable list to fill, read the row texts of group 0,
 * and read the ContactInfo rows stored in the app's local database. This lets each test compare
 * what is shown with the stored name/account pairs. Each test logs in as parent1 first. The
 * forwarding test builds ChatActivity and the confirm dialog activity by hand from the intents
 * that the code under test starts.
 */
package com.dravetro.im;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calsario.parent.R;
import com.dravetro.ServerTest;
import com.dravetro.parent.MyApplication;
import com.dravetro.parent.activity.LoginActivity;
import com.dravetro.parent.activity.MainActivity;
import com.dravetro.parent.bean.ContactInfo;
import com.easemob.chatuidemo.activity.AlertDialog;
import com.easemob.chatuidemo.activity.ChatActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Contacts, contact search, forwarding a message. */
public class ContactTest extends ServerTest {
	static QQListView contacts(MainActivity main) {
		// Order matters here: the message page must be selected before its inner radio group's
		// second tab (index 1) can be tapped to show contacts.
		click(main.findViewById(R.id.rb_msg));
		click(((ViewGroup) main.findViewById(R.id.radio)).getChildAt(1));
		return loaded(main.findViewById(R.id.edlv));
	}

	static QQListView loaded(QQListView lv) {
		// Waits until at least one group exists. The same list is returned so calls can be
		// chained.
		waitFor(() -> lv.getExpandableListAdapter().getGroupCount() > 0);
		return lv;
	}

	static String tv(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static List<String> names(QQListView lv) {
		List<String> l = new ArrayList<>();
		// Reads only group 0's children. Each child view is built fresh from the adapter with no
		// recycled view, so no scrolling or layout is needed.
		for (int i = 0; i < lv.getExpandableListAdapter().getChildrenCount(0); i++)
			l.add(tv(lv.getExpandableListAdapter().getChildView(0, i, false, null, lv), R.id.tv));
		return l;
	}

	static List<String> saved() {
		List<String> l = new ArrayList<>();
		// Each entry is "name/account", in the order findAll returns the rows.
		for (ContactInfo c : MyApplication.finalDb.findAll(ContactInfo.class)) l.add(c.getName() + "/" + c.getAccount());
		return l;
	}

	static <T extends Activity> T tapChild(Activity from, QQListView lv, int child, Class<T> cls) {
		// In an expanded ExpandableListView the group header takes flat position 0, so child n
		// sits at position n + 1; for example, child 2 is clicked at position 3. A collapsed group
		// would shift these positions, so the expansion is asserted first.
		assertTrue(lv.isGroupExpanded(0));
		lv.performItemClick(null, 1 + child, 0);
		return next(from, cls);
	}

	@Test
	public void contactsGroupedByClassSavedAndInfoOpensChat() {
		MainActivity main = login("parent1");
		QQListView lv = contacts(main);
		// The group header shows the class name followed by its member count, here 4, which
		// matches the four names below.
		assertEquals("一年级(1)班（4）", tv(lv.getExpandableListAdapter().getGroupView(0, true, null, lv), R.id.tv));
		assertEquals("[王老师, 刘老师, 张家长, 李家长]", names(lv).toString());
		assertEquals("[王老师/teacher1, 刘老师/teacher2, 张家长/parent1, 李家长/parent2]", saved().toString());
		ContactInfoActivity info = tapChild(main, lv, 0, ContactInfoActivity.class);
		assertTrue(screen(info).contains("王老师\n13900000110\n"));
		int[] photos = { R.id.iv_1, R.id.iv_2, R.id.iv_3 };
		// Each of the three photo views is waited for on its own, because they may load at
		// different times.
		for (int id : photos) waitFor(() -> ((ImageView) info.findViewById(id)).getDrawable() != null);
		click(info.findViewById(R.id.bt_chat));
		// getNextStartedActivity only reads the started intent; nothing is launched. The chat must
		// be keyed by the account id in "userId", not by the display name.
		Intent chat = shadowOf(info).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("teacher1", chat.getStringExtra("userId"));
	}

	@Test
	public void chatRefusesOwnAccountAndAsksToLogInWhenChatNotSignedIn() {
		MainActivity main = login("parent1");
		// Child 2 is the logged-in parent1's own entry (third in the saved list), so chatting with
		// it must be refused.
		ContactInfoActivity own = tapChild(main, contacts(main), 2, ContactInfoActivity.class);
		click(own.findViewById(R.id.bt_chat));
		assertEquals("不能和自己聊天", toast());
		assertNull(shadowOf(own).getNextStartedActivity());
		// With chat sign-in marked as failed, the same button shows a retry dialog instead of
		// opening a chat.
		MyApplication.getInstance().setHXLogined(false);
		click(own.findViewById(R.id.bt_chat));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("即时通讯登陆失败,是否重新登录?", tv(d.getWindow().getDecorView(), R.id.tv_content));
		click(d.findViewById(R.id.tv_submit));
		assertFalse(d.isShowing());
		assertEquals(LoginActivity.class.getName(), shadowOf(own).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Typing filters the list. The result is null when the list view is hidden, which is how an
	 * empty search (shown with the no-contacts text) is told apart from a list of names.
	 */
	static List<String> found(SearchContactActivity s, String text) {
		type(s, R.id.et_search, text);
		ListView lv = s.findViewById(R.id.lv);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) l.add(tv(lv.getAdapter().getView(i, null, lv), R.id.tv));
		return lv.isShown() ? l : null;
	}

	@Test
	public void searchListsNamesContainingTheText() {
		MainActivity main = login("parent1");
		contacts(main);
		click(main.findViewById(R.id.et_search));
		SearchContactActivity s = next(main, SearchContactActivity.class);
		assertEquals("[张家长, 李家长]", found(s, "家长").toString());
		// An empty search text lists every contact again.
		assertEquals("[王老师, 刘老师, 张家长, 李家长]", found(s, "").toString());
		assertNull(found(s, "赵"));
		assertTrue(screen(s).contains("没有找到联系人"));
		assertEquals("[刘老师]", found(s, "刘").toString());
		ListView lv = s.findViewById(R.id.lv);
		// Position 0 of the filtered list must open the filtered contact, not the first contact of
		// the full list.
		lv.performItemClick(null, 0, 0);
		ContactInfoActivity info = next(s, ContactInfoActivity.class);
		assertTrue(screen(info).contains("刘老师\n13900000111\n"));
	}

	@Test
	public void localContactsMirrorTheLatestListAndSearchTakesAnyText() {
		MainActivity main = login("parent1");
		contacts(main);
		// Account 111's classIds are changed on the server. Leaving the tab and coming back forces
		// a reload, and the saved table then holds three rows, without teacher2. This shows the
		// local table is replaced by the latest list rather than added to.
		server.account(111).add("classIds", com.google.gson.JsonParser.parseString("[302]"));
		click(((ViewGroup) main.findViewById(R.id.radio)).getChildAt(0));
		contacts(main);
		waitFor(() -> saved().size() == 3);
		assertEquals("[王老师/teacher1, 张家长/parent1, 李家长/parent2]", saved().toString());
		SearchContactActivity s = Robolectric.buildActivity(SearchContactActivity.class).setup().get();
		// Quotes and SQL-like text must yield no match and no error, that is, the search text is
		// matched literally.
		assertNull(found(s, "张\"家长"));
		assertNull(found(s, "' or 1=1 --"));
		assertEquals("[张家长]", found(s, "张家").toString());
	}

	@Test
	public void forwardPicksContactConfirmsAndOpensChatWithMessage() {
		login("parent1");
		// A chat is already open so the test can check that confirming a forward finishes it.
		Activity open = Robolectric.buildActivity(ChatActivity.class).setup().get();
		MyForwardMessageActivity fwd = Robolectric.buildActivity(MyForwardMessageActivity.class,
				new Intent().putExtra("forward_msg_id", "m77")).setup().get();
		QQListView lv = loaded(fwd.findViewById(R.id.edlv));
		assertEquals("[王老师, 刘老师, 张家长, 李家长]", names(lv).toString());
		// Cancel returns RESULT_CANCELED and must start no chat.
		assertEquals(Activity.RESULT_CANCELED, confirm(fwd, lv, "取消"));
		assertNull(shadowOf(fwd).getNextStartedActivity());
		assertEquals(Activity.RESULT_OK, confirm(fwd, lv, "确定"));
		assertTrue(open.isFinishing());
		ChatActivity chat = next(fwd, ChatActivity.class);
		assertEquals("与 teacher2 聊天\n转发消息: m77\n", screen(chat));
		assertTrue(fwd.isFinishing());
	}

	/**
	 * Flat position 2 is child 1 of the expanded group 0, the second contact. Robolectric does not
	 * launch the started dialog activity, so it is built from the intent. The button is chosen by
	 * its text, and the dialog's result code is passed back to the forward screen through
	 * receiveResult, standing in for onActivityResult. Each call uses up one started intent.
	 */
	static int confirm(MyForwardMessageActivity fwd, QQListView lv, String button) {
		lv.performItemClick(null, 2, 0);
		Intent started = shadowOf(fwd).getNextStartedActivity();
		AlertDialog dlg = Robolectric.buildActivity(AlertDialog.class, started).setup().get();
		assertTrue(screen(dlg).startsWith("确定转发给刘老师吗？\n"));
		// The buttons are taken as the second child of the dialog layout's root view inside the
		// content frame.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) dlg.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		for (int i = 0; i < buttons.getChildCount(); i++)
			if (button.equals(((TextView) buttons.getChildAt(i)).getText().toString())) click(buttons.getChildAt(i));
		int code = shadowOf(dlg).getResultCode();
		shadowOf(fwd).receiveResult(started, code, null);
		return code;
	}
}
