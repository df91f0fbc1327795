/*
 * Holds three tabs, each a separate activity, and the bottom radio group switches between them.
 * Back is handled as a two-press exit. The first press only sets a flag and shows a hint, and a
 * second press within three seconds finishes the activity.
 */
package com.drabebex.logistics.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.drabebex.logistics.R;

/** Main screen: the bottom radio buttons switch the tabs home, orders and user center. */
public class MainActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {

	private TabHost mTabHost;
	private boolean isExit = false;
	/**
	 * Created on the main thread, so the runnable that resets the flag runs there too and isExit
	 * needs no locking.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mTabHost = getTabHost();
		mTabHost.addTab(mTabHost.newTabSpec("main_page").setIndicator(getString(R.string.main_page))
				.setContent(new Intent(this, MainPageNewActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("order").setIndicator(getString(R.string.order))
				.setContent(new Intent(this, OrderListActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("me").setIndicator(getString(R.string.me))
				.setContent(new Intent(this, UserCenterActivity.class)));
		RadioGroup mainTab = (RadioGroup) findViewById(R.id.main_tab);
		mainTab.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_button1:
			mTabHost.setCurrentTabByTag("main_page");
			break;
		case R.id.radio_button2:
			mTabHost.setCurrentTabByTag("order");
			break;
		case R.id.radio_button3:
			mTabHost.setCurrentTabByTag("me");
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is caught here at dispatch, before the activity in the current tab can use it. Only
		// the down action calls onBackPressed, and the up action is swallowed as well, so one
		// press counts once.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				onBackPressed();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onBackPressed() {
		if (isExit) {
			finish();
		} else {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			// The flag resets after 3000 ms, so a later press counts as a first press again. For
			// example, presses at 0 s and 2 s exit, while presses at 0 s and 4 s show the hint
			// twice.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 3000);
		}
	}
}
