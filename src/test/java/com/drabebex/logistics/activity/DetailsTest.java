/*
 * Covers the truck details screen for a driver, pushing the owner's published goods to that
 * driver, the map of nearby drivers and the favourites list, all against the backend. Screens are
 * built directly with the extras they expect, and every value fetched from the backend is awaited
 * before it is checked. Other screens see favourite changes through updateFavList broadcasts.
 */
package com.drabebex.logistics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.drabebex.logistics.R;
import com.drabebex.logistics.TestSupport;
import com.drabebex.logistics.http.HttpClient;
import com.drabebex.logistics.util.Contant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Truck details, pushing goods to a driver, the map and the favourites. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.backend();
	}

	@Test
	public void truckDetailsFavouriteCallPushAndPhoto() {
		TestSupport.loginOwner();
		VanInfoActivity van = details(101);
		// Joins the fields the details screen fills from the backend, so a single comparison
		// checks them all.
		assertEquals("车牌号:京A10101|126|98%|860|北京市朝阳区|厢式货车|9.6|15",
				String.join("|", text(van, R.id.car_num), text(van, R.id.finish_order), text(van, R.id.haoping),
						text(van, R.id.jifen), text(van, R.id.location), text(van, R.id.car_type),
						text(van, R.id.car_length), text(van, R.id.weight)));
		// The distance has two decimals and the update time is relative, so only the shape of the
		// text is matched.
		assertTrue(text(van, R.id.juli).matches("\\d+\\.\\d\\d公里  \\(更新时间：20分钟前\\)"));
		int broadcasts = favBroadcasts();
		van.findViewById(R.id.top_right).performClick();
		TestSupport.waitFor(() -> text(van, R.id.top_right).equals("取消收藏"));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		van.findViewById(R.id.top_right).performClick();
		TestSupport.waitFor(() -> text(van, R.id.top_right).equals("收藏"));
		// Favouriting and then unfavouriting each broadcast one list update, two in all.
		assertEquals(broadcasts + 2, favBroadcasts());

		van.findViewById(R.id.call).performClick();
		Intent dial = shadowOf(van).getNextStartedActivity();
		// Calling only opens the dialler with the phone that was passed in; it does not place a
		// call.
		assertEquals(Intent.ACTION_DIAL + " tel:13900000101", dial.getAction() + " " + dial.getDataString());
		van.findViewById(R.id.push).performClick();
		assertEquals(101, TestSupport.started(van, PushGoodsListActivity.class).getIntExtra("driverId", 0));
		van.findViewById(R.id.car_img).performClick();
		Intent photo = TestSupport.started(van, ViewPagePhotoActivity.class);
		assertEquals("http://www.logistics.example:8888/upload/car.png", photo.getStringExtra("url"));

		ViewPagePhotoActivity viewer = Robolectric.buildActivity(ViewPagePhotoActivity.class, photo).setup().get();
		// The photo viewer runs full screen and shows the loaded image once it arrives as a
		// bitmap.
		assertTrue((viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		ImageView img = (ImageView) viewer.findViewById(R.id.img);
		TestSupport.waitFor(() -> img.getDrawable() instanceof BitmapDrawable);
		// The first pixel of the loaded bitmap must have this exact colour.
		assertEquals(0xff43a047, ((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(0, 0));
		viewer.findViewById(R.id.back).performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void pushGoodsToADriver() {
		TestSupport.loginOwner();
		Intent forDriver = new Intent().putExtra("driverId", 102);
		PushGoodsListActivity none = Robolectric.buildActivity(PushGoodsListActivity.class, forDriver).setup().get();
		// An owner with no goods sees the screen close itself with a toast.
		TestSupport.waitFor(none::isFinishing);
		assertEquals("您还没有发布货源信息", ShadowToast.getTextOfLatestToast());

		String[] answer = new String[1];
		// Publishes goods directly through HttpClient, without the form, and waits until its
		// callback stores the reply.
		new HttpClient().publishGoods(job -> answer[0] = job.jsonString, 1, "2030-01-01", "北京市", "北京市朝阳区",
				"上海市", "上海市浦东新区", "家具", "5", "厢式货车", "9.6", "13800138000", "3000", "", "",
				"http://www.logistics.example:8888/goods/publish");
		TestSupport.waitFor(() -> answer[0] != null);
		PushGoodsListActivity push = Robolectric.buildActivity(PushGoodsListActivity.class, forDriver).setup().get();
		View row = goodsRow(push);
		assertEquals("家具 2030-01-01", text(row, R.id.type) + " " + text(row, R.id.date));
		// The pushed marker stays hidden until the goods are pushed, and it shows on a fresh
		// screen afterwards.
		assertEquals(View.GONE, row.findViewById(R.id.ispush).getVisibility());
		row.findViewById(R.id.layout).performClick();
		TestSupport.waitFor(push::isFinishing);
		assertEquals("货源推送成功", ShadowToast.getTextOfLatestToast());

		PushGoodsListActivity again = Robolectric.buildActivity(PushGoodsListActivity.class, forDriver).setup().get();
		assertEquals(View.VISIBLE, goodsRow(again).findViewById(R.id.ispush).getVisibility());
	}

	@Test
	public void mapMarksTheDriversAndOpensOne() {
		// Runs logged out, since the map shows drivers without a login.
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		BaiduMap baidu = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		// Ten markers come back, and the map centres on the default place held in Contant.
		TestSupport.waitFor(() -> baidu.markers.size() == 10);
		assertEquals(Contant.lat + "," + Contant.lng, baidu.center.latitude + "," + baidu.center.longitude);
		baidu.markerClickListener.onMarkerClick(baidu.markers.get(1));
		// Tapping a driver while logged out sends the user to login; after logging in, the same
		// marker opens the details of driver 102 with its phone.
		TestSupport.started(map, LoginActivity.class);
		TestSupport.loginOwner();
		baidu.markerClickListener.onMarkerClick(baidu.markers.get(1));
		Intent van = TestSupport.started(map, VanInfoActivity.class);
		assertEquals("102 13900000102", van.getIntExtra("driverId", 0) + " " + van.getStringExtra("phone"));
	}

	@Test
	public void favouritesOpenDetailsAndFollowChanges() {
		TestSupport.loginOwner();
		for (int driver : new int[] { 101, 102 }) {
			VanInfoActivity van = details(driver);
			van.findViewById(R.id.top_right).performClick();
			TestSupport.waitFor(() -> text(van, R.id.top_right).equals("取消收藏"));
		}
		FavMineActivity favs = Robolectric.buildActivity(FavMineActivity.class).setup().get();
		ListView list = (ListView) favs.findViewById(R.id.dragListView1);
		// The list counts two rows besides the favourites, so four means both drivers are listed
		// and three means one is left.
		TestSupport.waitFor(() -> list.getCount() == 4);
		String name = text(list.getAdapter().getView(1, null, list), R.id.name);
		// Taps the first favourite by its position, with the row view built from the adapter.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent opened = TestSupport.started(favs, VanInfoActivity.class);

		VanInfoActivity van = Robolectric.buildActivity(VanInfoActivity.class, opened).setup().get();
		TestSupport.waitFor(() -> text(van, R.id.top_right).equals("取消收藏"));
		assertEquals(name, text(van, R.id.name));
		// Unfavouriting from the details screen makes the open list drop that driver, so the row
		// at position 1 changes.
		van.findViewById(R.id.top_right).performClick();
		TestSupport.waitFor(() -> list.getCount() == 3);
		assertFalse(name.equals(text(list.getAdapter().getView(1, null, list), R.id.name)));
	}

	private static VanInfoActivity details(int driverId) {
		// Builds the phone from the driver id, matching the number the dial check expects.
		Intent intent = new Intent().putExtra("driverId", driverId).putExtra("phone", "13900000" + driverId);
		VanInfoActivity van = Robolectric.buildActivity(VanInfoActivity.class, intent).setup().get();
		// A non-empty name shows that the details have loaded.
		TestSupport.waitFor(() -> text(van, R.id.name).length() > 0);
		return van;
	}

	private static View goodsRow(PushGoodsListActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.dragListView1);
		// The owner has exactly one published goods item here, so one row is awaited.
		TestSupport.waitFor(() -> list.getCount() == 1);
		return list.getAdapter().getView(0, null, list);
	}

	private static int favBroadcasts() {
		return (int) shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "updateFavList".equals(i.getStringExtra("receiverString"))).count();
	}

	/**
	 * Finds the view in an activity or inside a row view alike.
	 */
	private static String text(Object in, int id) {
		View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) view).getText().toString();
	}
}
