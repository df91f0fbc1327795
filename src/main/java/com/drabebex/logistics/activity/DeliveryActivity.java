/*
 * Collects a goods listing and posts it through HttpClient.publishGoods. The listing holds a date,
 * start and end places, goods type, weight, car type and length, chosen favourite drivers, phone,
 * price and remark. onClick starts each selector screen with its own request code from 1 to 7.
 * onActivityResult reads the pick from the returned extras, stores it in a field and shows it.
 * publish checks the required picks before sending. On a "1" reply the handler sends a refresh
 * broadcast and opens PublishSuccessActivity with the two city names.
 */
package com.drabebex.logistics.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logistics.R;
import com.drabebex.logistics.asyncjob.BaseJob;
import com.drabebex.logistics.asyncjob.JobCallback;
import com.drabebex.logistics.bean.CarLengthBean;
import com.drabebex.logistics.bean.CarType;
import com.drabebex.logistics.bean.City;
import com.drabebex.logistics.bean.GoodsTypeBean;
import com.drabebex.logistics.bean.MyFavBean;
import com.drabebex.logistics.bean.RegisterBean;
import com.drabebex.logistics.bean.WeightBean;
import com.drabebex.logistics.db.LogisticsDBHelper;
import com.drabebex.logistics.http.HttpClient;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/** Publishes goods, optionally sent to chosen favourite drivers. */
public class DeliveryActivity extends BaseActivity {

	private TextView date, start_address, end_address, goods_type, weight, car_type, car_length, send_fav_person;
	private EditText start_address_info, end_address_info, phone, price, remark;
	/**
	 * Holds the chosen date. The picker opens on it and setDate writes each pick back, so
	 * reopening the picker shows the last choice.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	private City mStartCity, mEndCity;
	/**
	 * mGoodsType and mWeight start as null and publish requires both. Car type, car length and
	 * driver ids start as empty strings, so optional values that are never picked are sent empty.
	 */
	private String mGoodsType, mWeight, mCarType = "", mCarLength = "", mDriverIds = "";
	private DeliveryHandler mHandler = new DeliveryHandler();

	private JobCallback jobCallback = new JobCallback() {
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			// An empty or null reply becomes what -1; anything else becomes what 1 with the JSON
			// for the handler to parse.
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
		setContentView(R.layout.delivery);
		findViewById();
		// Starts the form on the current date.
		setDate(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
	}

	private void setDate(int year, int month, int day) {
		mCalendar.set(year, month, day);
		// Calendar months count from 0, so one is added for display; for example, month 0 and day
		// 5 print as "-01-05" after the year. Locale.CHINA fixes the number format whatever the
		// device locale.
		date.setText(String.format(Locale.CHINA, "%d-%02d-%02d", year, month + 1, day));
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.back);
		back.setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("发布货源");
		date = (TextView) findViewById(R.id.date);
		start_address = (TextView) findViewById(R.id.start_address);
		end_address = (TextView) findViewById(R.id.end_address);
		goods_type = (TextView) findViewById(R.id.goods_type);
		weight = (TextView) findViewById(R.id.weight);
		car_type = (TextView) findViewById(R.id.car_type);
		car_length = (TextView) findViewById(R.id.car_length);
		send_fav_person = (TextView) findViewById(R.id.send_fav_person);
		start_address_info = (EditText) findViewById(R.id.start_address_info);
		end_address_info = (EditText) findViewById(R.id.end_address_info);
		phone = (EditText) findViewById(R.id.phone);
		price = (EditText) findViewById(R.id.price);
		remark = (EditText) findViewById(R.id.remark);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.select_date_layout:
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					setDate(year, month, day);
				}
			}, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.start_address_layout:
			// Codes 1 and 2 open the same city picker, and onActivityResult tells start from end
			// by the code alone.
			startActivityForResult(new Intent(this, SelectCityActivity.class), 1);
			break;
		case R.id.end_address_layout:
			startActivityForResult(new Intent(this, SelectCityActivity.class), 2);
			break;
		case R.id.select_goods_type_layout:
			startActivityForResult(new Intent(this, SelectGoodsTypeActivity.class), 3);
			break;
		case R.id.weight_layout:
			startActivityForResult(new Intent(this, SelectWeightActivity.class), 4);
			break;
		case R.id.select_cartype_layout:
			startActivityForResult(new Intent(this, SelectCarTypeActivity.class), 5);
			break;
		case R.id.select_carlength_layout:
			startActivityForResult(new Intent(this, SelectCarLengthActivity.class), 6);
			break;
		case R.id.send_fav_person:
			startActivityForResult(new Intent(this, SendMyFavPersonActivity.class), 7);
			break;
		case R.id.publish:
			publish();
			break;
		}
	}

	private void publish() {
		// Reports only the first missing item, in the order start, end, goods type, weight, phone.
		// Price, remark, car type, car length and drivers may be left empty.
		String phoneText = phone.getText().toString().trim();
		String error = mStartCity == null ? "请选择出发地" : mEndCity == null ? "请选择目的地" : mGoodsType == null ? "请选择货物类型"
				: mWeight == null ? "请选择货物重量" : TextUtils.isEmpty(phoneText) ? "请输入联系电话" : null;
		if (error != null) {
			Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
			return;
		}
		show(this, "请稍等...");
		RegisterBean bean = LogisticsDBHelper.getInstance(this).selectUserInfo();
		// Each detailed address is the shown place text, a space and the trimmed typed detail,
		// while the city fields get cityName. For example, a start place shown as "P C A" with
		// detail "D" is sent as "P C A D" with city "C".
		new HttpClient().publishGoods(jobCallback, bean.getUserId(), date.getText().toString(), cityName(mStartCity),
				start_address.getText() + " " + start_address_info.getText().toString().trim(), cityName(mEndCity),
				end_address.getText() + " " + end_address_info.getText().toString().trim(), mGoodsType, mWeight, mCarType, mCarLength,
				phoneText, price.getText().toString().trim(), remark.getText().toString().trim(), mDriverIds,
				"http://www.logistics.example:8888/goods/publish");
	}

	/** A province without cities (Hong Kong, Macau) comes back with an empty city: its name stands in. */
	private String cityName(City city) {
		// Used both for the request and for the success screen's extras, so both get the same city
		// text.
		return TextUtils.isEmpty(city.getCityName()) ? city.getProvince() : city.getCityName();
	}

	private String place(City city) {
		// The parts are joined with single spaces and trim drops only the outer ones. For example,
		// province P, city C and an empty area give "P C".
		return (city.getProvince() + " " + city.getCityName() + " " + city.getAreaName()).trim();
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as a cancelled picker, keeps the earlier choice.
		if (resultCode != 1) {
			return;
		}
		// Codes 1 and 2 read the "city" extra and every other code reads "data". A new selector
		// must return its pick under the key that its code maps to here.
		Object result = data.getExtras().get(requestCode <= 2 ? "city" : "data");
		switch (requestCode) {
		case 1:
			mStartCity = (City) result;
			start_address.setText(place(mStartCity));
			break;
		case 2:
			mEndCity = (City) result;
			end_address.setText(place(mEndCity));
			break;
		case 3:
			// Only the name, weight, type and length strings are kept from the picked objects, and
			// those strings are what get sent.
			mGoodsType = ((GoodsTypeBean.GoodsType) result).getName();
			goods_type.setText(mGoodsType);
			break;
		case 4:
			mWeight = ((WeightBean.Weight) result).getWeight();
			weight.setText(mWeight + "吨");
			break;
		case 5:
			mCarType = ((CarType) result).getType();
			car_type.setText(mCarType);
			break;
		case 6:
			mCarLength = ((CarLengthBean.CarLength) result).getLength();
			car_length.setText(mCarLength + "米");
			break;
		case 7:
			ArrayList<MyFavBean.FavItem> drivers = (ArrayList<MyFavBean.FavItem>) result;
			ArrayList<Integer> ids = new ArrayList<Integer>();
			for (MyFavBean.FavItem driver : drivers) {
				ids.add(driver.getId());
			}
			// The ids are joined with commas, so ids 3 and 8 give "3,8". An empty pick gives an
			// empty string and the label shows 0 drivers.
			mDriverIds = TextUtils.join(",", ids);
			send_fav_person.setText("发送给" + drivers.size() + "位收藏的司机");
			break;
		}
	}

	private class DeliveryHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cancle(DeliveryActivity.this);
			switch (msg.what) {
			case -1:
				Toast.makeText(DeliveryActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				RegisterBean bean = new Gson().fromJson((String) msg.obj, RegisterBean.class);
				// Any suc other than "1" only shows the server message and leaves the form filled
				// for another try.
				if (!"1".equals(bean.getSuc())) {
					Toast.makeText(DeliveryActivity.this, bean.getMes(), Toast.LENGTH_SHORT).show();
					break;
				}
				// The action and the receiverString extra are the only signal sent. Any receiver
				// registered for that action must match both strings to refresh the waiting order
				// list.
				Intent update = new Intent("com.aifeng.voiceim");
				update.putExtra("receiverString", "updateWaitOrderList");
				sendBroadcast(update);
				Intent intent = new Intent(DeliveryActivity.this, PublishSuccessActivity.class);
				// Both cities are non-null here, because publish refuses to send without them.
				intent.putExtra("start", cityName(mStartCity));
				intent.putExtra("end", cityName(mEndCity));
				startActivity(intent);
				finish();
				break;
			}
		}
	}
}
