/*
 * Drives the class-circle screens end to end under Robolectric, against the stub school server. It
 * covers the paged post list, replies, deleting posts and replies, new posts with photos from a
 * fake media store, the class picker, and the own and other-account albums with their detail
 * screen. Each test seeds posts in server.db and reaches a screen through clicks, as a user would.
 * It then checks the activity's mData or visible text and also the server's stored JSON. Helpers
 * capture each started intent and build the next activity from it, and hand results back through a
 * Parcel.
 */
package com.dravetro.im;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calsario.parent.R;
import com.dravetro.ServerTest;
import com.dravetro.parent.activity.LoginActivity;
import com.dravetro.parent.activity.MainActivity;
import com.dravetro.parent.activity.SelectImageActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import schoolserver.SchoolServer;

public class ClassCircleTest extends ServerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static ClassCircleActivity openCircle(SchoolServer server) {
		// Gives account 101 the module code string "5" before logging in as parent1; the test then
		// expects the first menu cell to start ClassCircleActivity.
		server.account(101).addProperty("modelCodeList", "5");
		MainActivity main = login("parent1");
		GridView gv = main.findViewById(R.id.gv_menu);
		gv.performItemClick(null, 0, 0);
		ClassCircleActivity c = next(main, ClassCircleActivity.class);
		// The list arrives from worker threads, so it waits until the first page is in mData.
		waitFor(() -> !c.mData.isEmpty());
		return c;
	}

	static View row(ClassCircleActivity c, int i) {
		shadowOf(c.lv).populateItems();
		// Populates the list's child views first; i + 2 skips the two children ahead of the first
		// post.
		return c.lv.getChildAt(i + 2);
	}

	static String ids(List<Map<String, Object>> data) {
		StringBuilder sb = new StringBuilder();
		// Gson decodes JSON numbers in untyped maps as Double, so ids are rounded to print as
		// "44," rather than "44.0,".
		for (Map<String, Object> m : data) sb.append(Math.round((Double) m.get("id"))).append(',');
		return sb.toString();
	}

	static JsonObject post(SchoolServer s, long id) {
		// Returns null when no stored post has that id, which the tests use to check deletion on
		// the server.
		for (Object o : s.db.getAsJsonArray("circlePosts")) if (((JsonObject) o).get("id").getAsLong() == id) return (JsonObject) o;
		return null;
	}

	static PopupWindow longPress(View parent, int i) {
		ListView l = parent.findViewById(R.id.lv);
		shadowOf(l).populateItems();
		// Calls the list's long-click listener directly on child i, passing i as both position and
		// id.
		l.getOnItemLongClickListener().onItemLongClick(l, l.getChildAt(i), i, i);
		// Null when no popup has appeared, meaning the long press offered nothing.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static void send(String text) {
		// The latest dialog is the reply input opened by tapping iv_answer.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_input)).setText(text);
		click(d.findViewById(R.id.bt_send));
	}

	/** The class's posts paged with replies and photos; reply; delete own reply and own post only. */
	@Test
	public void classCircle() {
		// Adds eight older posts, ids 61 to 68, in class 301 by account 110.
		for (int i = 1; i <= 8; i++) addPost(60 + i, 110, "2024-02-0" + i + " 08:00:00");
		ClassCircleActivity c = openCircle(server);
		// The first page holds 10 posts, newest first: the seeded 44 to 41, then 68 down to 63.
		assertEquals("44,43,42,41,68,67,66,65,64,63,", ids(c.mData));
		c.onLoadMore();
		// The second page brings the remaining 62 and 61, giving 12.
		waitFor(() -> c.mData.size() == 12);
		row(c, 0);
		String s = screen(c);
		assertTrue(s, s.contains("刘老师\n2024-03-15 15:00:00") && s.contains("张家长:孩子们真棒\n李家长:辛苦老师了"));
		assertEquals(3, ((GridView) row(c, 3).findViewById(R.id.gv)).getAdapter().getCount());
		// Only row 2 (post 42, the logged-in account's own) shows delete; the others are INVISIBLE
		// and keep their space.
		for (int i = 0; i < 4; i++) assertEquals(i == 2 ? View.VISIBLE : View.INVISIBLE, row(c, i).findViewById(R.id.tv_delete).getVisibility());

		click(row(c, 1).findViewById(R.id.iv_answer));
		// The empty send must add nothing; the wait below expects exactly one reply.
		send("");
		send("加油");
		waitFor(() -> ((List<?>) c.mData.get(1).get("replies")).size() == 1);
		assertEquals("回复成功", toast());
		// The stub stored the reply on post 43 (row 1).
		assertEquals(1, post(server, 43).getAsJsonArray("replies").size());
		row(c, 0);
		assertTrue(screen(c).contains("张家长:加油"));

		// The first reply on post 42 is not the user's own, so no popup is shown.
		assertNull(longPress(row(c, 2), 0));
		// Post 44's only reply is the user's own; clicking the popup's content deletes it on the
		// server and in the list.
		longPress(row(c, 0), 0).getContentView().performClick();
		waitFor(() -> post(server, 44).getAsJsonArray("replies").isEmpty());
		waitFor(() -> ((List<?>) c.mData.get(0).get("replies")).isEmpty());

		click(row(c, 2).findViewById(R.id.tv_delete));
		Dialog d = ShadowDialog.getLatestDialog();
		// The confirm dialog names what will be deleted before tv_submit is pressed.
		assertEquals("确定删除这条班级圈消息吗?", ((TextView) d.findViewById(R.id.tv_content)).getText().toString());
		click(d.findViewById(R.id.tv_submit));
		waitFor(() -> !ids(c.mData).contains("42,"));
		assertEquals("删除成功!", toast());
		assertNull(post(server, 42));
	}

	/** The device's media store: the images in Media.paths. */
	public static class Media extends ContentProvider {
		/**
		 * Static, because Robolectric creates the provider instance; media() clears it so one
		 * test's files don't leak into the next.
		 */
		static final List<String> paths = new ArrayList<>();
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_data", "_id" });
			// _id values count from 1 in list order.
			for (int i = 0; i < paths.size(); i++) c.addRow(new Object[] { paths.get(i), i + 1 });
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	void media() throws Exception {
		Media.paths.clear();
		for (int i = 1; i <= 3; i++) {
			File f = tmp.newFile("p" + i + ".png");
			// Widths 40, 80 and 120 px make each image identifiable after upload.
			ImageIO.write(new BufferedImage(40 * i, 30, BufferedImage.TYPE_INT_RGB), "png", f);
			Media.paths.add(f.getPath());
		}
		// "media" is the authority of MediaStore URIs, so the app's image queries reach this
		// provider.
		Robolectric.setupContentProvider(Media.class, "media");
	}

	/** Taps the add cell, then these images in SelectImageActivity (a second tap unpicks), then 确定. */
	static void pick(ClassCircleCreateActivity cr, int... taps) {
		((GridView) cr.findViewById(R.id.gv)).performItemClick(null, 0, 0);
		// Cell 0 of the create screen's grid is the add cell, which starts SelectImageActivity.
		Intent pick = shadowOf(cr).getNextStartedActivity();
		SelectImageActivity sel = Robolectric.buildActivity(SelectImageActivity.class, pick).setup().get();
		GridView images = sel.findViewById(R.id.gv);
		// All three files from media() are listed.
		assertEquals(3, images.getAdapter().getCount());
		for (int i : taps) images.performItemClick(null, i, i);
		click(sel.findViewById(R.id.bt_ok));
		returnTo(sel, cr, pick);
	}

	static ClassCircleCreateActivity openCreate(ClassCircleActivity c, Intent[] started) {
		click(c.findViewById(R.id.btnRight));
		started[0] = shadowOf(c).getNextStartedActivity();
		// The new post is for class 301, the class of the seeded posts.
		assertEquals("301", started[0].getStringExtra("classId"));
		return Robolectric.buildActivity(ClassCircleCreateActivity.class, started[0]).setup().get();
	}

	/** Hands the result back, through a parcel as on a device. */
	static void returnTo(Activity from, Activity to, Intent started) {
		// The result is only read once the activity has called finish.
		waitFor(from::isFinishing);
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), copy(shadowOf(from).getResultIntent()));
	}

	static Intent copy(Intent i) {
		Parcel p = Parcel.obtain();
		i.writeToParcel(p, 0);
		// Rewinds to the start; otherwise reading would begin after the written data.
		p.setDataPosition(0);
		return Intent.CREATOR.createFromParcel(p);
	}

	/** Empty post refused; a text post; photos picked from the media store, uploaded, then posted; the list reloads. */
	@Test
	public void newPost() throws Exception {
		media();
		ClassCircleActivity c = openCircle(server);
		Intent[] started = new Intent[1];
		ClassCircleCreateActivity cr = openCreate(c, started);
		// Neither text nor photos yet, so the post is refused with a toast.
		click(cr.findViewById(R.id.bt_send));
		assertEquals("请输入文字或选择照片", toast());
		type(cr, R.id.et_input, "春游");
		click(cr.findViewById(R.id.bt_send));
		// Sending finishes the create screen; passing its result back makes the list reload with
		// the new post first.
		returnTo(cr, c, started[0]);
		waitFor(() -> "春游".equals(c.mData.get(0).get("content")));

		cr = openCreate(c, started);
		// Taps 0, 2, 1, 2: image 2 is picked then unpicked, leaving images 0 and 1, so the grid
		// shows two photos and the add cell.
		pick(cr, 0, 2, 1, 2);
		GridView gv = cr.findViewById(R.id.gv);
		assertEquals(3, gv.getAdapter().getCount());
		click(cr.findViewById(R.id.bt_send));
		returnTo(cr, c, started[0]);
		waitFor(() -> ((List<?>) c.mData.get(0).get("photos")).size() == 2);
		JsonArray photos = post(server, Math.round((Double) c.mData.get(0).get("id"))).getAsJsonArray("photos");
		for (int i = 0; i < 2; i++) {
			String url = photos.get(i).getAsString();
			// Each photo URL points at the stub's uploaded-files path.
			assertTrue(url, url.startsWith("http://127.0.0.1:8686/files/up"));
			// Widths 40 then 80 show that the photos were stored in pick order, p1 then p2.
			assertEquals(40 * (i + 1), ImageIO.read(new URL(url)).getWidth());
		}
	}

	/** The account's classes; the picked class's circle; none: the not-found view. */
	@Test
	public void classPicker() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_name, "parent2");
		type(login, R.id.et_pwd, "123456");
		click(login.findViewById(R.id.bt_login));
		// Logging in as parent2 shows a choice dialog first; its first entry is picked before
		// submitting.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog k = ShadowDialog.getLatestDialog();
		click(((ViewGroup) k.findViewById(R.id.ll_container)).getChildAt(0));
		click(k.findViewById(R.id.tv_submit));
		MainActivity main = next(login, MainActivity.class);
		click(main.findViewById(R.id.rb_me));
		click(main.findViewById(R.id.tv_class_circle));
		SelectorClassCircleActivity sel = next(main, SelectorClassCircleActivity.class);
		ListView lv = sel.findViewById(R.id.lv);
		// The account has two classes to choose from.
		waitFor(() -> lv.getCount() == 2);
		shadowOf(lv).populateItems();
		assertTrue(screen(sel).contains("一年级(1)班\n一年级(2)班"));
		// Position 1, the second class, whose circle holds only post 45.
		shadowOf(lv).performItemClick(1);
		ClassCircleActivity c = next(sel, ClassCircleActivity.class);
		waitFor(() -> !c.mData.isEmpty());
		assertEquals("45,", ids(c.mData));
		// JsonObject.add replaces the existing member, leaving the account with no students.
		server.account(102).add("studentIds", new JsonArray());
		// A fresh selector loads again and shows the empty view.
		SelectorClassCircleActivity none = Robolectric.buildActivity(SelectorClassCircleActivity.class).setup().get();
		waitFor(() -> screen(none).contains("暂无数据"));
	}

	/** Rules: the confirm dialog deletes the own post chosen last, cancel keeps it; tapping a photo opens the viewer there. */
	@Test
	public void deleteTakesTheLastChosenPost() {
		addPost(70, 101, "2024-03-20 08:00:00");
		ClassCircleActivity c = openCircle(server);
		click(row(c, 0).findViewById(R.id.tv_delete));
		// Cancel leaves post 44 in place.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel));
		click(row(c, 3).findViewById(R.id.tv_delete));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit));
		// Only the post chosen last (42, in row 3) is removed.
		waitFor(() -> ids(c.mData).equals("70,44,43,41,"));
		((GridView) row(c, 3).findViewById(R.id.gv)).performItemClick(null, 2, 2);
		Intent viewer = shadowOf(c).getNextStartedActivity();
		// Tapping photo 2 of post 41 opens the viewer at that index with all three photos.
		assertEquals(2, viewer.getIntExtra("position", 0));
		assertEquals(3, ((List<?>) viewer.getSerializableExtra("viewList")).size());
	}

	/** Rule: photos go up first; a refused upload creates no post and keeps the screen. */
	@Test
	public void refusedUploadCreatesNoPost() throws Exception {
		media();
		// Every batch upload is refused with this message.
		server.on("app/uploadbatch", r -> {
			throw new SchoolServer.Refused("上传失败");
		});
		ClassCircleActivity c = openCircle(server);
		ClassCircleCreateActivity cr = openCreate(c, new Intent[1]);
		type(cr, R.id.et_input, "带图");
		pick(cr, 1);
		click(cr.findViewById(R.id.bt_send));
		waitFor(() -> "上传失败".equals(toast()));
		assertFalse(cr.isFinishing());
		// Still the five seeded posts: no post was created.
		assertEquals(5, server.db.getAsJsonArray("circlePosts").size());
	}

	void addPost(long id, long account, String time) {
		// Gson's JsonParser reads leniently, so unquoted keys and single-quoted strings are
		// accepted.
		server.db.getAsJsonArray("circlePosts").add(JsonParser.parseString("{id:" + id + ",classIds:[301],accountId:" + account
				+ ",createTime:'" + time + "',content:'帖" + id + "',photos:['a.png'],replies:[]}"));
	}

	static String day(int daysAgo) {
		// The L suffix forces long math: 30 days is 2,592,000,000 ms, above the int limit of
		// 2,147,483,647.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
	}

	/** Detail opened from an album row; extras cross a parcel as on a device. */
	static ClassCircleInfoActivity open(Activity album, int position, Intent[] started) {
		ListView lv = album.findViewById(R.id.lv);
		shadowOf(lv).populateItems();
		lv.performItemClick(lv.getChildAt(position), position, position);
		started[0] = shadowOf(album).getNextStartedActivity();
		// The extras cross a parcel, so only what survives parceling reaches the detail screen.
		return Robolectric.buildActivity(ClassCircleInfoActivity.class, copy(started[0])).setup().get();
	}

	static String text(Activity a, int row, int id) {
		ListView lv = a.findViewById(R.id.lv);
		shadowOf(lv).populateItems();
		View v = lv.getChildAt(row).findViewById(id);
		// A hidden field reads as "", so hidden day or month labels compare as empty.
		return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
	}

	/** Own album by date ("今天"), detail: reply, delete own reply, result back; delete own post. */
	@Test
	public void myAlbum() {
		// A post from today one second after midnight, so the album labels it 今天.
		addPost(70, 101, day(0) + " 00:00:01");
		ClassCircleActivity c = openCircle(server);
		// Child 1 of the list, above the posts, holds the user's own avatar.
		click(c.lv.getChildAt(1).findViewById(R.id.iv_icon));
		MyPhotoActivity my = next(c, MyPhotoActivity.class);
		// The two own posts: 70 and 42.
		waitFor(() -> my.mData.size() == 2);
		// Today's row puts 今天 in the day field and hides the month.
		assertEquals("今天|", text(my, 3, R.id.tv_day) + "|" + text(my, 3, R.id.tv_month));
		assertEquals("10|3月", text(my, 4, R.id.tv_day) + "|" + text(my, 4, R.id.tv_month));
		Intent[] started = new Intent[1];
		ClassCircleInfoActivity info = open(my, 4, started);
		assertTrue(screen(info).contains("张家长\n2024-03-10 18:00:00"));
		// Reply 0 belongs to another account, so no popup appears.
		assertNull(longPress(info.getWindow().getDecorView(), 0));
		click(info.findViewById(R.id.iv_answer));
		send("好");
		waitFor(() -> screen(info).contains("张家长:好"));
		send("赞");
		waitFor(() -> screen(info).contains("张家长:赞"));
		// Index 2 is the 赞 reply, after 王老师's reply and 好.
		longPress(info.getWindow().getDecorView(), 2).getContentView().performClick();
		waitFor(() -> !screen(info).contains("张家长:赞"));
		assertTrue(screen(info).contains("王老师:很好的实践活动\n张家长:好\n"));
		assertEquals(2, post(server, 42).getAsJsonArray("replies").size());
		click(info.findViewById(R.id.tvBack));
		returnTo(info, my, started[0]);
		// The album took post 42's updated replies from the detail's result.
		assertEquals(2, ((List<?>) my.mData.get(1).get("replies")).size());

		// Row 3 is now post 70.
		ClassCircleInfoActivity del = open(my, 3, started);
		click(del.findViewById(R.id.tv_delete));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit));
		returnTo(del, my, started[0]);
		waitFor(() -> my.mData.size() == 1);
		// With post 70 gone, post 42 moves up to row 3.
		assertEquals("10|3月", text(my, 3, R.id.tv_day) + "|" + text(my, 3, R.id.tv_month));
		assertNull(post(server, 70));
	}

	/** Another account's album (yesterday is not "今天"); its post opens without delete; own avatar opens MyPhotoActivity. */
	@Test
	public void friendAlbum() {
		// The last second of yesterday, the latest moment that must not be labeled 今天.
		addPost(71, 111, day(1) + " 23:59:59");
		ClassCircleActivity c = openCircle(server);
		// Row 3 is post 42, the user's own, so its avatar opens MyPhotoActivity rather than the
		// friend album.
		click(row(c, 3).findViewById(R.id.iv_icon));
		assertEquals(MyPhotoActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		click(row(c, 0).findViewById(R.id.iv_icon));
		FriendPhotoActivity f = next(c, FriendPhotoActivity.class);
		waitFor(() -> f.mData.size() == 2);
		// substring(8) keeps the two-digit day of month from the yyyy-MM-dd form.
		assertEquals(day(1).substring(8) + "|帖71", text(f, 2, R.id.tv_day) + "|" + text(f, 2, R.id.tv_content));
		assertTrue(screen(f).contains("刘老师"));
		Intent[] started = new Intent[1];
		ClassCircleInfoActivity info = open(f, 3, started);
		// Another account's post opens with delete hidden.
		assertEquals(View.INVISIBLE, info.findViewById(R.id.tv_delete).getVisibility());
		assertTrue(screen(info).contains("数学课上的小组活动。"));
		click(info.findViewById(R.id.tvBack));
		returnTo(info, f, started[0]);
		// Returning from the detail leaves the friend album's two posts in place.
		assertEquals(2, f.mData.size());
	}
}
