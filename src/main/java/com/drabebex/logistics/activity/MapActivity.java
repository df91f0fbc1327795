/*
 * Centres a Baidu map on the position kept in Contant, requests nearby cars for
 * Contant.startAddress and adds one car marker per returned driver. Each marker carries the
 * driver's id and phone in its extra bundle. Tapping a marker opens VanInfoActivity with that
 * bundle, or LoginActivity when no user is stored. The callback only wraps the reply into a
 * message, and MapHandler on the main thread closes the dialog and draws the markers.
 */
package com.drabebex.logistics.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.drabebex.logistics.R;
import com.drabebex.logistics.asyncjob.BaseJob;
import com.drabebex.logistics.asyncjob.JobCallback;
import com.drabebex.logistics.bean.ViewDriverBean;
import com.drabebex.logistics.db.LogisticsDBHelper;
import com.drabebex.logistics.http.HttpClient;
import com.drabebex.logistics.util.Contant;
import com.google.gson.Gson;

/** Map of the drivers nearby: one marker per driver of the first page of car/search. */
public class MapActivity extends BaseActivity {

	private BaiduMap mBaiduMap;

	/**
	 * Created with the activity on the main thread, so handleMessage may add overlays to the map.
	 */
	private MapHandler mHandler = new MapHandler();

	private JobCallback jobCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (TextUtils.isEmpty(job.jsonString)) {
				msg.what = -1;
			} else {
				msg.what = 1;
				msg.obj = job.jsonString;
			}
			mHandler.sendMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		findViewById();
		// Only the centre is set; the zoom level is left as it is.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(Contant.lat, Contant.lng)));
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				Intent intent = new Intent();
				// The login check runs on each tap, so markers open driver details as soon as a
				// user is stored.
				if (LogisticsDBHelper.getInstance(MapActivity.this).selectUserInfo() != null) {
					intent.putExtras(marker.getExtraInfo());
					intent.setClass(MapActivity.this, VanInfoActivity.class);
				} else {
					intent.setClass(MapActivity.this, LoginActivity.class);
				}
				startActivity(intent);
				// Returning true marks the click as handled by this listener.
				return true;
			}
		});
		show(this, "请稍等...");
		// Only page 1 is requested, so drivers beyond the first page never get a marker.
		new HttpClient().viewCar(jobCallback, 1, Contant.startAddress, "", "", "", "", 2,
				"http://www.logistics.example:8888/car/search");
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
		((TextView) findViewById(R.id.title)).setText("附近车源");
		mBaiduMap = ((MapView) findViewById(R.id.bmapView)).getMap();
	}

	private class MapHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cancle(MapActivity.this);
			switch (msg.what) {
			case -1:
				Toast.makeText(MapActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				ViewDriverBean bean = new Gson().fromJson((String) msg.obj, ViewDriverBean.class);
				// Every level of the reply is checked. If any level is missing, nothing is drawn
				// and no message is shown.
				if (bean != null && bean.getPage() != null && bean.getPage().getContent() != null) {
					for (ViewDriverBean.Driver driver : bean.getPage().getContent()) {
						Bundle extra = new Bundle();
						// These two keys are what VanInfoActivity receives through putExtras when
						// the marker is tapped.
						extra.putInt("driverId", driver.getUserId());
						extra.putString("phone", driver.getPhone());
						// Markers are only ever added, never cleared, so each driver in the reply
						// adds one more marker to the map.
						mBaiduMap.addOverlay(new MarkerOptions()
								.position(new LatLng(driver.getLastPointLat(), driver.getLastPointLng()))
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_car_icon))
								.extraInfo(extra));
					}
				}
				break;
			default:
				break;
			}
		}
	}
}
