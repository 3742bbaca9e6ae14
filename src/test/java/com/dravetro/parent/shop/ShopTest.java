/*
 * Robolectric tests of the parent app's shop and order screens, run against the table data in the
 * inherited server.db, which a test may change before it opens a screen. The shop() and orders()
 * helpers log in as parent1, open the product list or the order list, and wait for their first
 * load. Tests then page, tap rows and read screen text. Pay success and order detail screens are
 * also built directly from hand-made intents, to check price, pay mode and validity formatting.
 */
package com.dravetro.parent.shop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.AdapterView;

import com.calsario.parent.R;
import com.dravetro.ServerTest;
import com.dravetro.parent.activity.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** The shop and the orders; the /10 price rule, pay modes and validity dates. */
public class ShopTest extends ServerTest {
	/**
	 * Builds the row view from the adapter and passes it to performItemClick, with pos as both
	 * position and id, so the item-click listener runs as for a real tap without any layout.
	 */
	static void tapRow(AdapterView<?> lv, int pos) {
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	/**
	 * Taps the fourth menu cell (index 3), then reads the list's private field address by
	 * reflection. It also waits for that field to stop being the empty string, because the buy
	 * screen's text includes the address.
	 */
	ProductListActivity shop() {
		MainActivity main = login("parent1");
		AdapterView<?> gv = main.findViewById(R.id.gv_menu);
		tapRow(gv, 3);
		ProductListActivity list = next(main, ProductListActivity.class);
		waitFor(() -> screen(list).contains("一年级") && !"".equals(ReflectionHelpers.getField(list, "address")));
		return list;
	}

	/**
	 * Waits for either the order-number label or the empty label, so it returns for both an empty
	 * and a filled order table.
	 */
	OrderListActivity orders() {
		MainActivity main = login("parent1");
		click(main.findViewById(R.id.rb_me));
		click(main.findViewById(R.id.tv_order));
		OrderListActivity list = next(main, OrderListActivity.class);
		waitFor(() -> screen(list).contains("订单编号") || screen(list).contains("暂无数据"));
		return list;
	}

	/**
	 * Needs at least one row in the table, since every copy starts from row 0. For example,
	 * copies("orders", 10, "orderNo", "X") adds ids 9000..9009 named 商品0..商品9 with orderNo X0..X9,
	 * while a Number value is put unchanged into each copy.
	 */
	void copies(String table, int n, String key, Object value) {
		JsonArray a = server.db.getAsJsonArray(table);
		for (int i = 0; i < n; i++) {
			// A deep copy, so setting id and name does not change row 0 itself.
			JsonObject o = a.get(0).getAsJsonObject().deepCopy();
			o.addProperty("id", 9000 + i);
			o.addProperty("name", "商品" + i);
			if (value instanceof Number) o.addProperty(key, (Number) value);
			else o.addProperty(key, value + "" + i);
			a.add(o);
		}
	}

	// List (2 pages) -> detail -> buy -> pay (unpaid); the payment callback's PaySuccess -> order / me tab; back refused.
	@Test
	public void shopBuysAndPaySuccessLeads() {
		// Drops the first order row so buying is not refused the way it is in
		// alreadyBoughtIsRefusedInListAndDetail.
		server.db.getAsJsonArray("orders").remove(0);
		// Amount 1995 is shown as 199.5 by the /10 rule; both pages together must hold 12 rows.
		copies("products", 9, "amount", 1995);
		ProductListActivity list = shop();
		list.onLoadMore();
		waitFor(() -> list.mData.size() == 12);
		tapRow(list.lv, 4);
		ProductActivity product = next(list, ProductActivity.class);
		assertTrue(screen(product).contains("商品0\n￥:199.5元"));
		click(product.findViewById(R.id.bt_buy));
		BuyActivity buy = next(product, BuyActivity.class);
		assertTrue(screen(buy).contains("商品名称：商品0\n￥:199.5元\n收货地址：广东省深圳市南山区阳光小学一年级一年级(1)班"));
		click(buy.findViewById(R.id.bt_pay));
		next(buy, PayActivity.class);
		// The pay screen opens but reports a server error, so the success screen below is built
		// directly from an intent.
		assertEquals("服务器请求错误", toast());

		// Reuses the product extra the buy screen received, so the success and order screens name
		// 商品0.
		Intent paid = new Intent().putExtra("product", buy.getIntent().getSerializableExtra("product"))
				.putExtra("orderNum", "NO1").putExtra("orderTime", "2016-09-01 09:30:00").putExtra("address", "地址");
		PaySuccessActivity ok = Robolectric.buildActivity(PaySuccessActivity.class, paid).setup().get();
		assertTrue(screen(ok).startsWith("订单详情\n支付成功\n您已成功订购“商品0”商品\n订单编号：NO1"));
		// Sends a whole back press (down, then up); it must be refused with a toast while the
		// activity stays open.
		ok.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ok.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("请点击完成", toast());
		assertFalse(ok.isFinishing());
		click(ok.findViewById(R.id.tvBack));
		OrderActivity order = next(ok, OrderActivity.class);
		assertTrue(screen(order).contains("收货地址：地址\n商品0\n￥:199.5元\n订单编号：NO1\n下单时间：2016-09-01 09:30:00\n"
				+ "有效时间：2016-09-01至2017-09-01\n支付方式：支付宝"));
		// getIntExtra defaults to 1 here, so reading 4 proves the index extra was set; the flags
		// must be exactly CLEAR_TOP.
		click(ok.findViewById(R.id.bt_finish));
		Intent main = shadowOf(ok).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(4, main.getIntExtra("index", 1));
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
	}

	// isBuy false (the child has an order): the list's and the detail's buy buttons refuse.
	@Test
	public void alreadyBoughtIsRefusedInListAndDetail() {
		ProductListActivity list = shop();
		click(list.lv.getAdapter().getView(1, null, list.lv).findViewById(R.id.bt_buy));
		assertEquals("该商品您已购买过请勿重复购买，订单管理内可查看购买详情！", toast());
		tapRow(list.lv, 2);
		ProductActivity product = next(list, ProductActivity.class);
		click(product.findViewById(R.id.bt_buy));
		assertNull(shadowOf(product).getNextStartedActivity());
		// Neither buy button may have started anything after the detail screen opened.
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	// The me tab's order list, 2 pages -> the order's detail (pay mode, validity).
	@Test
	public void ordersPagedToDetail() {
		// Ten copies plus the existing order make 11 orders, which fill the 10-row first page and
		// one row on page 2.
		copies("orders", 10, "orderNo", "X");
		OrderListActivity list = orders();
		list.onLoadMore();
		waitFor(() -> list.mData.size() == 11);
		tapRow(list.lv, 1);
		OrderActivity order = next(list, OrderActivity.class);
		assertTrue(screen(order).contains("一年级数学同步辅导(一年)\n￥:199.0元\n订单编号：201609010930001\n"
				+ "下单时间：2016-09-01 09:30:00\n有效时间：2016-09-01至2017-09-01\n支付方式：微信"));
	}

	// Paging: no request past the last page, refresh replaces page 1, no orders -> the not-found view.
	@Test
	public void orderPagingBranches() {
		copies("orders", 10, "orderNo", "X");
		OrderListActivity list = orders();
		assertEquals(10, list.mData.size());
		list.onLoadMore();
		waitFor(() -> list.mData.size() == 11);
		// A third load past the last page must not advance pageNumber beyond 2.
		list.onLoadMore();
		assertEquals(2, list.pageNumber);
		// Refresh goes back to page 1 and replaces the rows instead of appending them, so the size
		// drops back to 10; isRefrensh false shows the refresh has finished.
		list.onRefresh();
		waitFor(() -> list.mData.size() == 10 && !list.isRefrensh);
		// JsonObject.add replaces the orders member with an empty array, so a freshly opened list
		// shows the empty view.
		server.db.add("orders", new JsonArray());
		assertTrue(screen(orders()).contains("暂无数据"));
	}

	/**
	 * Builds the Order by hand and opens OrderActivity with it as the "order" extra, with no
	 * server involved; it returns the screen text.
	 */
	String detail(double amount, int type, String time, int days) {
		Order o = new Order();
		o.setAmount(amount);
		o.setType(type);
		o.setCreateTime(time);
		o.setDayCount(days);
		return screen(Robolectric.buildActivity(OrderActivity.class, new Intent().putExtra("order", o)).setup().get());
	}

	// The /10 price keeps tenths; pay modes 0/1/other; validity from getDateAfter over year end, leap year, 0 days.
	@Test
	public void orderDetailPriceTenthsPayModeAndValidity() {
		// 1995/10 gives 199.5 and type 1 gives 微信; 23:59:59 plus one day crosses into 2016-01-01,
		// and only the dates are shown.
		assertTrue(detail(1995, 1, "2015-12-31 23:59:59", 1).contains("有效时间：2015-12-31至2016-01-01\n支付方式：微信\n￥:199.5元"));
		// 5/10 gives 0.5 and type 7 gives the unknown label; 2016 contains Feb 29, so 366 days
		// after 2016-02-28 is 2017-02-28.
		assertTrue(detail(5, 7, "2016-02-28 00:00:00", 366).contains("有效时间：2016-02-28至2017-02-28\n支付方式：未知的方式\n￥:0.5元"));
		// Zero days gives the same start and end date; type 0 gives 支付宝.
		assertTrue(detail(0, 0, "2016-02-28 10:00:00", 0).contains("有效时间：2016-02-28至2016-02-28\n支付方式：支付宝\n￥:0.0元"));
	}
}
