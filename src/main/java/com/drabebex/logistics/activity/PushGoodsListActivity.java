/*
 * Lists the signed-in user's goods for a driver id passed in the launch extras and pushes the
 * tapped goods to that driver. loadData sends myGoodsList with jobCallback, and the reply, as
 * message code 1, fills the adapter or, when the list is empty, finishes the screen with a toast.
 * Tapping a row not yet pushed sends pushGoods with pushGoodsCallback, and a successful reply
 * finishes the activity. An empty reply to either request also finishes it. PushGoodsHandler hides
 * wait_layout on every message.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logistics.R;
import com.drabebex.logistics.asyncjob.BaseJob;
import com.drabebex.logistics.asyncjob.JobCallback;
import com.drabebex.logistics.bean.MyGoodsBean;
import com.drabebex.logistics.bean.RegisterBean;
import com.drabebex.logistics.db.LogisticsDBHelper;
import com.drabebex.logistics.http.HttpClient;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class PushGoodsListActivity extends BaseActivity {
	private static final int PUSH_GOODS_SUCCESS = 2;
	private ListView mDragListView;
	private ListAdapter mListAdapter;
	private PushGoodsHandler mHandler = new PushGoodsHandler();
	/**
	 * Nothing in this class changes page, so each list reply takes the replace branch in the
	 * handler.
	 */
	private int page = 1;
	private ArrayList<MyGoodsBean.GoodsItem> mAllList = new ArrayList<MyGoodsBean.GoodsItem>();
	private LinearLayout top_layout;
	private LinearLayout wait_layout;
	/**
	 * An empty reply maps to -1, and the handler responds by finishing the screen.
	 */
	private JobCallback pushGoodsCallback = new JobCallback() {
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (TextUtils.isEmpty(job.jsonString)) {
				msg.what = -1;
			} else {
				msg.what = PUSH_GOODS_SUCCESS;
				msg.obj = job.jsonString;
			}
			mHandler.sendMessage(msg);
		}
	};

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
		setContentView(R.layout.push_goods_list);
		findViewById();

		mListAdapter = new ListAdapter(this, new ArrayList<MyGoodsBean.GoodsItem>());
		mDragListView.setAdapter(mListAdapter);

		loadData();
	}

	/**
	 * Needs a stored user and a driverId int extra, and Bundle.getInt yields 0 when that key is
	 * absent.
	 */
	private void loadData() {
		RegisterBean bean = LogisticsDBHelper.getInstance(this).selectUserInfo();
		HttpClient httpClient = new HttpClient();
		httpClient.myGoodsList(jobCallback, bean.getUserId(),getIntent().getExtras().getInt("driverId"), "http://www.freight.example:8888/goods/myGoodsList");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

	}

	@Override
	protected void findViewById() {
		super.findViewById();
		top_layout = (LinearLayout) findViewById(R.id.top_layout);
		mDragListView = (ListView) findViewById(R.id.dragListView1);
		wait_layout = (LinearLayout) findViewById(R.id.wait_layout);
	}

	private class ListAdapter extends BaseAdapter {
		/**
		 * Holds the first view returned for each position, and a position already present is not
		 * overwritten.
		 */
		HashMap<Integer, View> hashMap = new HashMap<Integer, View>();

		private Context context;
		private ArrayList<MyGoodsBean.GoodsItem> vector;
		private LayoutInflater listContainer;

		public ListAdapter(Context context, ArrayList<MyGoodsBean.GoodsItem> vector) {
			this.context = context;
			this.vector = vector;
			this.listContainer = LayoutInflater.from(context);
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
		public MyGoodsBean.GoodsItem getItem(int position) {
			return vector.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The recycled row is rebound on each call: ispush visibility is set in both branches and
		 * the click listener is replaced, so old state does not carry over.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListItemView listItemView = new ListItemView();
			if (convertView == null) {
				convertView = listContainer.inflate(R.layout.push_goods_item, null);
				listItemView.date = (TextView) convertView.findViewById(R.id.date);
				listItemView.type = (TextView) convertView.findViewById(R.id.type);
				listItemView.layout = (LinearLayout) convertView.findViewById(R.id.layout);
				listItemView.ispush = (TextView) convertView.findViewById(R.id.ispush);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			final MyGoodsBean.GoodsItem orderItem = vector.get(position);
			
			// A non-empty ispush value both shows this marker and makes a tap on the row send
			// nothing.
			if(!TextUtils.isEmpty(orderItem.getIspush())){
				listItemView.ispush.setVisibility(View.VISIBLE);
			}else{
				listItemView.ispush.setVisibility(View.GONE);
			}

			listItemView.layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					HttpClient httpClient = new HttpClient();
					RegisterBean userBean = LogisticsDBHelper.getInstance(PushGoodsListActivity.this).selectUserInfo();
					// With no stored user, the tap opens LoginActivity instead of pushing.
					if (userBean == null) {
						Intent intent = new Intent();
						intent.setClass(PushGoodsListActivity.this, LoginActivity.class);
						startActivity(intent);
					} else {
						if(TextUtils.isEmpty(orderItem.getIspush())){
							// Passes 1, the user id, the driver id from the launch extras and this
							// item's order id, with pushGoodsCallback receiving the reply.
							httpClient.pushGoods(pushGoodsCallback, 1, userBean.getUserId(),getIntent().getExtras().getInt("driverId"),orderItem.getOrder_id(), "http://www.freight.example:8888/goods/push");
						}
					}
				}
			});

			// start_date is parsed as a long of epoch milliseconds and shown as year-month-day in
			// the device's time zone.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			listItemView.date.setText(df.format(Long.valueOf(orderItem.getStart_date())));
			listItemView.type.setText(orderItem.getType());

			if (!hashMap.containsKey(position)) {
				hashMap.put(position, convertView);
			}
			return convertView;
		}

		public class ListItemView {
			private TextView date;
			private TextView type;
			private LinearLayout layout;
			private TextView ispush;

		}
	}

	private class PushGoodsHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			wait_layout.setVisibility(View.GONE);
			switch (msg.what) {
			// An empty reply from either request closes the screen and shows the connection error.
			case -1:
				finish();
				Toast.makeText(PushGoodsListActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case PUSH_GOODS_SUCCESS:
				Gson gson = new Gson();
				RegisterBean bean = gson.fromJson((String) msg.obj, RegisterBean.class);
				// getSuc is compared as the string "1". Success closes the screen, and failure
				// keeps it open for another tap.
				if (bean.getSuc().equals("1")) {
					Toast.makeText(PushGoodsListActivity.this, "货源推送成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(PushGoodsListActivity.this, "货源推送失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				Gson gson1 = new Gson();
				MyGoodsBean bean1 = gson1.fromJson((String) msg.obj, MyGoodsBean.class);
				// A null list is ignored and an empty one closes the screen with a toast.
				// Otherwise top_layout is shown and the adapter takes mAllList.
				if (bean1 != null && bean1.getList() != null) {
					if (page == 1) {
						mAllList = bean1.getList();
					} else {
						mAllList.addAll(bean1.getList());
					}
					if (mAllList.size() > 0) {
						top_layout.setVisibility(View.VISIBLE);
						mListAdapter.vector = mAllList;
						mListAdapter.notifyDataSetChanged();
					}else{
						finish();
						Toast.makeText(PushGoodsListActivity.this, "您还没有发布货源信息", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
	}
}
