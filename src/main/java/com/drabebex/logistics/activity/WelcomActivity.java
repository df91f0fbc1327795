/*
 * Shows a splash layout for two seconds and then opens the guide screen when the "is_first_in2"
 * preference is absent or true, or the main screen otherwise, before finishing. The delay runs on
 * a static Handler, so Back and onDestroy remove the pending runnable; otherwise it could start a
 * screen after this one has closed.
 */
package com.drabebex.logistics.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.drabebex.logistics.R;

public class WelcomActivity extends BaseActivity {
	/**
	 * Shared by all instances, so a pending runnable stays queued until it is removed explicitly.
	 */
	private static Handler handler = new Handler() {
	};
	Runnable mStart = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.welcom);
		mStart = new Runnable() {

			@SuppressLint("NewApi")
			public void run() {

				// 读取SharedPreferences中需要的数据
				SharedPreferences preferences = getSharedPreferences("first_pref", MODE_PRIVATE);

				// 取得相应的值，如果没有该值，说明还未写入，用true作为默认值
				boolean isFirstIn = preferences.getBoolean("is_first_in2", true);

				// 判断程序与第几次运行，如果是第一次运行则跳转到引导界面，否则跳转到主界面
				if (isFirstIn) {

					Intent intent = new Intent();
					intent.setClass(WelcomActivity.this, AppGuideActivity.class);
					startActivity(intent);

				} else {
					Intent intent = new Intent();
					intent.setClass(WelcomActivity.this, MainActivity.class);
					startActivity(intent);
				}

				WelcomActivity.this.finish();

			}

		};
		handler.postDelayed(mStart, 2000);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Removing the callback first stops the delayed jump from firing after the user has
			// left.
			handler.removeCallbacks(mStart);
			finish();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(mStart);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
