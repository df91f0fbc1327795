/*
 * Checks the owner's message screens: drivers' bids on an order produce messages in
 * MyMessageActivity, one message opens in MessageInfoActivity, and system notices list and open in
 * their own screens. setUp publishes one order through the app's own HttpClient and keeps its
 * orderId, so bid() can post driver bids against it over HTTP. The row, text and post helpers come
 * from MallTest, so row positions skip the pull header the same way.
 */
package com.drabebex.logistics.activity;

import static com.drabebex.logistics.activity.MallTest.post;
import static com.drabebex.logistics.activity.MallTest.row;
import static com.drabebex.logistics.activity.MallTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.drabebex.logistics.R;
import com.drabebex.logistics.TestSupport;
import com.drabebex.logistics.http.HttpClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The owner's messages (written by drivers' bids), one message, the system notices. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	private int orderId;

	@Before
	public void setUp() throws Exception {
		TestSupport.backend();
		TestSupport.loginOwner();
		// The AtomicReference lets the callback hand the response JSON back to the test, which
		// then waits until it is set.
		AtomicReference<String> answer = new AtomicReference<>();
		new HttpClient().publishGoods(job -> answer.set(job.jsonString), 1, "2030-01-01", "北京市", "北京市朝阳区",
				"上海市", "上海市浦东新区", "家电", "5", "厢式货车", "9.6", "13800138000", "3000", "", "",
				"http://www.logistics.example:8888/goods/publish");
		TestSupport.waitFor(() -> answer.get() != null);
		// The orderId from the publish response is used by every bid and by the check that a
		// message opens its order.
		orderId = new Gson().fromJson(answer.get(), JsonObject.class).get("orderId").getAsInt();
	}

	/** A driver bids on the order in the drivers' app. */
	private void bid(int driverId) throws Exception {
		post("order/rush", "driverId=" + driverId + "&orderId=" + orderId + "&price=2800");
	}

	/**
	 * Returns the resource id the row's left icon was created from, which tells read messages from
	 * unread ones.
	 */
	private static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.left_icon)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aBidShowsAsAMessageThatOpensItsOrder() throws Exception {
		// Each bid writes one message; with the list's two extra rows, two bids give the count of
		// 4 that drops to 3 after one delete.
		bid(101);
		bid(102);
		MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		View newest = row(messages, R.id.dragListView1, 0);
		assertEquals("我的消息", text(messages, R.id.title));
		// weidu marks an unread message; opening it switches the icon to my_message_icon once the
		// list reloads.
		assertEquals(R.drawable.weidu, icon(newest));
		assertTrue(text(newest, R.id.content).contains("抢了您从北京市到上海市的货源"));
		assertEquals("北京市", text(newest, R.id.start_addr));
		View top = messages.findViewById(R.id.top_right);
		assertEquals(View.VISIBLE, top.getVisibility());

		newest.performClick();
		assertEquals(orderId, TestSupport.started(messages, OrderInfoActivity.class).getIntExtra("orderId", 0));
		TestSupport.waitFor(() -> icon(row(messages, R.id.dragListView1, 0)) == R.drawable.my_message_icon);

		// top_right enters edit mode, relabels itself and shows a delete icon on each row.
		top.performClick();
		assertEquals("完成", text(messages, R.id.top_right));
		View first = row(messages, R.id.dragListView1, 0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.del_icon).getVisibility());
		first.findViewById(R.id.del_icon).performClick();
		ListView list = (ListView) messages.findViewById(R.id.dragListView1);
		TestSupport.waitFor(() -> list.getCount() == 3);
		assertEquals(View.VISIBLE, top.getVisibility());
	}

	@Test
	public void deletingTheLastMessageHidesEdit() throws Exception {
		bid(101);
		MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		row(messages, R.id.dragListView1, 0);
		messages.findViewById(R.id.top_right).performClick();
		row(messages, R.id.dragListView1, 0).findViewById(R.id.del_icon).performClick();
		ListView list = (ListView) messages.findViewById(R.id.dragListView1);
		// The two remaining rows are the list's extra rows, so no message is left, and the edit
		// button is hidden and given back its normal label.
		TestSupport.waitFor(() -> list.getCount() == 2);
		assertEquals(View.GONE, messages.findViewById(R.id.top_right).getVisibility());
		assertEquals("编辑", text(messages, R.id.top_right));
	}

	@Test
	public void oneMessageShowsItsDateAndText() throws Exception {
		bid(103);
		// The screen is opened by id alone, so the id and the expected text are read from the
		// backend's first page for user 1.
		JsonObject mine = new Gson().fromJson(post("user/message/mine", "userId=1&page=1"), JsonObject.class);
		JsonObject message = mine.getAsJsonObject("page").getAsJsonArray("content").get(0).getAsJsonObject();
		Intent intent = new Intent().putExtra("id", message.get("id").getAsInt());
		MessageInfoActivity info = Robolectric.buildActivity(MessageInfoActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> !text(info, R.id.content).isEmpty());
		assertEquals(message.get("message").getAsString(), text(info, R.id.content));
		assertTrue(text(info, R.id.date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
	}

	@Test
	public void systemNoticesOpenOneNotice() {
		// No bid or login is needed: notices come from the backend's own data, newest first, with
		// id 14 on top.
		SystemNotificationActivity notices = Robolectric.buildActivity(SystemNotificationActivity.class).setup().get();
		View newest = row(notices, R.id.dragListView1, 0);
		assertEquals("积分商城上新", text(newest, R.id.content));
		assertEquals(5, ((ListView) notices.findViewById(R.id.dragListView1)).getCount());
		newest.performClick();
		Intent intent = TestSupport.started(notices, SysMessageInfoActivity.class);
		assertEquals(14, intent.getIntExtra("id", 0));
		SysMessageInfoActivity notice = Robolectric.buildActivity(SysMessageInfoActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> !text(notice, R.id.content).isEmpty());
		assertEquals("积分商城新增行车记录仪、加油卡等商品，快来兑换吧。", text(notice, R.id.content));
		assertTrue(text(notice, R.id.date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
	}
}
