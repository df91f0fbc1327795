/*
 * Drives the app from its welcome screen through the guide pages into the main screen and each of
 * its three tabs, printing the visible texts of every screen it reaches. Each step takes the
 * intent the previous screen started and builds that activity. The main looper is idled between
 * steps so that posted and delayed work runs first.
 */
package com.drabebex.logistics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.drabebex.logistics.activity.MainActivity;
import com.drabebex.logistics.activity.WelcomActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTabHost;

/**
 * README's start command: runs the app from WelcomActivity under Robolectric (its host) against the
 * backend stand-in, through the guide to MainActivity and its three tabs, printing each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() throws Exception {
		TestSupport.backend();
		Activity screen = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		print(screen);
		// Runs two simulated seconds of the welcome screen's delayed work, so that it starts the
		// next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		screen = next(screen);
		print(screen);
		((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		// The start button sits on the guide page at index 3, which is selected just before this
		// click.
		screen.findViewById(R.id.btn_start_experience1).performClick();
		MainActivity main = (MainActivity) next(screen);
		print(main);
		int[] tabs = { R.id.radio_button1, R.id.radio_button2, R.id.radio_button3 };
		for (int tab : tabs) {
			main.findViewById(tab).performClick();
			TabHost host = main.getTabHost();
			// Clicking switches the tab but does not run its content activity here, so the
			// activity named in the current tab spec's intent is built and parented to the main
			// screen by hand.
			ShadowTabHost.ShadowTabSpec spec = org.robolectric.shadow.api.Shadow.extract(shadowOf(host).getCurrentTabSpec());
			ActivityController<? extends Activity> child = Robolectric.buildActivity(
					Class.forName(spec.getContentAsIntent().getComponent().getClassName()).asSubclass(Activity.class));
			shadowOf(child.get()).setParent(main);
			child.setup();
			// A real sleep lets background answers arrive before the looper runs their callbacks.
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
			print(child.get());
		}
	}

	/**
	 * Consumes the intent the screen started and builds and sets up that activity with it; fails
	 * if nothing was started.
	 */
	private static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void print(Activity screen) {
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("== " + screen.getClass().getSimpleName() + ":" + texts);
	}

	/**
	 * Walks depth first and skips any view that is not visible, together with its whole subtree;
	 * non-empty text is recorded for every TextView, buttons included.
	 */
	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
