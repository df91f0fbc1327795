/*
 * Exercises the points mall: the goods list and points balance in IntegralMallActivity, the goods
 * detail screen, the exchange form in DoexchangeActivity, and the exchange log both as a tab and
 * in ExchangeLogActivity. Backend state is arranged before a screen opens by posting exchanges
 * over HTTP through post(), so the app later reads data it did not write itself. The row, text and
 * post helpers are package-visible and reused by MessagesTest. Most screens are built from the
 * intent the previous screen started, so each step checks exactly the extras passed along.
 */
package com.drabebex.logistics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabebex.logistics.R;
import com.drabebex.logistics.TestSupport;
import com.drabebex.logistics.bean.GoodsInfoBean2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The points mall, exchanging goods and the exchange log. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.backend();
	}

	/** Another client's call straight to the stand-in (test setup only). */
	static String post(String path, String form) throws IOException {
		// setDoOutput(true) makes the request a POST carrying the form as its body; reading the
		// input stream completes the request and returns the whole response as UTF-8 text.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8888/" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The list's row at index (after the pull-to-refresh header), once loaded. */
	static View row(Activity activity, int listId, int index) {
		ListView list = (ListView) activity.findViewById(listId);
		// A count above index + 2 covers the pull header at position 0, the wanted item and one
		// more entry after it; index 0, for example, needs a count of at least 3.
		TestSupport.waitFor(() -> list.getCount() > index + 2);
		// Position index + 1 skips the header, and getView builds a fresh row bound to that item.
		return list.getAdapter().getView(index + 1, null, list);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		// Looking up from the decor view also finds views outside the content layout, such as the
		// title bar.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static void exchange(int goodsId) throws IOException {
		// Each call spends points for user 1; the balances below show goods 21 costing 100 and a
		// starting balance of 500.
		post("mall/doExchange", "userId=1&goodsId=" + goodsId + "&address=北京&phone=13800138000&name=张先生&remark=&point=0&num=1");
	}

	@Test
	public void theMallShowsPointsGoodsLogAndRules() throws Exception {
		TestSupport.loginOwner();
		exchange(21);
		IntegralMallActivity mall = Robolectric.buildActivity(IntegralMallActivity.class).setup().get();
		// 400 is the starting 500 less the 100 points of the one goods-21 exchange made above.
		TestSupport.waitFor(() -> "400".equals(text(mall, R.id.point)));
		View first = row(mall, R.id.listView1, 0);
		assertEquals("洗车券", text(first, R.id.goods_name));
		assertEquals(7, ((ListView) mall.findViewById(R.id.listView1)).getCount());

		first.performClick();
		Intent details = TestSupport.started(mall, GoodsInfoActivity2.class);
		GoodsInfoActivity2 info = Robolectric.buildActivity(GoodsInfoActivity2.class, details).setup().get();
		assertEquals("洗车券", text(info, R.id.goodsname));
		assertEquals("100积分", text(info, R.id.point));
		assertEquals("全国合作门店通用", text(info, R.id.content));
		// The detail screen passes its goods on as the serializable obj extra, still carrying id
		// 21.
		info.findViewById(R.id.duihuan).performClick();
		Intent fromDetails = TestSupport.started(info, DoexchangeActivity.class);
		assertEquals(21, ((GoodsInfoBean2.GoodsInfo2) fromDetails.getSerializableExtra("obj")).getId());
		// The exchange button inside the row opens the form directly, skipping the detail screen.
		first.findViewById(R.id.duihuan).performClick();
		TestSupport.started(mall, DoexchangeActivity.class);

		// The second tab shows the points log newest first: the goods-21 exchange at -100 above an
		// earlier +200 entry.
		mall.findViewById(R.id.radio_button2).performClick();
		View log = row(mall, R.id.listView2, 0);
		assertEquals("兑换洗车券", text(log, R.id.reward_type));
		assertEquals("-100", text(log, R.id.reward_value));
		assertEquals("+200", text(row(mall, R.id.listView2, 1), R.id.reward_value));
		// An exchange made outside the app shows up only after pull-to-refresh reloads the log.
		exchange(22);
		TestSupport.pullToRefresh((ListView) mall.findViewById(R.id.listView2));
		TestSupport.waitFor(() -> "兑换保温杯".equals(text(row(mall, R.id.listView2, 0), R.id.reward_type)));

		mall.findViewById(R.id.exchange_log).performClick();
		TestSupport.started(mall, ExchangeLogActivity.class);
		// top_right opens the rules screen, which is built from the started intent to check its
		// title and text.
		mall.findViewById(R.id.top_right).performClick();
		RulesActivity rules = Robolectric.buildActivity(RulesActivity.class, TestSupport.started(mall, RulesActivity.class))
				.setup().get();
		assertEquals("积分规则", text(rules, R.id.title));
		assertTrue(text(rules, R.id.content).contains("积分不足时不能兑换"));
		rules.findViewById(R.id.back).performClick();
		assertTrue(rules.isFinishing());
	}

	@Test
	public void withoutAUserExchangingAsksToLogIn() {
		// No loginOwner here: both exchange buttons, in the row and on the detail screen, lead to
		// LoginActivity, while opening the details still works.
		IntegralMallActivity mall = Robolectric.buildActivity(IntegralMallActivity.class).setup().get();
		View first = row(mall, R.id.listView1, 0);
		first.findViewById(R.id.duihuan).performClick();
		TestSupport.started(mall, LoginActivity.class);
		first.performClick();
		GoodsInfoActivity2 info = Robolectric.buildActivity(GoodsInfoActivity2.class,
				TestSupport.started(mall, GoodsInfoActivity2.class)).setup().get();
		info.findViewById(R.id.duihuan).performClick();
		TestSupport.started(info, LoginActivity.class);
	}

	/**
	 * Opens the exchange form from the row's own button for the goods at index and builds it from
	 * the intent the mall started.
	 */
	private DoexchangeActivity exchangeScreen(IntegralMallActivity mall, int index) {
		row(mall, R.id.listView1, index).findViewById(R.id.duihuan).performClick();
		return Robolectric.buildActivity(DoexchangeActivity.class, TestSupport.started(mall, DoexchangeActivity.class))
				.setup().get();
	}

	@Test
	public void anExchangeCostsItsPoints() {
		TestSupport.loginOwner();
		ActivityController<IntegralMallActivity> mallController = Robolectric.buildActivity(IntegralMallActivity.class).setup();
		IntegralMallActivity mall = mallController.get();
		DoexchangeActivity exchange = exchangeScreen(mall, 0);
		// Pausing the mall here lets the resume() at the end trigger the balance reload that is
		// checked there.
		mallController.pause();
		assertEquals("洗车券", text(exchange, R.id.title));
		assertEquals("张先生", text(exchange, R.id.name));
		// Two adds from one piece make three, shown as 300; one min leaves 2 at 200, so the point
		// field is quantity times the 100-point price.
		exchange.findViewById(R.id.add).performClick();
		exchange.findViewById(R.id.add).performClick();
		assertEquals("300", text(exchange, R.id.point));
		exchange.findViewById(R.id.min).performClick();
		assertEquals("2", text(exchange, R.id.goods_num));
		assertEquals("200", text(exchange, R.id.point));

		// Submit checks that a phone is present, then its format, then the address, one toast per
		// click, before anything is sent.
		exchange.findViewById(R.id.submit).performClick();
		assertEquals("请输入联系方式", ShadowToast.getTextOfLatestToast());
		((EditText) exchange.findViewById(R.id.phone)).setText("1380013");
		exchange.findViewById(R.id.submit).performClick();
		assertEquals("手机号码输入错误", ShadowToast.getTextOfLatestToast());
		((EditText) exchange.findViewById(R.id.phone)).setText("13800138000");
		exchange.findViewById(R.id.submit).performClick();
		assertEquals("请填写收货地址", ShadowToast.getTextOfLatestToast());
		((EditText) exchange.findViewById(R.id.address)).setText("北京市朝阳区");
		exchange.findViewById(R.id.submit).performClick();
		// The latest dialog must exist, be showing and be the success layout holding pop_sure, not
		// just any dialog.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.pop_sure) != null);
		Dialog success = ShadowDialog.getLatestDialog();
		success.findViewById(R.id.pop_sure).performClick();
		assertFalse(success.isShowing());
		assertTrue(exchange.isFinishing());

		mallController.resume();
		// 300 is the starting 500 less the 200 spent on two pieces.
		TestSupport.waitFor(() -> "300".equals(text(mall, R.id.point)));
	}

	@Test
	public void tooFewPointsAreRefused() {
		TestSupport.loginOwner();
		IntegralMallActivity mall = Robolectric.buildActivity(IntegralMallActivity.class).setup().get();
		// The goods at index 4 costs more than the balance, so the backend refuses it and the form
		// stays open.
		DoexchangeActivity exchange = exchangeScreen(mall, 4);
		((EditText) exchange.findViewById(R.id.phone)).setText("13800138000");
		((EditText) exchange.findViewById(R.id.address)).setText("北京市朝阳区");
		exchange.findViewById(R.id.submit).performClick();
		TestSupport.waitFor(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(exchange.isFinishing());
	}

	@Test
	public void theExchangeLogListsNewestFirst() throws Exception {
		TestSupport.loginOwner();
		// Goods 21 is exchanged before goods 22, so 22 heads the log.
		exchange(21);
		exchange(22);
		IntegralMallActivity mall = Robolectric.buildActivity(IntegralMallActivity.class).setup().get();
		mall.findViewById(R.id.exchange_log).performClick();
		ExchangeLogActivity log = Robolectric.buildActivity(ExchangeLogActivity.class,
				TestSupport.started(mall, ExchangeLogActivity.class)).setup().get();
		assertEquals("兑换记录", text(log, R.id.title));
		View newest = row(log, R.id.listView1, 0);
		assertEquals("保温杯", text(newest, R.id.reward_type));
		assertEquals("-200", text(newest, R.id.reward_value));
		// Times are shown to the minute.
		assertTrue(text(newest, R.id.reward_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals("-100", text(row(log, R.id.listView1, 1), R.id.reward_value));
		assertEquals(4, ((ListView) log.findViewById(R.id.listView1)).getCount());
		// A third exchange appears at the top only after pull-to-refresh.
		exchange(21);
		TestSupport.pullToRefresh((ListView) log.findViewById(R.id.listView1));
		TestSupport.waitFor(() -> "洗车券".equals(text(row(log, R.id.listView1, 0), R.id.reward_type)));
	}
}
