/*
 * Fetches the goods types from the server, lists their names, and returns the tapped GoodsType as
 * the "data" extra with result code 1. The JobCallback wraps the job's JSON in a Message for
 * SelectGoodsTypeHandler. The handler closes the waiting dialog, then either shows a connection
 * error or parses the JSON with Gson and installs a ListAdapter. The click listener is attached
 * before data arrives, but the list has no rows until the adapter exists.
 */
package com.drabebex.logistics.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logistics.R;
import com.drabebex.logistics.asyncjob.BaseJob;
import com.drabebex.logistics.asyncjob.JobCallback;
import com.drabebex.logistics.bean.GoodsTypeBean;
import com.drabebex.logistics.bean.GoodsTypeBean.GoodsType;
import com.drabebex.logistics.http.HttpClient;
import com.google.gson.Gson;

import java.util.ArrayList;

public class SelectGoodsTypeActivity extends BaseActivity {

	private ListAdapter mListAdapter;
	private ListView mListView;

	/**
	 * Built while the activity is constructed on the main thread, so it handles messages there and
	 * may touch views whatever thread delivers the callback.
	 */
	private SelectGoodsTypeHandler mHandler = new SelectGoodsTypeHandler();

	private JobCallback jobCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {

			Message msg = new Message();
			// An empty or null response becomes what -1; otherwise the raw JSON travels in msg.obj
			// with what 1.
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
		setContentView(R.layout.select_city);
		findViewById();

		// This dialog stays up until the handler receives a message of any kind.
		show(this, "请稍等...");
		HttpClient httpClient = new HttpClient();
		httpClient.getCarType(jobCallback, "http://www.logistics.example:8888/basedata/goodsType");

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The adapter's getItem returns GoodsType directly, so no cast is needed before it
				// goes into the result intent.
				GoodsType goodsType = mListAdapter.getItem(position);
				
				Intent intent = new Intent();
				intent.putExtra("data", goodsType);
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
			// Leaving this way sets no result, so the caller receives no "data" extra.
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		super.findViewById();

		ImageView mBack = (ImageView) findViewById(R.id.back);
		mBack.setImageResource(R.drawable.back);
		mBack.setOnClickListener(this);

		TextView mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("选择货物类型");

		mListView = (ListView) findViewById(R.id.listView1);
	}

	private class ListAdapter extends BaseAdapter {
		private LayoutInflater listContainer;
		private Context context;
		private ArrayList<GoodsType> vector;

		public ListAdapter(Context context, ArrayList<GoodsType> vector) {
			this.context = context;
			this.listContainer = LayoutInflater.from(context);
			this.vector = vector;
		}

		@Override
		public int getCount() {
			return vector.size();
		}

		@Override
		public GoodsType getItem(int position) {
			return vector.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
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
			GoodsType goodsType = vector.get(position);
			listItemView.title.setText(goodsType.getName());
			return convertView;
		}

		public class ListItemView {
			private TextView title;
		}

	}

	/**
	 * 
	 * 处理货物类型请求结果
	 * 
	 */
	private class SelectGoodsTypeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before the switch so the dialog closes on success, on error and on
			// unexpected codes alike.
			cancle(SelectGoodsTypeActivity.this);
			switch (msg.what) {
			case -1:
				Toast.makeText(SelectGoodsTypeActivity.this,
						R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case 1:

			    GoodsTypeBean goodsTypeBean = new Gson()
								.fromJson((String) msg.obj, GoodsTypeBean.class);
				
				// A null bean, or a missing or empty list, leaves no adapter set, so the screen
				// stays empty and shows no message.
				if (goodsTypeBean != null) {
					if (goodsTypeBean.getGoodsType() != null
							&& goodsTypeBean.getGoodsType().size()>0) {
						mListAdapter = new ListAdapter(SelectGoodsTypeActivity.this,
								goodsTypeBean.getGoodsType());
						mListView.setAdapter(mListAdapter);
					}
				}
				break;
			default:
				break;
			}
		}

	}

}
