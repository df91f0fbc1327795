/*
 * Drives the goods publishing form opened from the home page: the date dialog; the city, goods
 * type and weight pickers; the car type and length results; the favourite-driver picker; and the
 * publish button. Real pickers are built from the intents the form starts, and their results are
 * fed back by hand; car type and length are answered without opening their screens. The tests then
 * check the success screen, the orders list and what the backend pushed to the chosen driver, and
 * separately the order in which missing fields are named.
 */
package com.drabebex.logistics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabebex.logistics.R;
import com.drabebex.logistics.TestSupport;
import com.drabebex.logistics.bean.CarLengthBean;
import com.drabebex.logistics.bean.CarType;

import java.io.Serializable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Publishing goods from the home page, and the checks before anything is sent. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryTest {

	/**
	 * Every test starts logged in as the owner against a reseeded backend.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.backend();
		TestSupport.loginOwner();
	}

	private static DeliveryActivity fromHomePage() {
		MainPageNewActivity home = Robolectric.buildActivity(MainPageNewActivity.class).setup().get();
		home.findViewById(R.id.drawableCenterButton2).performClick();
		return Robolectric.buildActivity(DeliveryActivity.class, TestSupport.started(home, DeliveryActivity.class)).setup().get();
	}

	/** Opens a list picker from the form, taps the rows showing these texts, and hands its result back. */
	private static void choose(Activity form, int viewId, Class<? extends Activity> picker, String... rows) {
		form.findViewById(viewId).performClick();
		Intent intent = TestSupport.started(form, picker);
		Activity screen = Robolectric.buildActivity(picker, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		for (String row : rows) {
			// Rows can arrive after each tap, so the adapter is awaited before every search.
			TestSupport.waitFor(() -> list.getAdapter() != null);
			int i = 0;
			// Scans rows by the text in their item view until one matches; the row has to exist.
			while (!row.equals(OrdersTest.text(list.getAdapter().getView(i, null, list), R.id.item))) {
				i++;
			}
			list.performItemClick(null, i, i);
		}
		// After the last tap the picker must have closed itself, and its result code and intent
		// are delivered to the form as the system would deliver them.
		assertTrue(screen.isFinishing());
		shadowOf(form).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** For the car type and length pickers: hands back what they return. */
	private static void handBack(Activity form, int viewId, Class<?> picker, Serializable data) {
		form.findViewById(viewId).performClick();
		// Fakes the picker's reply with result code 1 and the chosen object under the data extra,
		// without building the picker.
		shadowOf(form).receiveResult(TestSupport.started(form, picker), 1, new Intent().putExtra("data", data));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void publishesGoodsSentToAFavouriteAndOpensTheTrucksOfItsLine() throws Exception {
		// Saves two favourite drivers for user 1 directly through the backend, driver 102 first.
		OrdersTest.post("favorites/save", "userId=1&driverId=102");
		OrdersTest.post("favorites/save", "userId=1&driverId=101");
		// The orders tab is opened before publishing so its first row can be checked afterwards.
		OrderListActivity orders = OrdersTest.ordersTab();
		DeliveryActivity form = fromHomePage();

		form.findViewById(R.id.select_date_layout).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 4 shows as 05 in the form.
		date.updateDate(2030, 4, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> "2030-05-20".equals(text(form, R.id.date)));
		choose(form, R.id.start_address_layout, SelectCityActivity.class, "北京市", "北京市", "朝阳区");
		assertEquals("北京市 北京市 朝阳区", text(form, R.id.start_address));
		((EditText) form.findViewById(R.id.start_address_info)).setText("建国路1号");
		choose(form, R.id.end_address_layout, SelectCityActivity.class, "上海市", "上海市", "浦东新区");
		choose(form, R.id.select_goods_type_layout, SelectGoodsTypeActivity.class, "建材");
		choose(form, R.id.weight_layout, SelectWeightActivity.class, "10吨");
		CarType type = new CarType();
		type.setType("厢式货车");
		handBack(form, R.id.select_cartype_layout, SelectCarTypeActivity.class, type);
		CarLengthBean.CarLength length = new CarLengthBean().new CarLength();
		length.setLength("9.6");
		handBack(form, R.id.select_carlength_layout, SelectCarLengthActivity.class, length);
		// The form appends the metre unit to the length it was handed.
		assertEquals("9.6米", text(form, R.id.car_length));
		((EditText) form.findViewById(R.id.phone)).setText("13800138000");
		((EditText) form.findViewById(R.id.price)).setText("3000");

		form.findViewById(R.id.send_fav_person).performClick();
		Intent favIntent = TestSupport.started(form, SendMyFavPersonActivity.class);
		SendMyFavPersonActivity favs = Robolectric.buildActivity(SendMyFavPersonActivity.class, favIntent).setup().get();
		View checked = OrdersTest.row(favs, R.id.dragListView1, 0);
		((CheckBox) checked.findViewById(R.id.imageView1)).setChecked(true);
		ListView favList = (ListView) favs.findViewById(R.id.dragListView1);
		// The first favourite was ticked. Reusing its row as the view for position 2 must come
		// back unticked, so a recycled row carries no stale check.
		assertFalse(((CheckBox) favList.getAdapter().getView(2, checked, favList).findViewById(R.id.imageView1)).isChecked());
		favs.findViewById(R.id.top_right).performClick();
		assertTrue(favs.isFinishing());
		shadowOf(form).receiveResult(favIntent, shadowOf(favs).getResultCode(), shadowOf(favs).getResultIntent());
		// Confirming sends back one chosen driver, and the form's button now counts it.
		assertEquals("发送给1位收藏的司机", text(form, R.id.send_fav_person));

		form.findViewById(R.id.publish).performClick();
		TestSupport.waitFor(() -> form.isFinishing());
		PublishSuccessActivity done = Robolectric.buildActivity(PublishSuccessActivity.class,
				TestSupport.started(form, PublishSuccessActivity.class)).setup().get();
		done.findViewById(R.id.view_car).performClick();
		// The truck search opens with only the start and end cities, not the districts.
		Intent trucks = TestSupport.started(done, LookingCarActivity.class);
		assertEquals("北京市", trucks.getStringExtra("start"));
		assertEquals("上海市", trucks.getStringExtra("end"));

		assertEquals("建材 10吨 厢式货车", OrdersTest.text(OrdersTest.row(orders, R.id.listView1, 0), R.id.car_type));
		// Driver 101 was saved last and received the goods, so the first favourite row is the one
		// saved most recently. The goods carry the full pickup address and ispush 1.
		String pushed = OrdersTest.post("goods/myGoodsList", "userId=1&driverId=101");
		assertTrue(pushed.contains("\"pickup_fulladdr\":\"北京市 北京市 朝阳区 建国路1号\""));
		assertTrue(pushed.contains("\"ispush\":\"1\""));
	}

	@Test
	public void publishNamesEachMissingRequiredFieldInTurn() {
		DeliveryActivity form = fromHomePage();
		// Each publish stops at the first missing field, in the order start, end, goods type,
		// weight, phone, and nothing is started.
		form.findViewById(R.id.publish).performClick();
		assertEquals("请选择出发地", ShadowToast.getTextOfLatestToast());
		choose(form, R.id.start_address_layout, SelectCityActivity.class, "北京市", "北京市", "东城区");
		form.findViewById(R.id.publish).performClick();
		assertEquals("请选择目的地", ShadowToast.getTextOfLatestToast());
		choose(form, R.id.end_address_layout, SelectCityActivity.class, "上海市", "上海市", "黄浦区");
		form.findViewById(R.id.publish).performClick();
		assertEquals("请选择货物类型", ShadowToast.getTextOfLatestToast());
		choose(form, R.id.select_goods_type_layout, SelectGoodsTypeActivity.class, "普通货物");
		form.findViewById(R.id.publish).performClick();
		assertEquals("请选择货物重量", ShadowToast.getTextOfLatestToast());
		choose(form, R.id.weight_layout, SelectWeightActivity.class, "5吨");
		form.findViewById(R.id.publish).performClick();
		assertEquals("请输入联系电话", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertNull(shadowOf(form).getNextStartedActivity());

		((EditText) form.findViewById(R.id.phone)).setText("13800138000");
		// Date, price and car details are not required. An end region whose picker closes after
		// one tap replaces the end, and the form then publishes.
		choose(form, R.id.end_address_layout, SelectCityActivity.class, "香港特别行政区");
		form.findViewById(R.id.publish).performClick();
		TestSupport.waitFor(form::isFinishing);
		// The success screen receives the end region as its end extra.
		assertEquals("香港特别行政区", TestSupport.started(form, PublishSuccessActivity.class).getStringExtra("end"));
	}
}
