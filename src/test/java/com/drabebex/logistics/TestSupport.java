/*
 * Shared steps for the Robolectric tests: preparing the backend and the local database, waiting
 * for asynchronous answers by running the main looper, simulating a pull-down gesture, logging in
 * through the real login screen, and checking which screen was started next. Tests call backend
 * first, then usually loginOwner, and use waitFor for anything that goes through the network.
 */
package com.drabebex.logistics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.drabebex.logistics.activity.LoginActivity;
import com.drabebex.logistics.db.LogisticsDBHelper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import backend.BackendServer;

/** Shared test steps: the backend stand-in, waiting for the app's answers, and a logged-in owner. */
public final class TestSupport {

	/**
	 * The owner account that the reseeded backend accepts and that most tests log in with.
	 */
	public static final String OWNER_PHONE = "13800138000";
	public static final String OWNER_PASSWORD = "123456";

	private TestSupport() {
	}

	/** Starts the backend stand-in once, reseeds it, and forgets the last test's stored user. */
	public static BackendServer backend() throws Exception {
		BackendServer server = BackendServer.start();
		server.reset();
		// Clears the LogisticsDBHelper singleton by reflection, so the next getInstance call
		// starts fresh.
		Field instance = LogisticsDBHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		return server;
	}

	/** Runs the main looper until the condition holds (answers come from the job thread). */
	public static void waitFor(BooleanSupplier condition) {
		// Gives up after ten real seconds, failing with "timed out"; the looper is idled before
		// every check so callbacks posted from other threads have run.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Pulls the list's header down and lets go, as a user refreshes a DragListView. */
	public static void pullToRefresh(ListView list) {
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// Starts at the top, moves 30 and then 3000 pixels down, and lifts there; each event's
		// time is its step index.
		int[] ys = { 0, 30, 3000, 3000 };
		for (int i = 0; i < actions.length; i++) {
			list.onTouchEvent(MotionEvent.obtain(0, i, actions[i], 10, ys[i], 0));
		}
	}

	/** Logs in through LoginActivity as a user would. */
	public static void login(String phone, String password) {
		final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.phone_num)).setText(phone);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		// Returns only once the login screen finishes, which it does after a successful login.
		waitFor(() -> login.isFinishing());
	}

	public static void loginOwner() {
		login(OWNER_PHONE, OWNER_PASSWORD);
	}

	/** The screen the activity started last, as an intent of the given class. */
	public static Intent started(Activity from, Class<?> expected) {
		// Consumes the intent, so each started screen can be checked only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("nothing started", intent != null);
		assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
		return intent;
	}
}
