/*
 * Robolectric tests for the resource centre, reached from the 课件资源 home item. The centre shows
 * three category rows, each with a grid of three cells; a category opens a paged
 * ResourceSelTypeListActivity, and a search opens ResourceListActivity. Both lists lead to
 * ResourceDetailActivity, where collect, share and study act on the server db ("resources" and
 * "collects"). Study opens the document viewer, the video player or the image viewer depending on
 * the resource type. Documents download to external storage, or to the app files directory when
 * storage is unmounted, and a partial file is resumed. The helpers work together: resources logs
 * in and opens the centre, category opens and loads a list, detail opens a row, and filtered
 * launches a list with chosen filters.
 */
package com.dravetro.parent.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.bokecc.sdk.mobile.demo.play.MediaPlayActivity;
import com.calsario.parent.R;
import com.dravetro.ServerTest;
import com.dravetro.parent.bean.SerializableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/** Resource centre, search, resource detail, image viewer; resumed download, name cut, list filters. */
public class ResourcesTest extends ServerTest {

	/**
	 * Finds 课件资源 by its position in the menu adapter, clicks it, and waits until all three
	 * category rows are present.
	 */
	private ResourcesActivity resources() {
		MainActivity main = login("parent1");
		GridView menu = (GridView) main.findViewById(R.id.gv_menu);
		int p = 0;
		while (!"课件资源".equals(menu.getAdapter().getItem(p))) p++;
		menu.performItemClick(menu.getAdapter().getView(p, null, menu), p, p);
		ResourcesActivity res = next(main, ResourcesActivity.class);
		waitFor(() -> res.mAdapter.getCount() == 3);
		return res;
	}

	/**
	 * Each call inflates a new row with no parent, so it reflects current data such as a star
	 * changed by the last toggle.
	 */
	private static View row(ListAdapter a, int i) {
		return a.getView(i, null, null);
	}

	private static View cell(ResourcesActivity res, int category, int i) {
		GridView gv = (GridView) row(res.mAdapter, category).findViewById(R.id.gv);
		return gv.getAdapter().getView(i, null, gv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Gives the resource id a drawable was made from, taken from an ImageView's image or else from
	 * the view's background.
	 */
	private static int res(View v, int id) {
		View iv = v.findViewById(id);
		return shadowOf((iv instanceof ImageView ? ((ImageView) iv).getDrawable() : iv.getBackground())).getCreatedFromResId();
	}

	/**
	 * btn_right on category row i opens that category's list; the call waits until the list holds
	 * count rows.
	 */
	private static ResourceSelTypeListActivity category(ResourcesActivity res, int i, int count) {
		click(row(res.mAdapter, i).findViewById(R.id.btn_right));
		return loaded(next(res, ResourceSelTypeListActivity.class), count);
	}

	private static ResourceSelTypeListActivity loaded(ResourceSelTypeListActivity list, int count) {
		waitFor(() -> list.adapter.getCount() == count);
		return list;
	}

	private static ResourceDetailActivity detail(ResourceSelTypeListActivity list, int i) {
		click(row(list.adapter, i).findViewById(R.id.ll_resource));
		ResourceDetailActivity d = next(list, ResourceDetailActivity.class);
		// "原作者" appears once the detail data has loaded.
		waitFor(() -> screen(d).contains("原作者"));
		return d;
	}

	private JsonObject resource(long id) {
		for (JsonElement e : server.db.getAsJsonArray("resources"))
			if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
		return null;
	}

	private JsonArray collects() {
		return server.db.getAsJsonArray("collects");
	}

	@Test
	public void categoriesOpenAPagedListWhoseStarsCollect() {
		ResourcesActivity res = resources();
		assertEquals("同步课堂兴趣爱好安全教育", text(row(res.mAdapter, 0), R.id.tv_type) + text(row(res.mAdapter, 1), R.id.tv_type) + text(row(res.mAdapter, 2), R.id.tv_type));
		// Names longer than six characters are cut to six plus "...", and each cell shows its
		// study count.
		waitFor(() -> screen(res).contains("同步课堂\n更多\n小学数学同步...\n12人已学习\n认识数字1到...\n30人已学习\n拼音字母表挂...\n8人已学习\n兴趣爱好"));
		assertEquals(3, ((GridView) row(res.mAdapter, 0).findViewById(R.id.gv)).getAdapter().getCount());
		ResourceSelTypeListActivity list = category(res, 0, 10);
		// The first page holds 10 rows, and the list reports 2 pages.
		assertEquals(2, list.pageCount);
		assertEquals("同步课堂", text(list.getWindow().getDecorView(), R.id.tv_title));
		View first = row(list.adapter, 0);
		assertEquals("小学数学同步练习 原作者：王老师 分类：同步课堂 学科：数学 类型：文档", text(first, R.id.tv_course) + " " + text(first, R.id.author) + " "
				+ text(first, R.id.tv_classification) + " " + text(first, R.id.tv_subject) + " " + text(first, R.id.tv_type));
		click(first.findViewById(R.id.ib_collection));
		waitFor(() -> "资源收藏成功".equals(toast()));
		// The collect record holds the account and the resource id; the first row is resource
		// 1001.
		assertEquals("[{\"accountId\":101,\"resId\":1001}]", collects().toString());
		// star01 marks a collected row and star02 an uncollected one, so the two toggles flip
		// between them.
		assertEquals(R.drawable.star01, res(row(list.adapter, 0), R.id.ib_collection));
		click(row(list.adapter, 0).findViewById(R.id.ib_collection));
		waitFor(() -> "移除收藏的资源成功".equals(toast()));
		assertEquals(0, collects().size());
		assertEquals(R.drawable.star02, res(row(list.adapter, 0), R.id.ib_collection));
	}

	@Test
	public void searchBoxListsTheKeywordsResultsAndRefusesEmpty() {
		ResourcesActivity res = resources();
		// tv_right is the search button; empty input only shows a toast and starts nothing.
		click(res.findViewById(R.id.tv_right));
		assertEquals("请输入搜索内容", toast());
		assertNull(shadowOf(res).getNextStartedActivity());
		res.et_search_content.setText("数学");
		click(res.findViewById(R.id.tv_right));
		ResourceListActivity found = next(res, ResourceListActivity.class);
		waitFor(() -> found.adapter.getCount() == 2);
		assertEquals("小学数学同步练习|数学小故事", text(row(found.adapter, 0), R.id.tv_course) + "|" + text(row(found.adapter, 1), R.id.tv_course));
		assertEquals("数学", found.et_search_content.getText().toString());
		found.et_search_content.setText("英语");
		click(found.findViewById(R.id.tv_right));
		// Searching again from the results starts a new list and finishes the old one.
		ResourceListActivity again = next(found, ResourceListActivity.class);
		assertTrue(found.isFinishing());
		waitFor(() -> again.adapter.getCount() == 2);
		assertEquals("类型：视频", text(row(again.adapter, 0), R.id.tv_type));
		click(row(again.adapter, 1).findViewById(R.id.ib_collection));
		waitFor(() -> "资源收藏成功".equals(toast()));
		assertEquals("[{\"accountId\":101,\"resId\":1007}]", collects().toString());
		click(row(again.adapter, 1).findViewById(R.id.ll_resource));
		ResourceDetailActivity d = next(again, ResourceDetailActivity.class);
		waitFor(() -> screen(d).contains("英语单词练习册\n原作者：刘老师"));
	}

	@Test
	public void detailShowsCollectsSharesAndStudiesEachType() throws Exception {
		// Mounted storage sends the download to the external directory; a file left from an
		// earlier run is deleted so this one is fetched fresh.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File target = new File(Environment.getExternalStorageDirectory(), "sample.pdf");
		target.delete();
		ResourcesActivity res = resources();
		GridView gv = (GridView) row(res.mAdapter, 0).findViewById(R.id.gv);
		// Tapping the first cell of the first category opens the detail directly, without the
		// list.
		gv.performItemClick(gv.getAdapter().getView(0, null, gv), 0, 0);
		ResourceDetailActivity d = next(res, ResourceDetailActivity.class);
		waitFor(() -> screen(d).contains("原作者"));
		assertTrue(screen(d).contains("小学数学同步练习\n原作者：王老师\n分类：同步课堂\n学科：数学\n类型：文档\n"));
		assertTrue(screen(d).contains("一年级上册数学同步练习题，含答案。"));
		click(d.findViewById(R.id.ib_collection));
		waitFor(() -> collects().size() == 1 && "资源收藏成功".equals(toast()));
		click(d.findViewById(R.id.ib_collection));
		waitFor(() -> collects().size() == 0 && "移除收藏的资源成功".equals(toast()));
		click(d.findViewById(R.id.tv_push));
		// The share count of resource 1001 on the server has to reach 4.
		waitFor(() -> resource(1001).get("shareCount").getAsInt() == 4);
		click(d.findViewById(R.id.btn_study));
		MuPDFActivity pdf = next(d, MuPDFActivity.class);
		assertEquals("打开文档: " + target.getPath(), screen(pdf).trim());
		// The downloaded bytes must equal the stub file the server serves.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/sample.pdf")), Files.readAllBytes(target.toPath()));
		// Worked example: this resource showed 12人已学习, and studying it raises the server count to
		// 13.
		waitFor(() -> resource(1001).get("studyCount").getAsInt() == 13);

		ResourceSelTypeListActivity list = category(res, 0, 10);
		// In this list row 1 is a video, row 2 an image set, and row 4 an image resource with no
		// summary.
		ResourceDetailActivity video = detail(list, 1);
		assertTrue(screen(video).contains("类型：视频"));
		click(video.findViewById(R.id.btn_study));
		assertEquals("播放视频: shuzi.mp4", screen(next(video, MediaPlayActivity.class)).trim());

		ResourceDetailActivity pics = detail(list, 2);
		click(pics.findViewById(R.id.btn_study));
		Intent viewer = shadowOf(pics).getNextStartedActivity();
		assertEquals(Activity_ShowImgContent.class.getName(), viewer.getComponent().getClassName());
		// The viewer receives a serializable list of maps, one url entry per picture, in order.
		assertEquals("[{url=" + server.url("pinyin1.png") + "}, {url=" + server.url("pinyin2.png") + "}, {url=" + server.url("pinyin3.png") + "}]",
				viewer.getSerializableExtra("viewList").toString());
		// An empty summary is shown as 暂无内容.
		assertTrue(screen(detail(list, 4)).contains("类型：图片\n分享\n学习\n资源简介\n暂无内容"));
	}

	@Test
	public void imageViewerHasAPageAndDotPerPictureAndFollowsSwipes() {
		ResourceDetailActivity pics = detail(category(resources(), 0, 10), 2);
		click(pics.findViewById(R.id.btn_study));
		Activity_ShowImgContent v = next(pics, Activity_ShowImgContent.class);
		assertEquals(3, v.mViewPager.getAdapter().getCount());
		// The format is the current page followed by one word per dot: pointtrue for the
		// highlighted dot, heidian for the others.
		assertEquals("0 pointtrue heidian heidian", dots(v));
		v.mViewPager.setCurrentItem(2);
		assertEquals("2 heidian heidian pointtrue", dots(v));

		ArrayList<HashMap<String, Object>> two = new ArrayList<>();
		for (String n : new String[] {"a.png", "b.png"}) two.add(new HashMap<>(Collections.singletonMap("url", (Object) server.url(n))));
		// Launched directly with two pictures at position 1, the viewer opens on page 1 with the
		// second dot highlighted.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), Activity_ShowImgContent.class).putExtra("viewList", two).putExtra("position", 1);
		Activity_ShowImgContent at1 = Robolectric.buildActivity(Activity_ShowImgContent.class, in).setup().get();
		assertEquals("1 heidian pointtrue", dots(at1));
		at1.mViewPager.setCurrentItem(0);
		assertEquals("0 pointtrue heidian", dots(at1));
	}

	private static String dots(Activity_ShowImgContent v) {
		StringBuilder sb = new StringBuilder().append(v.mViewPager.getCurrentItem());
		ViewGroup g = v.mPointViewGroup;
		for (int i = 0; i < g.getChildCount(); i++)
			sb.append(shadowOf(g.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.pointtrue ? " pointtrue" : " heidian");
		return sb.toString();
	}

	@Test
	public void documentDownloadResumesAPartialFileAndOpensACompleteOne() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		byte[] full = Files.readAllBytes(Paths.get("stubs/server/files/sample.pdf"));
		File target = new File(Environment.getExternalStorageDirectory(), "sample.pdf");
		target.getParentFile().mkdirs();
		// Leaves a partial file of the first 100 bytes where the download will go, so the next
		// study has to resume it.
		Files.write(target.toPath(), Arrays.copyOf(full, 100));
		// Gives resource 1007 the file name lost.pdf; studying row 6 later ends in 下载出错.
		resource(1007).getAsJsonArray("files").set(0, new JsonPrimitive("lost.pdf"));
		ResourceSelTypeListActivity list = category(resources(), 0, 10);
		ResourceDetailActivity d = detail(list, 0);
		click(d.findViewById(R.id.btn_study));
		assertEquals(target.getPath(), next(d, MuPDFActivity.class).getIntent().getDataString());
		// The first study completes the partial file and shows 下载成功 before the viewer opens on
		// that path.
		assertEquals("下载成功", toast());
		assertArrayEquals(full, Files.readAllBytes(target.toPath()));
		ShadowToast.reset();
		click(d.findViewById(R.id.btn_study));
		assertEquals(target.getPath(), next(d, MuPDFActivity.class).getIntent().getDataString());
		// A complete file opens straight away, with no download and no toast.
		assertNull(toast());
		assertArrayEquals(full, Files.readAllBytes(target.toPath()));
		// Without external storage the document goes to the app's own files directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		click(d.findViewById(R.id.btn_study));
		assertEquals(new File(d.getFilesDir(), "sample.pdf").getPath(), next(d, MuPDFActivity.class).getIntent().getDataString());
		ResourceDetailActivity lost = detail(list, 6);
		click(lost.findViewById(R.id.btn_study));
		waitFor(() -> "下载出错".equals(toast()));
		// A failed download shows an error toast and starts no viewer.
		assertNull(shadowOf(lost).getNextStartedActivity());
	}

	@Test
	public void namesLongerThanSixAreCutAndAMissingStudyCountIsZero() {
		// Removing studyCount from resource 1014 makes the third category's first cell show 0.
		resource(1014).remove("studyCount");
		ResourcesActivity res = resources();
		// Worked example: the eight-character 小学数学同步练习 becomes its first six characters plus
		// "...", while the six-character 交通安全知识 is kept whole.
		assertEquals("小学数学同步...", text(cell(res, 0, 0), R.id.tv_tittle));
		assertEquals("交通安全知识", text(cell(res, 2, 0), R.id.tv_tittle));
		assertEquals("0人已学习", text(cell(res, 2, 0), R.id.tv_learnnum));
	}

	@Test
	public void listEndpointAndFiltersFollowTheCategoryAndChosenFilters() {
		ResourcesActivity res = resources();
		ResourceSelTypeListActivity chinese = loaded(filtered(res, 0, "grade", 401.0, "sub", 12.0), 4);
		for (int i = 0; i < 4; i++) assertEquals("学科：语文", text(row(chinese.adapter, i), R.id.tv_subject));
		// The per-id endpoint is now refused, so the 兴趣爱好 lists below must load without it.
		server.on("app/getresinfi_byid", r -> {
			throw new SchoolServer.Refused("默认接口");
		});
		ResourceSelTypeListActivity hobby = category(res, 1, 2);
		assertEquals("兴趣爱好", text(hobby.getWindow().getDecorView(), R.id.tv_title));
		ResourceSelTypeListActivity drawing = loaded(filtered(res, 1, "hobby", 22.0, "sub", 99.0), 1);
		assertEquals("儿童简笔画入门", text(row(drawing.adapter, 0), R.id.tv_course));
	}

	@SuppressWarnings("unchecked")
	private static ResourceSelTypeListActivity filtered(ResourcesActivity res, int category, Object... filters) {
		Map<String, Object> sel = new LinkedHashMap<>();
		for (int i = 0; i < filters.length; i += 2) sel.put((String) filters[i], new HashMap<>(Collections.singletonMap("id", filters[i + 1])));
		SerializableMap m = new SerializableMap();
		m.setMap1((Map<String, Object>) res.mAdapter.getItem(category));
		m.setMap(sel);
		Intent in = new Intent(res, ResourceSelTypeListActivity.class).putExtra("selTypemap", m);
		return Robolectric.buildActivity(ResourceSelTypeListActivity.class, in).setup().get();
	}
}
