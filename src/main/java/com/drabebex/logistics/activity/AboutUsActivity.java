/*
 * Shows the app's label and version name, both read from the package manager, under a fixed title,
 * with a back button that closes the screen.
 */
package com.drabebex.logistics.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabebex.logistics.R;

/** About us: the app's name and version. */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		findViewById();
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.back);
		back.setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("关于我们");
		try {
			// Flag 0 asks for the package record with no extra data. The lookup is for this app's
			// own package. If the checked exception is thrown anyway, the name and content views
			// keep their layout text.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			((TextView) findViewById(R.id.name)).setText(info.applicationInfo.loadLabel(getPackageManager()));
			((TextView) findViewById(R.id.content)).setText("版本 " + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.back) {
			finish();
		}
	}
}
