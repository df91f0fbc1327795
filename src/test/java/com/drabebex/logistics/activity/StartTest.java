/*
 * Covers start-up: the timed splash, the one-time guide, and the main screen's tabs and
 * double-back exit. Timed steps are driven by advancing the paused main looper's clock with
 * idleFor, so delayed posts run at exact virtual times. A boolean in the first_pref preferences
 * decides whether the splash leads to the guide or to the main screen; the guide clears it, so the
 * later-run splash is checked in the same test after the guide has run.
 */
package com.drabebex.logistics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.drabebex.logistics.R;
import com.drabebex.logistics.TestSupport;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** The splash, the guide on the first run, the main screen on later runs, its tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunGoesThroughTheGuideToTheMainScreen() {
		WelcomActivity welcom = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		// At 1800 ms the splash is still up and by 2100 ms it has finished, so its delay lies in
		// that window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
		assertFalse(welcom.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(welcom.isFinishing());
		TestSupport.started(welcom, AppGuideActivity.class);

		// Built directly rather than from the recorded intent, as the guide needs no extras.
		AppGuideActivity guide = Robolectric.buildActivity(AppGuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		pager.setCurrentItem(3);
		// Idling lets the page change and its layout settle before the button on page index 3 is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		guide.findViewById(R.id.btn_start_experience1).performClick();
		TestSupport.started(guide, MainActivity.class);
		assertTrue(guide.isFinishing());
		// The default is true, so reading false proves the guide stored the flag.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE)
				.getBoolean("is_first_in2", true));

		// A second splash in the same run reads the stored flag and goes to the main screen
		// instead of the guide.
		WelcomActivity later = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestSupport.started(later, MainActivity.class);
	}

	/** The radio buttons switch the tabs; back twice within 3 s leaves. */
	@Test
	public void mainScreenSwitchesTabsAndLeavesOnASecondBack() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.radio_button2).performClick();
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(main.getTabHost()).getCurrentTabSpec());
		// The current tab is identified by the class its content intent targets.
		assertEquals(OrderListActivity.class.getName(), spec.getContentAsIntent().getComponent().getClassName());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// Waiting 3 s lets the first press expire, so the next back counts as a first press again
		// and does not exit.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		main.dispatchKeyEvent(back);
		assertFalse(main.isFinishing());
		// This press comes within the window of the previous one, so the main screen finishes.
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void backDuringTheSplashStartsNothing() {
		WelcomActivity welcom = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		// Back during the splash finishes it and stops the pending start: even after 3 s nothing
		// has been started.
		welcom.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(welcom.isFinishing());
		assertNull(shadowOf(welcom).getNextStartedActivity());
	}
}
