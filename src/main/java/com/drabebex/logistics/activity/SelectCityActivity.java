/*
 * Lets the user drill down from province to city, and optionally to area, using records from the
 * local database. It then returns the chosen City as the "city" extra with result code 1. One
 * ListView and one adapter serve every level: each tap loads the next level and swaps the
 * adapter's list. The isProvince and isCity flags record which level is showing. The back button
 * and the hardware back key step up one level and finish only from the province level.
 */
package com.drabebex.logistics.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.drabebex.logistics.R;
import com.drabebex.logistics.bean.City;
import com.drabebex.logistics.db.LogisticsDBHelper;

import java.util.ArrayList;

public class SelectCityActivity extends BaseActivity {

	private ListView mListView;

	private ImageView mBack;

	private TextView mTitle;

	private ListAdapter listAdapter;

	/**
	 * Both flags true means provinces are shown; isProvince false with isCity true means cities;
	 * isCity false means areas.
	 */
	private boolean isProvince = true;

	private boolean isCity = true;

	private ArrayList<City> mProvinceList;

	private ArrayList<City> mCityList;

	private ArrayList<City> mAreaList;

	private City mCity;

	private City mProvince;

	/**
	 * Selection depth from the launching intent: 1 stops at city level, and any other value,
	 * including the default 0, continues to areas.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city);
		findViewById();

		// If the intent has no extras, the exception is swallowed and type keeps its default of 0.
		try {
			type = getIntent().getExtras().getInt("type");
		} catch (Exception e) {
		}

		mProvinceList = LogisticsDBHelper.getInstance(this).selectProvince();
		listAdapter = new ListAdapter(this, mProvinceList);
		mListView.setAdapter(listAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isProvince) {
					isProvince = false;
					isCity = true;
					mProvince = mProvinceList.get(position);
					// the first two digits of the province code select its cities
					String codeString = mProvinceList.get(position)
							.getCityCode() + "";
					// For a province code of 370000 the query key is "37", so the code needs at
					// least two characters.
					mCityList = LogisticsDBHelper.getInstance(
							SelectCityActivity.this).selectCity(
							codeString.substring(0, 2));
					// A province without cities is returned as it is, with empty city and area
					// names, so the caller still receives a complete record.
					if (mCityList.size() == 0) {
						Intent intent = new Intent();
						City city = mProvinceList.get(position);
						city.setProvince(mProvince.getCity());
						city.setCityName("");
						city.setAreaName("");
						intent.putExtra("city", city);
						setResult(1, intent);
						finish();
					} else {
						listAdapter.vector = mCityList;
						listAdapter.notifyDataSetChanged();
					}
				} else {
					if (isCity) {
						mCity = mCityList.get(position);
						isCity = false;
						// Type 1 returns the city at once, filled with the province name and its
						// own name, and never loads areas.
						if (type == 1) {
							Intent intent = new Intent();
							mCity.setProvince(mProvince.getCity());
							mCity.setCityName(mCity.getCity());
							intent.putExtra("city", mCity);
							setResult(1, intent);
							finish();
						} else {
							// Areas are looked up by the full city code, while cities use only a
							// two-digit prefix.
							String cityCode = mCityList.get(position)
									.getCityCode() + "";
							mAreaList = LogisticsDBHelper.getInstance(
									SelectCityActivity.this).selectArea(
									cityCode);
							listAdapter.vector = mAreaList;
							listAdapter.notifyDataSetChanged();
						}
					} else {
						// Area level: all three names are filled in from the remembered province,
						// the remembered city and the tapped area.
						Intent intent = new Intent();
						City city = mAreaList.get(position);
						city.setProvince(mProvince.getCity());
						city.setCityName(mCity.getCity());
						city.setAreaName(city.getCity());
						intent.putExtra("city", city);
						setResult(1, intent);
						finish();
					}
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			// From cities this goes back to provinces; from areas it goes back to cities and
			// leaves isProvince false; only at provinces does back close the screen.
			if (!isProvince && isCity) {
				isProvince = true;
				listAdapter.vector = mProvinceList;
				listAdapter.notifyDataSetChanged();
			} else {
				if (!isCity) {
					isCity = true;
					listAdapter.vector = mCityList;
					listAdapter.notifyDataSetChanged();
				} else {
					finish();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isProvince && isCity) {
				isProvince = true;
				listAdapter.vector = mProvinceList;
				listAdapter.notifyDataSetChanged();
			} else {
				if (!isCity) {
					isCity = true;
					listAdapter.vector = mCityList;
					listAdapter.notifyDataSetChanged();
				} else {
					finish();
				}
			}
		}
		// The back key is always reported as handled, so the default handling cannot finish the
		// activity after it has stepped up a level.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		mBack = (ImageView) findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.title);
		mListView = (ListView) findViewById(R.id.listView1);

		mBack.setImageResource(R.drawable.back);

		mTitle.setText("选择城市");

		mBack.setOnClickListener(this);
	}

	/**
	 * The activity assigns vector directly and then calls notifyDataSetChanged to switch levels.
	 */
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater listContainer;
		private Context context;
		private ArrayList<City> vector;

		public ListAdapter(Context context, ArrayList<City> vector) {
			this.context = context;
			this.listContainer = LayoutInflater.from(context);
			this.vector = vector;
		}

		@Override
		public int getCount() {
			return vector.size();
		}

		@Override
		public Object getItem(int position) {
			return vector.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row stores its TextView in the view tag, and a recycled row reads it back, so
			// findViewById runs once per row view.
			ListItemView listItemView = new ListItemView();
			if (null == convertView) {
				convertView = listContainer.inflate(R.layout.city_list_item,
						null);
				listItemView.title = (TextView) convertView
						.findViewById(R.id.item);

				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			City city = vector.get(position);
			listItemView.title.setText(city.getCity());
			return convertView;
		}

		public class ListItemView {
			private TextView title;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

}
