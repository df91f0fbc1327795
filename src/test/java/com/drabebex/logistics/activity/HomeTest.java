/*
 * Drives the app's home screens under Robolectric against the backend that TestSupport.backend()
 * prepares before each test, checking the banner carousel, the driver list and the shortcut
 * buttons. Each test builds an activity with setup(), waits for asynchronous loads through
 * TestSupport.waitFor, then clicks views and reads the next started intent through
 * TestSupport.started. The banner test runs both MainPageNewActivity and MainPageActivity through
 * a network-change broadcast and destruction. The other two tests compare which screen opens
 * before and after TestSupport.loginOwner, so the logged-out clicks must come before login.
 */
package com.drabebex.logistics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drabebex.logistics.R;
import com.drabebex.logistics.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The home page's banners, drivers and shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test so each one starts from the same backend data; the counts
		// expected below (three banners, ten drivers) rely on it.
		TestSupport.backend();
	}

	@Test
	public void bannersAdvanceAndOpenTheirContent() throws InterruptedException {
		// setup() takes the activity through create, start and resume, so banner loading begins
		// here.
		ActivityController<MainPageNewActivity> controller = Robolectric.buildActivity(MainPageNewActivity.class).setup();
		MainPageNewActivity home = controller.get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.tabs);
		// Both parts matter: three dot children show the banners arrived, and current item 1 shows
		// the carousel has already moved once from item 0.
		TestSupport.waitFor(() -> dots.getChildCount() == 3 && pager.getCurrentItem() == 1);
		// The dot at the shown position carries the selected drawable, so dot index follows pager
		// position.
		assertEquals(R.drawable.round_selected,
				shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		// Clicking the pager's first child view opens the banner's detail screen with the banner's
		// HTML in the content extra.
		pager.getChildAt(0).performClick();
		Intent info = TestSupport.started(home, LunboInfoActivity.class);
		assertTrue(info.getStringExtra("content").contains("邀请好友有奖"));

		// The captured intent is replayed into LunboInfoActivity, so the detail screen is checked
		// with exactly the extras the home screen sent.
		LunboInfoActivity lunbo = Robolectric.buildActivity(LunboInfoActivity.class, info).setup().get();
		assertEquals("活动详情", ((TextView) lunbo.findViewById(R.id.title)).getText().toString());
		// The content extra reaches the WebView through loadDataWithBaseURL, which the shadow
		// records.
		assertTrue(shadowOf((WebView) lunbo.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data
				.contains("邀请好友有奖"));
		lunbo.findViewById(R.id.back).performClick();
		assertTrue(lunbo.isFinishing());

		// MainPageActivity is left running so the broadcast below reaches both screens; its first
		// banner carries different content.
		ActivityController<MainPageActivity> olderController = Robolectric.buildActivity(MainPageActivity.class).setup();
		MainPageActivity older = olderController.get();
		ViewPager olderPager = (ViewPager) older.findViewById(R.id.viewpager);
		LinearLayout olderDots = (LinearLayout) older.findViewById(R.id.tabs);
		TestSupport.waitFor(() -> olderDots.getChildCount() == 3);
		olderPager.getChildAt(0).performClick();
		assertTrue(TestSupport.started(older, LunboInfoActivity.class).getStringExtra("content").contains("新用户注册送积分"));

		// A network change reloads the same three banners, and only other keys than back reach Android.
		PagerAdapter first = pager.getAdapter(), olderFirst = olderPager.getAdapter();
		// The action and the changeNet extra are what both screens react to, and a new adapter
		// instance is the sign that they reloaded.
		home.sendBroadcast(new Intent("com.aifeng.voiceim").putExtra("receiverString", "changeNet"));
		TestSupport.waitFor(() -> pager.getAdapter() != first && olderPager.getAdapter() != olderFirst);
		assertEquals("3 3", pager.getAdapter().getCount() + " " + olderPager.getAdapter().getCount());
		KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		// Returning false for volume-up means the key is passed on; the || fails the assertion if
		// either screen consumes it.
		assertFalse(home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume) || older.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume));

		// Destroyed, neither carousel advances any more.
		controller.pause().stop().destroy();
		olderController.pause().stop().destroy();
		// The sleep lets any timer already running post its last message, and idle() drains it, so
		// the positions recorded next are settled.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		int shown = pager.getCurrentItem(), olderShown = olderPager.getCurrentItem();
		// After a further 3.3 seconds and another drain, a carousel still scheduled would have
		// moved; equal positions show both stopped.
		Thread.sleep(3300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown + " " + olderShown, pager.getCurrentItem() + " " + olderPager.getCurrentItem());
	}

	@Test
	public void driversChangePagesAndOpenDetails() {
		MainPageNewActivity home = Robolectric.buildActivity(MainPageNewActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.listview);
		// Ten rows is the first page of drivers; change shows the next page, which holds one
		// driver, and a second click returns to the ten.
		TestSupport.waitFor(() -> list.getCount() == 10);
		home.findViewById(R.id.change).performClick();
		TestSupport.waitFor(() -> list.getCount() == 1);
		home.findViewById(R.id.change).performClick();
		TestSupport.waitFor(() -> list.getCount() == 10);
		// The leading space is part of the text the adapter binds.
		assertEquals(" 京A10101", ((TextView) row(list, 0).findViewById(R.id.type)).getText().toString());
		// With no user logged in, tapping a driver leads to LoginActivity; after loginOwner the
		// same tap opens VanInfoActivity with driver id 101.
		row(list, 0).performClick();
		TestSupport.started(home, LoginActivity.class);

		TestSupport.loginOwner();
		row(list, 0).performClick();
		assertEquals(101, TestSupport.started(home, VanInfoActivity.class).getIntExtra("driverId", 0));
	}

	@Test
	public void shortcutsOpenTheirScreens() {
		MainPageNewActivity home = Robolectric.buildActivity(MainPageNewActivity.class).setup().get();
		// The first shortcut opens its screen even when logged out; the next three first send the
		// user to LoginActivity.
		home.findViewById(R.id.drawableCenterButton1).performClick();
		TestSupport.started(home, LookingCarActivity.class);
		for (int id : new int[] { R.id.drawableCenterButton2, R.id.item2_layout, R.id.item3_layout }) {
			home.findViewById(id).performClick();
			TestSupport.started(home, LoginActivity.class);
		}
		home.findViewById(R.id.item4_layout).performClick();
		// The dial intent names no activity of the app, so it is read directly from the shadow.
		Intent dial = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + home.getString(R.string.service_phone), dial.getDataString());

		// The same three views clicked after login now reach their own screens.
		TestSupport.loginOwner();
		home.findViewById(R.id.drawableCenterButton2).performClick();
		TestSupport.started(home, DeliveryActivity.class);
		home.findViewById(R.id.item2_layout).performClick();
		TestSupport.started(home, IntegralMallActivity.class);
		home.findViewById(R.id.item3_layout).performClick();
		TestSupport.started(home, InvitationFriendActivity.class);
	}

	/**
	 * Asks the adapter for a fresh view at the position instead of reading the ListView's
	 * children, so rows exist without a layout pass.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}
}
