/*
 * Shows the current user's paged exchange history in a list that supports pull-to-refresh and
 * load-more. page is shared state: refresh resets it to 1, load-more increments it, and loadData
 * requests that page. The callback posts the JSON to ExchangeLogHandler, which replaces the list
 * on page 1 and appends on later pages, then updates the footer. On failure it rolls page back so
 * the next load-more asks for the same page. The adapter caches each row view by position.
 */
package com.drabebex.logistics.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logistics.R;
import com.drabebex.logistics.asyncjob.BaseJob;
import com.drabebex.logistics.asyncjob.JobCallback;
import com.drabebex.logistics.bean.ExchangeLogBean;
import com.drabebex.logistics.bean.RegisterBean;
import com.drabebex.logistics.db.LogisticsDBHelper;
import com.drabebex.logistics.http.HttpClient;
import com.drabebex.logistics.myview.DragListView;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class ExchangeLogActivity extends BaseActivity {
	/**
	 * 1-based number of the page most recently requested.
	 */
	private int page = 1;
	private DragListView mListView;
	private ListAdapter mListAdapter;
	private ExchangeLogHandler mHandler = new ExchangeLogHandler();
	/**
	 * The handler may swap in a new list on page 1, so it also repoints the adapter's vector.
	 */
	private ArrayList<ExchangeLogBean.ExchangeLogItem> mAllList = new ArrayList<ExchangeLogBean.ExchangeLogItem>();
	private JobCallback jobCallback = new JobCallback() {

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
		setContentView(R.layout.exchange_log);
		findViewById();
		mListAdapter = new ListAdapter(this, mAllList);
		mListView.setAdapter(mListAdapter);
		// The footer stays hidden until a response reports that more pages exist.
		mListView.hintFooterView();
		// The progress indicator is shown only for the first load; refresh and load-more rely on
		// the list's own indicators.
		show(this, "请稍等...");
		loadData();
		mListView
				.setOnRefreshListener(new DragListView.OnRefreshLoadingMoreListener() {

					@Override
					public void onRefresh() {
						page = 1;
						loadData();
					}

					@Override
					public void onLoadMore() {
						page++;
						loadData();
					}
				});
	}

	private void loadData() {
		// The stored user's id is read on every request, so a user must be stored before this
		// screen loads.
		RegisterBean registerBean = LogisticsDBHelper.getInstance(this)
				.selectUserInfo();
		HttpClient httpClient = new HttpClient();
		httpClient.exchangeLog(jobCallback, registerBean.getUserId(), page,
				"http://www.logistics.example:8888/mall/exchange");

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
		TextView title = (TextView) findViewById(R.id.title);
		mListView = (DragListView) findViewById(R.id.listView1);
		title.setText("兑换记录");
		back.setOnClickListener(this);
	}

	private class ExchangeLogHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Both loading states end on every message before parsing, so the list never stays
			// stuck loading; onLoadMoreComplete(false) is called again below with the real isLast.
			cancle(ExchangeLogActivity.this);
			mListView.onRefreshComplete();
			mListView.onLoadMoreComplete(false);
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ExchangeLogBean exchangeLogBean = (new Gson()).fromJson(
						(String) msg.obj, ExchangeLogBean.class);
				if (exchangeLogBean != null) {
					// Page 1 replaces the list and clears the row cache so rows rebuild from new
					// data; later pages append, e.g. 10 rows plus a 10-item page 2 gives 20.
					if (page == 1) {
						mAllList = exchangeLogBean.getContent();
						mListAdapter.getHashMap().clear();
					} else {
						mAllList.addAll(exchangeLogBean.getContent());
					}
					mListView.onLoadMoreComplete(exchangeLogBean.isLast());
					// Needed because page 1 assigns a new list object that the adapter would
					// otherwise never see.
					mListAdapter.vector = mAllList;
					if (!exchangeLogBean.isLast()) {
						mListView.setFooterViewVisible();
					}
					mListAdapter.notifyDataSetChanged();
				}
				break;
			case -1:
				// Undoes onLoadMore's increment, e.g. a failed page 3 sets page back to 2, so the
				// next load-more requests 3 again; a failed refresh leaves page at 1.
				if (page > 1) {
					page--;
				}
				Toast.makeText(ExchangeLogActivity.this, R.string.connect_error,
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}

	}

	private class ListAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<ExchangeLogBean.ExchangeLogItem> vector;
		/**
		 * Row cache keyed by position; getView takes rows from here instead of from the recycled
		 * convertView.
		 */
		HashMap<Integer, View> hashMap = new HashMap<Integer, View>();
		private LayoutInflater listContainer;

		public ListAdapter(Context context,
				ArrayList<ExchangeLogBean.ExchangeLogItem> vector) {
			this.context = context;
			this.vector = vector;
			listContainer = LayoutInflater.from(context);
		}

		public HashMap<Integer, View> getHashMap() {
			return hashMap;
		}

		public void setHashMap(HashMap<Integer, View> hashMap) {
			this.hashMap = hashMap;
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
			// The recycled view passed in is discarded; a cached row is returned as first built,
			// so its text reflects the item held at that position when it was created.
			convertView = hashMap.get(position);
			ListItemView listItemView = new ListItemView();
			// Rows are cached per position and filled only when first created
			if (convertView == null) {
				convertView = listContainer.inflate(R.layout.integral_item2,
						null);
				listItemView.name = (TextView) convertView
						.findViewById(R.id.reward_type);
				listItemView.time = (TextView) convertView
						.findViewById(R.id.reward_time);
				listItemView.point = (TextView) convertView
						.findViewById(R.id.reward_value);
				convertView.setTag(listItemView);
				ExchangeLogBean.ExchangeLogItem exchangeLogItem = vector.get(position);
				listItemView.name.setText(exchangeLogItem.getGoods_name());
				// The point is shown with a leading minus, e.g. 50 shows as "-50".
				listItemView.point.setText("-" + exchangeLogItem.getPoint());
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 设置日期格式
				// create_date is parsed as epoch milliseconds and formatted to the minute in the
				// device's default time zone.
				listItemView.time.setText(df.format(Long.valueOf(exchangeLogItem
						.getCreate_date()))
						+ "");
				if (!hashMap.containsKey(position)) {
					hashMap.put(position, convertView);
				}
			}
			return convertView;
		}

		public class ListItemView {
			private TextView time, point;
			private ImageView imageView;
			private TextView name;
		}

	}
}
