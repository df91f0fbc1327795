/*
 * Picker for a car length. On create it opens a wait dialog and requests the length list. The
 * handler turns the reply into CarLength objects and fills mListView with each length plus a metre
 * suffix. A tap returns the CarLength at that position in the "data" extra with result code 1 and
 * closes the screen. mList and the adapter rows are built from the same list in the same order, so
 * the tapped position indexes mList directly.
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
import com.drabebex.logistics.bean.CarLengthBean;
import com.drabebex.logistics.http.HttpClient;
import com.google.gson.Gson;

import java.util.ArrayList;

/** Loads the car lengths and returns the tapped CarLengthBean.CarLength in the extra "data" with result code 1. */
public class SelectCarLengthActivity extends BaseActivity {

	private ListView mListView;

	/**
	 * Empty until a reply arrives, so a tap before then has no row to hit. The handler replaces
	 * this list rather than appending to it.
	 */
	private ArrayList<CarLengthBean.CarLength> mList = new ArrayList<CarLengthBean.CarLength>();

	private SelectCarLengthHandler mHandler = new SelectCarLengthHandler();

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
		// Reuses the select_city layout. Its listView1 holds the lengths.
		setContentView(R.layout.select_city);
		findViewById();
		show(this, "请稍等...");
		// getCarType is used here too, but with the car-length endpoint. The handler parses the
		// reply as CarLengthBean.
		new HttpClient().getCarType(jobCallback, "http://www.logistics.example:8888/basedata/carLength");
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// CarLength is Serializable, which lets it travel as an intent extra.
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
		((TextView) findViewById(R.id.title)).setText("车长");
		mListView = (ListView) findViewById(R.id.listView1);
	}

	private class SelectCarLengthHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cancle(SelectCarLengthActivity.this);
			switch (msg.what) {
			case -1:
				Toast.makeText(SelectCarLengthActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				CarLengthBean bean = new Gson().fromJson((String) msg.obj, CarLengthBean.class);
				// A reply without a length list leaves the list empty and shows no message.
				if (bean != null && bean.getCarLength() != null) {
					mList = bean.getCarLength();
					ArrayList<String> names = new ArrayList<String>();
					for (CarLengthBean.CarLength carLength : mList) {
						// Rows show the raw length string followed by the metre suffix, so "9.6"
						// shows as "9.6米".
						names.add(carLength.getLength() + "米");
					}
					mListView.setAdapter(new ArrayAdapter<String>(SelectCarLengthActivity.this,
							R.layout.city_list_item, R.id.item, names));
				}
				break;
			default:
				break;
			}
		}
	}
}
