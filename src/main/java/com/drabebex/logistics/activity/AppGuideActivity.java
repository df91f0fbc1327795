/*
 * Pages through four inflated guide layouts in a ViewPager whose adapter hands back the same
 * prebuilt views by position. Only the fourth page carries the start button. Tapping it stores
 * is_first_in2 = false in the first_pref preferences, then opens MainActivity and closes the
 * guide.
 */
package com.drabebex.logistics.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabebex.logistics.R;

import java.util.ArrayList;

/** First-run guide pages; the last page's button marks the guide as seen and opens MainActivity. */
public class AppGuideActivity extends BaseActivity {

	private ViewPager mViewPager;
	/**
	 * Holds the pages in display order; the adapter's count and positions come straight from this
	 * list.
	 */
	private ArrayList<View> mViews = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_guide);
		findViewById();
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		LayoutInflater inflater = LayoutInflater.from(this);
		mViews.add(inflater.inflate(R.layout.img1_layout, null));
		mViews.add(inflater.inflate(R.layout.img2_layout, null));
		mViews.add(inflater.inflate(R.layout.img3_layout, null));
		View lastView = inflater.inflate(R.layout.img4_layout, null);
		// The listener is set on the last page only, so the earlier pages can only be swiped past.
		lastView.findViewById(R.id.btn_start_experience1).setOnClickListener(this);
		mViews.add(lastView);
		mViewPager.setAdapter(new GuidePagerAdapter());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_start_experience1:
			SharedPreferences preferences = getSharedPreferences("first_pref", MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("is_first_in2", false);
			// commit writes synchronously, so the flag is saved before MainActivity starts.
			editor.commit();
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are matched by the view itself, which is exactly what instantiateItem returns.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = mViews.get(position);
			// Reusing the prebuilt view relies on destroyItem removing it before the pager
			// instantiates that position again, because a view can have only one parent.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mViews.get(position));
		}
	}
}
