/*
 * A confirmation screen whose back button finishes it, and whose view-cars link opens
 * LookingCarActivity with the start and end extras this screen was launched with.
 */
package com.drabebex.logistics.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabebex.logistics.R;

public class PublishSuccessActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_success);
		findViewById();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
			
		case R.id.view_car:
			Intent intent = new Intent();
			// The launching intent must carry extras, and start and end are copied unchanged.
			intent.putExtra("start", getIntent().getExtras().getString("start"));
			intent.putExtra("end", getIntent().getExtras().getString("end"));
			intent.setClass(this, LookingCarActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	@Override
	protected void findViewById() {
		super.findViewById();
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.back);
		// The icon and click listener are set here, so back clicks reach onClick.
		back.setOnClickListener(this);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("发布货源");
		
		TextView view_car = (TextView) findViewById(R.id.view_car);
		view_car.setOnClickListener(this);
	}
}
