/*
 * Checks the owner's orders tab and the screens it leads to: the bids list in
 * ViewQiangDanActivity, choosing and revoking a driver, and OrderInfoActivity. setUp publishes one
 * order for user 1 over HTTP and keeps its orderId; bid() and other direct posts play the drivers'
 * side or change state behind the open screens. The tab is always hosted by MainActivity through
 * ordersTab(), and later screens are built from the intent the tab started. Row positions skip the
 * pull header, as row() does.
 */
package com.drabebex.logistics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabebex.logistics.R;
import com.drabebex.logistics.TestSupport;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The orders tab, the bids on an order and an order's details. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	/**
	 * Id of the order published in setUp, as returned by the backend.
	 */
	private int orderId;

	@Before
	public void setUp() throws Exception {
		TestSupport.backend();
		TestSupport.loginOwner();
		orderId = number(post("goods/publish", "userId=1&start_date=2030-05-20&pickup_addr=北京市&pickup_fulladdr=北京市 北京市 朝阳区 建国路1号"
				+ "&delivery_addr=上海市&delivery_full_addr=上海市 上海市 浦东新区 世纪大道2号&type=建材&weight=10&car_type=厢式货车&car_length=9.6"
				+ "&acceptance_phone=13800138000&hope_price=3000&note=轻放&driverIds="), "orderId");
	}

	/** POSTs a form to the stand-in as another party (a driver's app, the owner elsewhere) would. */
	static String post(String path, String form) throws IOException {
		// Each value is URL-encoded on its own, so spaces and non-ASCII text survive while the &
		// and = separators are kept; the limit of 2 keeps any = inside a value, and an empty value
		// such as driverIds= stays empty.
		StringBuilder body = new StringBuilder();
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			body.append(body.length() == 0 ? "" : "&").append(kv[0]).append('=').append(URLEncoder.encode(kv[1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8888/" + path).openConnection();
		c.setDoOutput(true);
		// try-with-resources closes the body stream before the response is read.
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	static int number(String json, String key) {
		// Reads one integer field of the response object, such as orderId from a publish or rushId
		// from a bid.
		return JsonParser.parseString(json).getAsJsonObject().get(key).getAsInt();
	}

	/** The orders tab as MainActivity hosts it. */
	static OrderListActivity ordersTab() {
		// MainActivity is set up first and made the parent before setup(), so the tab runs hosted,
		// as in the app.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ActivityController<OrderListActivity> c = Robolectric.buildActivity(OrderListActivity.class);
		shadowOf(c.get()).setParent(main);
		return c.setup().get();
	}

	/** The list's row for the item at index, as the adapter binds it now (row 0 is the pull header). */
	static View row(Activity activity, int listId, int index) {
		ListView list = (ListView) activity.findViewById(listId);
		TestSupport.waitFor(() -> list.getCount() > index + 2);
		return list.getAdapter().getView(index + 1, null, list);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Posts one driver's bid on the order and returns its rushId, which selecting that bid needs.
	 */
	private int bid(int driverId, String price) throws IOException {
		return number(post("order/rush", "driverId=" + driverId + "&orderId=" + orderId + "&price=" + price), "rushId");
	}

	@Test
	public void pendingOrderNotifiesTheDriversOfItsLine() {
		OrderListActivity orders = ordersTab();
		View row = row(orders, R.id.listView1, 0);
		assertEquals("北京市", text(row, R.id.start_address));
		assertEquals("上海市", text(row, R.id.end_address));
		assertEquals("建材 10吨 厢式货车", text(row, R.id.car_type));
		// A fresh order has no bids, so the count is 0 and the view-bids button stays hidden.
		assertEquals("0", text(row, R.id.num));
		assertTrue(text(row, R.id.time).startsWith("剩余"));
		assertEquals(View.GONE, row.findViewById(R.id.view_qiangdan).getVisibility());

		row.findViewById(R.id.notification_driver).performClick();
		TestSupport.waitFor(() -> "已通知此线路上的车主".equals(ShadowToast.getTextOfLatestToast()));
	}

	// A bid is chosen at a price, then the orders tab revokes the chosen driver
	@Test
	public void choosingABidderAtAPriceThenRevokingIt() throws IOException {
		bid(101, "2800");
		OrderListActivity orders = ordersTab();
		View row = row(orders, R.id.listView1, 0);
		// After one bid the row counts 1 and shows the view-bids button.
		assertEquals("1", text(row, R.id.num));
		row.findViewById(R.id.view_qiangdan).performClick();
		ViewQiangDanActivity bids = Robolectric.buildActivity(ViewQiangDanActivity.class,
				TestSupport.started(orders, ViewQiangDanActivity.class)).setup().get();

		View bidRow = row(bids, R.id.dragListView1, 0);
		assertEquals("王师傅", text(bidRow, R.id.name));
		assertEquals("车主报价：2800元", text(bidRow, R.id.price));
		bidRow.findViewById(R.id.call).performClick();
		assertEquals("tel:13900000101", shadowOf(bids).getNextStartedActivity().getData().toString());
		((ListView) bids.findViewById(R.id.dragListView1)).performItemClick(bidRow, 1, 1);
		assertEquals(101, TestSupport.started(bids, VanInfoActivity.class).getIntExtra("driverId", 0));

		bidRow.findViewById(R.id.select).performClick();
		Dialog price = ShadowDialog.getLatestDialog();
		// Confirming with an empty price only shows a toast and keeps the dialog open; a price
		// then selects the bid and closes the bids screen.
		price.findViewById(R.id.sure_price).performClick();
		assertEquals("请输入意愿价格", ShadowToast.getTextOfLatestToast());
		assertTrue(price.isShowing());
		((EditText) price.findViewById(R.id.edit_price)).setText("2600");
		price.findViewById(R.id.sure_price).performClick();
		TestSupport.waitFor(() -> bids.isFinishing());
		assertEquals("选择成功", ShadowToast.getTextOfLatestToast());

		// Once the tab reloads, the row's title changes from the bid count to the chosen driver,
		// and num holds the driver's name instead of a number.
		TestSupport.waitFor(() -> "已选司机:".equals(text(row(orders, R.id.listView1, 0), R.id.title)));
		View chosen = row(orders, R.id.listView1, 0);
		assertEquals("王师傅", text(chosen, R.id.num));
		// Revoking from the tab returns the row to its bid-count form with the view-bids button
		// visible again.
		chosen.findViewById(R.id.cancel_select).performClick();
		TestSupport.waitFor(() -> "抢单人数:".equals(text(row(orders, R.id.listView1, 0), R.id.title)));
		assertEquals(View.VISIBLE, row(orders, R.id.listView1, 0).findViewById(R.id.view_qiangdan).getVisibility());
	}

	// A choice made meanwhile (the tab not yet reloaded) is revoked from the bids screen, after a second page
	@Test
	public void bidsScreenRevokesTheChosenDriver() throws IOException {
		// Eleven bids: 102 at 2500, whose rushId is kept, and 103 to 112; ten plus the two extra
		// rows make the first count of 12, and loading more adds the eleventh for 13.
		int rushId = bid(102, "2500");
		for (int driver = 103; driver <= 112; driver++) {
			bid(driver, "2600");
		}
		OrderListActivity orders = ordersTab();
		View row = row(orders, R.id.listView1, 0);
		// The driver is chosen directly after the tab has loaded, so the tab's row is stale while
		// the bids screen loads the choice.
		post("order/selectDriver", "userId=1&rushId=" + rushId + "&price=2500");
		row.findViewById(R.id.view_qiangdan).performClick();
		ViewQiangDanActivity bids = Robolectric.buildActivity(ViewQiangDanActivity.class,
				TestSupport.started(orders, ViewQiangDanActivity.class)).setup().get();
		ListView list = (ListView) bids.findViewById(R.id.dragListView1);
		TestSupport.waitFor(() -> list.getCount() == 12);
		// The last position is the footer holding load_more_view.
		list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.load_more_view).performClick();
		TestSupport.waitFor(() -> list.getCount() == 13);

		// Row 0 is the chosen bid, showing unselect; revoking turns its button back to select and
		// keeps all 13 rows loaded.
		row(bids, R.id.dragListView1, 0).findViewById(R.id.unselect).performClick();
		TestSupport.waitFor(() -> "撤销成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, row(bids, R.id.dragListView1, 0).findViewById(R.id.select).getVisibility());
		assertEquals(13, list.getCount());
		// The revoke is checked in the backend's order info too, not only on screen.
		assertTrue(post("order/info", "userId=1&orderId=" + orderId).contains("\"status\":1"));
	}

	@Test
	public void orderDetailsShowTheOrderAndItsDriver() throws IOException {
		// The bid is 2800 but the driver is chosen at 2700, so the details show 3000 expected and
		// 2700 agreed.
		post("order/selectDriver", "userId=1&rushId=" + bid(101, "2800") + "&price=2700");
		OrderListActivity orders = ordersTab();
		row(orders, R.id.listView1, 0).findViewById(R.id.order_info_layout).performClick();
		Intent intent = TestSupport.started(orders, OrderInfoActivity.class);
		OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, intent).setup().get();
		View root = info.getWindow().getDecorView();

		// The details load asynchronously; a non-empty order code means the fields are filled.
		TestSupport.waitFor(() -> text(root, R.id.ordercode).length() > 0);
		assertEquals("订单编号：" + orderId, text(root, R.id.ordercode));
		assertEquals("订单状态：已选司机", text(root, R.id.status));
		assertEquals("装货地址：北京市 北京市 朝阳区 建国路1号", text(root, R.id.start_addr));
		assertEquals("卸货地址：上海市 上海市 浦东新区 世纪大道2号", text(root, R.id.end_addr));
		assertEquals("货物：建材 10吨", text(root, R.id.goods_type));
		assertEquals("车型车长：厢式货车 9.6米", text(root, R.id.car_length_type));
		assertEquals("期望运费：3000元", text(root, R.id.price));
		assertEquals("成交运费：2700元", text(root, R.id.heji));
		assertEquals("装货日期：2030-05-20", text(root, R.id.start_time));
		assertTrue(text(root, R.id.car_location).startsWith("车辆位置：北京市朝阳区"));
		assertEquals(View.GONE, root.findViewById(R.id.receiver_code).getVisibility());

		// call_layout dials the chosen driver's phone, the same number the bid row's call button
		// dialled.
		root.findViewById(R.id.call_layout).performClick();
		assertEquals("tel:13900000101", shadowOf(info).getNextStartedActivity().getData().toString());
	}
}
