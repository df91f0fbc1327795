/*
 * Picker for a car type. On create it opens a wait dialog and requests the type list. The handler
 * reads the "carType" array into CarType objects and shows each type name in mListView. A tap
 * returns the CarType at that position in the "data" extra with result code 1 and closes the
 * screen. mList and the adapter rows come from the same list in the same order, so the tapped
 * position indexes mList directly.
 */
package com.drabebex.logistics.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logistics.R;
import com.drabebex.logistics.asyncjob.BaseJob;
import com.drabebex.logistics.asyncjob.JobCallback;
import com.drabebex.logistics.bean.CarType;
import com.drabebex.logistics.http.HttpClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/** Loads the car types and returns the tapped CarType in the extra "data" with result code 1. */
public class SelectCarTypeActivity extends BaseActivity {

	private ListView mListView;

	/**
	 * Empty until a reply arrives. The handler replaces it with the parsed list.
	 */
	private ArrayList<CarType> mList = new ArrayList<CarType>();

	private SelectCarTypeHandler mHandler = new SelectCarTypeHandler();

	private JobCallback jobCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (TextUtils.isEmpty(job.jsonString)) {
				msg.what = -1;
			} else {
				msg.obj = job.jsonString;
				msg.what = 1;
			}
			mHandler.sendMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the select_city layout. Its listView1 holds the types.
		setContentView(R.layout.select_city);
		findViewById();
		show(this, "请稍等...");
		new HttpClient().getCarType(jobCallback, "http://www.logistics.example:8888/basedata/carType");
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// CarType is Serializable, which lets it travel as an intent extra.
				intent.putExtra("data", mList.get(position));
				// The result code is 1, not RESULT_OK, so callers must test for 1.
				setResult(1, intent);
				finish();
			}
		});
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
		((TextView) findViewById(R.id.title)).setText("车型");
		mListView = (ListView) findViewById(R.id.listView1);
	}

	private class SelectCarTypeHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cancle(SelectCarTypeActivity.this);
			switch (msg.what) {
			case -1:
				Toast.makeText(SelectCarTypeActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// The reply is parsed to a JsonObject first, and only its "carType" member is
				// used.
				JsonObject json = new Gson().fromJson((String) msg.obj, JsonObject.class);
				// A reply without "carType" keeps the earlier list and adapter, and shows no
				// message.
				if (json != null && json.has("carType")) {
					// The TypeToken keeps the ArrayList<CarType> element type, which erasure would
					// otherwise lose, so Gson builds CarType objects.
					mList = new Gson().fromJson(json.get("carType"), new TypeToken<ArrayList<CarType>>() {
					}.getType());
					ArrayList<String> names = new ArrayList<String>();
					for (CarType carType : mList) {
						names.add(carType.getType());
					}
					mListView.setAdapter(new ArrayAdapter<String>(SelectCarTypeActivity.this,
							R.layout.city_list_item, R.id.item, names));
				}
				break;
			default:
				break;
			}
		}
	}
}
