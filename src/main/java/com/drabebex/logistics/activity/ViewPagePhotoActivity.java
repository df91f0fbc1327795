/*
 * Full-screen image viewer. It sets the fullscreen window flag, binds the back icon and image
 * view, then hands the "url" extra to Tool.getImage2 to load into mImg.
 */
package com.drabebex.logistics.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.drabebex.logistics.R;
import com.drabebex.logistics.util.Tool;

/** Shows the image at extra "url" full screen. */
public class ViewPagePhotoActivity extends BaseActivity {

	private ImageView mImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag is set before setContentView, so the window is fullscreen before the layout is
		// attached.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.view_pic);
		findViewById();
		// A missing "url" extra reaches Tool.getImage2 as null. The third argument is always null
		// here.
		Tool.getImage2(mImg, getIntent().getStringExtra("url"), null);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.back);
		back.setOnClickListener(this);
		mImg = (ImageView) findViewById(R.id.img);
	}
}
