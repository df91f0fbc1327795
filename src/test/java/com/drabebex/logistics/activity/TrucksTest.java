/*
 * Exercises the truck list: paging, pull to refresh, the filter drawer with its pickers, row
 * actions, and the city picker on its own. openTruckList sets the shared looking and list fields
 * that rows, row and pick read, so it must run before them. Each picker is driven by pick: the
 * started intent is rebuilt as an activity, rows are tapped by their item text, and the result is
 * handed back to the list with receiveResult, as the framework would. List content comes from the
 * backend, so counts are polled with waitFor.
 */
package com.drabebex.logistics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabebex.logistics.R;
import com.drabebex.logistics.TestSupport;
import com.drabebex.logistics.bean.City;
import com.drabebex.logistics.http.HttpClient;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The truck list with its filter drawer, and the city picker. */
@RunWith(RobolectricTestRunner.class)
public class TrucksTest {

	/**
	 * Set by openTruckList; pick and the assertions on the list read it.
	 */
	private LookingCarActivity looking;

	/**
	 * Set together with looking; its adapter has a header row at 0 and a load-more footer as its
	 * last row.
	 */
	private ListView list;

	@Before
	public void setUp() throws Exception {
		TestSupport.backend();
	}

	@Test
	public void truckListPagesFiltersAndRows() {
		String[] answer = new String[1];
		// Certifies user 1, the owner logged in next, so that the call button later dials instead
		// of asking for certification; the one-element array lets the lambda store the reply.
		new HttpClient().authenticate(job -> answer[0] = job.jsonString, 1, "张三", "110101199001011234", "",
				"http://www.logistics.example:8888/user/authenticate");
		TestSupport.waitFor(() -> answer[0] != null);
		TestSupport.loginOwner();
		openTruckList();
		// The first page holds 10 trucks.
		TestSupport.waitFor(() -> rows() == 10);
		assertEquals("找到了超过11", text(looking, R.id.tishi_title) + text(looking, R.id.car_num_t));
		// Row 5 is rendered by reusing the first row as its convertView; both verification badges
		// must be hidden for this unverified driver.
		View unverified = list.getAdapter().getView(5, row(), list);
		assertEquals(View.GONE, unverified.findViewById(R.id.user_shi).getVisibility());
		assertEquals(View.GONE, unverified.findViewById(R.id.car_shi).getVisibility());
		// Clicking the load-more footer fetches the next page, bringing 10 rows to 11; pulling to
		// refresh then reloads only the first page.
		list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.load_more_view).performClick();
		TestSupport.waitFor(() -> rows() == 11);
		TestSupport.pullToRefresh(list);
		TestSupport.waitFor(() -> rows() == 10);

		looking.findViewById(R.id.saixuan).performClick();
		DrawerLayout drawer = (DrawerLayout) looking.findViewById(R.id.main_layout);
		// 60 frames of 16 ms with computeScroll called by hand advance the drawer's opening
		// animation.
		for (int frame = 0; frame < 60; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer.computeScroll();
		}
		assertTrue(drawer.isDrawerOpen(looking.findViewById(R.id.drawer_layout)));
		// Back closes the open drawer instead of leaving the screen.
		back(looking);
		assertFalse(looking.isFinishing());
		// The drawer is reopened, because back closed it.
		looking.findViewById(R.id.saixuan).performClick();
		pick(R.id.start_address, SelectCityActivity.class, "上海市", "上海市");
		pick(R.id.end_address, SelectCityActivity.class, "北京市", "北京市");
		pick(R.id.car_type_layout, SelectCarTypeActivity.class, "平板车");
		pick(R.id.car_length_layout, SelectCarLengthActivity.class, "13米");
		pick(R.id.weight_layout, SelectWeightActivity.class, "30吨");
		// The start field shows province and city joined by a space.
		assertEquals("上海市 上海市|平板车|13米|30吨", text(looking, R.id.start_address) + "|" + text(looking, R.id.car_type)
				+ "|" + text(looking, R.id.car_length) + "|" + text(looking, R.id.weight));
		looking.findViewById(R.id.sure_search).performClick();
		// The filtered search matches exactly one truck, whose driver id is 113.
		TestSupport.waitFor(() -> rows() == 1);
		assertEquals("上海市→北京市 找到了1", text(looking, R.id.start_address_t) + "→" + text(looking, R.id.end_address_t)
				+ " " + text(looking, R.id.tishi_title) + text(looking, R.id.car_num_t));
		View row = row();
		row.findViewById(R.id.call).performClick();
		Intent dial = shadowOf(looking).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:13900000113", dial.getAction() + " " + dial.getDataString());
		row.findViewById(R.id.content_layout).performClick();
		assertEquals(113, TestSupport.started(looking, VanInfoActivity.class).getIntExtra("driverId", 0));
		row.findViewById(R.id.push).performClick();
		assertEquals(113, TestSupport.started(looking, PushGoodsListActivity.class).getIntExtra("driverId", 0));
		// After change and a new search a different driver is first; clear below then leaves the
		// start as the former end point.
		looking.findViewById(R.id.change).performClick();
		looking.findViewById(R.id.sure_search).performClick();
		TestSupport.waitFor(() -> text(row(), R.id.name).equals("李师傅"));

		looking.findViewById(R.id.clear).performClick();
		// Clear resets the end point and car type to their placeholders but keeps the start.
		assertEquals("北京市 终点 全部", text(looking, R.id.start_address) + " " + text(looking, R.id.end_address) + " "
				+ text(looking, R.id.car_type));
		looking.findViewById(R.id.sure_search).performClick();
		TestSupport.waitFor(() -> rows() == 10);
		// The top-right icon opens the map screen.
		looking.findViewById(R.id.top_right_img).performClick();
		TestSupport.started(looking, MapActivity.class);
	}

	@Test
	public void emptySearchSaysNothingFound() {
		openTruckList();
		TestSupport.waitFor(() -> rows() == 10);
		// A start city with no trucks returns an empty list, a toast and a count of 0.
		pick(R.id.start_address, SelectCityActivity.class, "西藏自治区", "拉萨市");
		looking.findViewById(R.id.sure_search).performClick();
		TestSupport.waitFor(() -> rows() == 0);
		assertEquals("暂未找到车源信息", ShadowToast.getTextOfLatestToast());
		assertEquals("0", text(looking, R.id.car_num_t));
	}

	@Test
	public void callNeedsALoggedInCertifiedUser() {
		openTruckList();
		TestSupport.waitFor(() -> rows() == 10);
		// Without a logged-in user, call sends the user to login.
		row().findViewById(R.id.call).performClick();
		TestSupport.started(looking, LoginActivity.class);
		TestSupport.loginOwner();
		// Logged in but not certified, call shows a toast and starts nothing.
		row().findViewById(R.id.call).performClick();
		assertEquals("请先实名认证", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(looking).getNextStartedActivity());
	}

	@Test
	public void cityPickerWalksDownToAnAreaAndBackUp() {
		SelectCityActivity picker = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
		ListView cities = (ListView) picker.findViewById(R.id.listView1);
		tap(cities, "浙江省");
		tap(cities, "杭州市");
		assertTrue(position(cities, "西湖区") >= 0);
		// Back from the area list goes up to the cities of the same province.
		back(picker);
		assertTrue(position(cities, "宁波市") >= 0);
		// The title back button also goes up a level, here to provinces, without finishing.
		picker.findViewById(R.id.back).performClick();
		assertTrue(position(cities, "浙江省") >= 0);
		assertFalse(picker.isFinishing());
		tap(cities, "浙江省");
		tap(cities, "杭州市");
		tap(cities, "西湖区");
		// Tapping an area finishes the picker with the full province, city and area in the city
		// extra.
		City city = (City) shadowOf(picker).getResultIntent().getSerializableExtra("city");
		assertEquals("浙江省 杭州市 西湖区", city.getProvince() + " " + city.getCityName() + " " + city.getAreaName());

		SelectCityActivity left = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
		// Back at the province level finishes the picker.
		back(left);
		assertTrue(left.isFinishing());
	}

	@Test
	public void provinceWithoutCitiesReturnsItself() {
		// With type 1 in the intent, a province without cities returns at once with an empty city
		// name.
		Intent intent = new Intent().putExtra("type", 1);
		SelectCityActivity picker = Robolectric.buildActivity(SelectCityActivity.class, intent).setup().get();
		tap((ListView) picker.findViewById(R.id.listView1), "香港特别行政区");
		assertTrue(picker.isFinishing());
		City city = (City) shadowOf(picker).getResultIntent().getSerializableExtra("city");
		assertEquals("香港特别行政区|", city.getProvince() + "|" + city.getCityName());
	}

	private void openTruckList() {
		looking = Robolectric.buildActivity(LookingCarActivity.class).setup().get();
		list = (ListView) looking.findViewById(R.id.listView1);
	}

	private int rows() {
		// Subtracts the header and the load-more footer.
		return list.getCount() - 2;
	}

	private View row() {
		// Position 1 is the first data row, as 0 is the header.
		return list.getAdapter().getView(1, null, list);
	}

	/** Opens the picker the view starts, taps the rows and hands its result back. */
	private void pick(int viewId, Class<? extends Activity> picker, String... rows) {
		looking.findViewById(viewId).performClick();
		// Asserts the view started the picker and keeps the request, so the result can be matched
		// to it.
		Intent request = TestSupport.started(looking, picker);
		Activity screen = Robolectric.buildActivity(picker, request).setup().get();
		for (String row : rows) {
			tap((ListView) screen.findViewById(R.id.listView1), row);
		}
		assertTrue(screen.isFinishing());
		// Hands the picker's result code and intent to the list, as the framework would on return.
		shadowOf(looking).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static void tap(ListView rows, String text) {
		// The list may still be loading, so this waits until the row exists before clicking it.
		TestSupport.waitFor(() -> position(rows, text) >= 0);
		int i = position(rows, text);
		// The position also serves as the item id.
		rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
	}

	private static int position(ListView rows, String text) {
		// Returns -1 when the adapter is missing or no row's item text matches.
		for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
			if (text.equals(text(rows.getAdapter().getView(i, null, rows), R.id.item))) {
				return i;
			}
		}
		return -1;
	}

	private static void back(Activity screen) {
		// Sends both halves of the key press, for screens that act on either.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static String text(Object in, int id) {
		// Accepts an activity or a row view, so list rows and screens use one helper.
		View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) view).getText().toString();
	}
}
