/*
 * Shows the user's orders in a paged pull-to-refresh list, and each row can open its details, view
 * the drivers who rushed it, revoke a chosen driver or push the goods to drivers. Every network
 * call goes through HttpClient with one of three JobCallbacks, each of which turns the reply into
 * a Message for OrderListHandler. The handler parses the reply and updates the shared page counter
 * and mAllList. Refresh, a successful revoke and a matching broadcast reset page to 1 before
 * calling loadData, while load-more increments it first. The receiver registered in onCreate is
 * unregistered in onDestroy.
 */
package com.drabebex.logistics.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logistics.R;
import com.drabebex.logistics.asyncjob.BaseJob;
import com.drabebex.logistics.asyncjob.JobCallback;
import com.drabebex.logistics.bean.OrderBean;
import com.drabebex.logistics.bean.OrderBean.OrderItem;
import com.drabebex.logistics.bean.RegisterBean;
import com.drabebex.logistics.db.LogisticsDBHelper;
import com.drabebex.logistics.http.HttpClient;
import com.drabebex.logistics.myview.DragListView;
import com.drabebex.logistics.myview.DragListView.OnRefreshLoadingMoreListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderListActivity extends BaseActivity {
	
	/**
	 * These are message codes beside -1 (failure) and 1 (list page), and OrderListHandler switches
	 * on them.
	 */
	private static final int UNSELECT_DRIVER_SUCCESS = 2;
	private static final int PUSH_SUCCESS = 3;
	private ListAdapter mListAdapter;
	/**
	 * This is the 1-based page number sent to the server, and the handler tests page == 1 to
	 * choose between replacing mAllList and appending to it.
	 */
	private int page = 1;
	private OrderListHandler mHandler = new OrderListHandler();
	private DragListView mListView;
	/**
	 * Rows build up here across the loaded pages, and after each successful load the adapter's
	 * vector is pointed at this same list.
	 */
	private ArrayList<OrderItem> mAllList = new ArrayList<OrderItem>();
	
	private Receiver mReceiver;
	/**
	 * An empty body becomes -1 so the handler shows the connection error, with arg1 1 marking it as
	 * the list's own. Any other body goes on as code 1 to be parsed there.
	 */
	private JobCallback jobCallback = new JobCallback() {
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (TextUtils.isEmpty(job.jsonString)) {
				msg.what = -1;
				msg.arg1 = 1;
			} else {
				msg.what = 1;
				msg.obj = job.jsonString;
			}
			mHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Unlike jobCallback, a failure here leaves arg1 at 0, so the handler only shows the toast and
	 * keeps the page counter as it is.
	 */
	private JobCallback pushCallback = new JobCallback() {
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (TextUtils.isEmpty(job.jsonString)) {
				msg.what = -1;
			} else {
				msg.what = PUSH_SUCCESS;
				msg.obj = job.jsonString;
			}
			mHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Any non-empty reply counts as success without being parsed, and the handler reacts by
	 * reloading page 1.
	 */
	private JobCallback unSelectDriverCallback = new JobCallback() {
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (TextUtils.isEmpty(job.jsonString)) {
				msg.what = -1;
			} else {
				msg.what = UNSELECT_DRIVER_SUCCESS;
				msg.obj = job.jsonString;
			}
			mHandler.sendMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list);
		findViewById();
		
		// show is paired with the cancle call at the start of OrderListHandler.handleMessage,
		// which runs for every reply whatever its code.
		show(this.getParent(), "努力加载中...");
		// The adapter starts empty, and the handler later swaps its vector for mAllList.
		mListAdapter = new ListAdapter(this, new ArrayList<OrderItem>());
		mListView.setAdapter(mListAdapter);
		// The footer stays hidden until the first page that passes the handler's checks, when
		// setFooterViewVisible is called.
		mListView.hintFooterView();
		
		mListView.setOnRefreshListener(new OnRefreshLoadingMoreListener() {
			@Override
			public void onRefresh() {
				// Refresh restarts at page 1, so the handler replaces the list. Load-more advances
				// page, which the handler appends, and a connection failure steps it back.
				page = 1;
				loadData();
			}

			@Override
			public void onLoadMore() {
				page += 1;
				loadData();
			}
		});
		
		loadData();
		
		mReceiver = new Receiver();
		// Registration lasts from onCreate to onDestroy rather than only while visible, so a
		// matching broadcast reloads the list even when the screen is in the background.
		IntentFilter intentFilter = new IntentFilter("com.aifeng.voiceim");
		registerReceiver(mReceiver, intentFilter);
	}
	
	/**
	 * The request for the current page uses the stored user's id. With no stored user, no request
	 * is made and the handler gets no message for this attempt.
	 */
	private void loadData(){
		RegisterBean bean = LogisticsDBHelper.getInstance(this).selectUserInfo();
		if(bean != null){
			HttpClient httpClient = new HttpClient();
			httpClient.getOrder(jobCallback, bean.getUserId() + "",page,"http://www.freight.example:8888/order/goodserPendingList");
		}
	}
	

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	
	/**
	 * Reloads from page 1 when the receiverString extra is one of the two values checked, and
	 * ignores any other value.
	 */
	private class Receiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras(); 
			String receiverString = bundle.getString("receiverString");
			if("updateWaitOrderList".equals(receiverString) || "changeNet".equals(receiverString)){
				page = 1;
				loadData();
			}
		}
	}
	
	@Override
	protected void findViewById() {
		super.findViewById();
		mListView = (DragListView) findViewById(R.id.listView1);
	}
	
	private class ListAdapter extends BaseAdapter {
		/**
		 * Holds the first view returned for each position, and a position already present is not
		 * overwritten.
		 */
		HashMap<Integer, View> hashMap = new HashMap<Integer, View>();
		private Context context;
		private ArrayList<OrderItem> vector;
		private LayoutInflater listContainer;

		public ListAdapter(Context context, ArrayList<OrderItem> vector) {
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
		public OrderItem getItem(int position) {
			return vector.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * convertView is recycled through its ListItemView tag, so every row-dependent field must
		 * be set on each call. That is why text and visibility are set in both branches below.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListItemView listItemView = new ListItemView();
			if (convertView == null) {
				convertView = listContainer.inflate(R.layout.wait_order_list_item, null);
				listItemView.num = (TextView) convertView.findViewById(R.id.num);
				listItemView.time = (TextView) convertView.findViewById(R.id.time);
				listItemView.start_address = (TextView) convertView.findViewById(R.id.start_address);
				listItemView.end_address = (TextView) convertView.findViewById(R.id.end_address);
				listItemView.carType = (TextView) convertView
						.findViewById(R.id.car_type);
				listItemView.remark = (TextView) convertView.findViewById(R.id.remark);
				listItemView.order_info_layout = (LinearLayout) convertView.findViewById(R.id.order_info_layout);
				listItemView.view_qiangdan = (RelativeLayout) convertView.findViewById(R.id.view_qiangdan);
				listItemView.notification_driver = (RelativeLayout) convertView.findViewById(R.id.notification_driver);
				listItemView.cancel_select = (RelativeLayout) convertView.findViewById(R.id.cancel_select);
				listItemView.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			final OrderItem orderItem = vector.get(position);
			listItemView.start_address.setText(orderItem.getPickupAddr());
			listItemView.end_address.setText(orderItem.getDeliveryAddr());
			// Type, weight followed by the tonne unit, and car type are joined with single spaces.
			listItemView.carType.setText(orderItem.getType() + " " + orderItem.getWeight() + "吨" + " " + orderItem.getCarType());

			// The note is cleared explicitly so a recycled row does not keep the previous order's
			// note.
			if(TextUtils.isEmpty(orderItem.getNote())){
				listItemView.remark.setText("");
			}else{
				listItemView.remark.setText("备注：" + orderItem.getNote());
			}
			
			// start_date is parsed as a whole number of hours for overTime, and a non-numeric
			// value throws NumberFormatException here.
			listItemView.time.setText("剩余" + overTime(Integer.parseInt(orderItem.getStart_date())));
			
			// Status 2 shows the chosen driver's name with only the revoke button. Otherwise the
			// row shows the rush count and offers the rushers list when the count is above 0, or
			// the push-to-drivers button when it is 0.
			if(orderItem.getStatus() == 2){
				listItemView.num.setText(orderItem.getName());
				listItemView.title.setText("已选司机:");
				listItemView.cancel_select.setVisibility(View.VISIBLE);
				listItemView.notification_driver.setVisibility(View.GONE);
				listItemView.view_qiangdan.setVisibility(View.GONE);
			}else{
				listItemView.title.setText("抢单人数:");
				listItemView.num.setText(orderItem.getRushCount() + "");
				listItemView.cancel_select.setVisibility(View.GONE);
				if(orderItem.getRushCount() > 0){
					listItemView.view_qiangdan.setVisibility(View.VISIBLE);
					listItemView.notification_driver.setVisibility(View.GONE);
				}else{
					listItemView.view_qiangdan.setVisibility(View.GONE);
					listItemView.notification_driver.setVisibility(View.VISIBLE);
				}
			}
			
			// Each bind installs fresh listeners that capture this row's orderItem, replacing
			// those left from the view's previous position.
			listItemView.order_info_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("orderId", orderItem.getOrderId());
					intent.setClass(OrderListActivity.this, OrderInfoActivity.class);
					startActivity(intent);
				}
			});
			
			//查看抢单列表
			listItemView.view_qiangdan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("id", orderItem.getOrderId());
					intent.setClass(OrderListActivity.this, ViewQiangDanActivity.class);
					startActivity(intent);
				}
			});
			
			//取消选司机
			listItemView.cancel_select.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					show(OrderListActivity.this, "请稍等...");
					RegisterBean bean = LogisticsDBHelper.getInstance(OrderListActivity.this).selectUserInfo();
					HttpClient httpClient = new HttpClient();
					// User and order ids go as strings, and the reply reaches
					// unSelectDriverCallback, whose success reloads page 1.
					httpClient.revokeSelectDriver(unSelectDriverCallback, bean.getUserId() + "",orderItem.getOrderId() + "","http://www.freight.example:8888/order/revokeSelectDriver");
				}
			});
			
			//通知司机
			listItemView.notification_driver.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					RegisterBean bean = LogisticsDBHelper.getInstance(OrderListActivity.this).selectUserInfo();
					HttpClient httpClient = new HttpClient();
					// This uses the pushGoods overload without a driver id and passes 3 where
					// PushGoodsListActivity passes 1. The outcome is reported only by toast.
					httpClient.pushGoods(pushCallback, 3, bean.getUserId(), orderItem.getOrderId(), "http://www.freight.example:8888/goods/push");
				}
			});
			
			if (!hashMap.containsKey(position)) {
				hashMap.put(position, convertView);
			}

			return convertView;
		}
		
		public class ListItemView {
			private TextView start_address;
			private TextView end_address;
			private TextView time;
			private TextView carType;
			private TextView remark;
			private ImageView imageView;
			private TextView num;
			private LinearLayout order_info_layout;
			private TextView title;
			private RelativeLayout view_qiangdan;
			private RelativeLayout notification_driver;
			private RelativeLayout cancel_select;
		}
	}
	
	private class OrderListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cancle(OrderListActivity.this);
			mListView.onRefreshComplete();
			switch (msg.what) {
			case -1:
				// A failed load-more of the list ends its loading and asks for the same page next time.
				if (msg.arg1 == 1 && page > 1) {
					page--;
					mListView.onLoadMoreComplete(false);
				}
				Toast.makeText(OrderListActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;

			case UNSELECT_DRIVER_SUCCESS:
				// Because the revoke reply is not parsed, any non-empty body triggers a full
				// reload from page 1.
				page = 1;
				loadData();
				break;
				
			case PUSH_SUCCESS:
				Gson gson1 = new Gson();
				RegisterBean bean1 = null;
				// A malformed body leaves bean1 null, which falls through to the failure toast.
				try {
					bean1 = gson1.fromJson((String) msg.obj, RegisterBean.class);
				} catch (JsonSyntaxException e) {
				}
				if(bean1 != null && "1".equals(bean1.getSuc())){
					Toast.makeText(OrderListActivity.this, "已通知此线路上的车主", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(OrderListActivity.this, "货源推送失败", Toast.LENGTH_SHORT).show();
				}
			break;
				
			case 1:
				Gson gson = new Gson();
				OrderBean bean = null;
				try {
					bean = gson.fromJson((String) msg.obj, OrderBean.class);
				} catch (JsonSyntaxException e) {
				}
				// A reply that fails any of these checks leaves the list, the adapter and the page
				// counter as they are.
				if (bean != null && bean.getSuc() == 1 && bean.getPage() != null && bean.getPage().getContent() != null) {
					
					mListView.setFooterViewVisible();
					
					// Page 1 replaces the list and later pages append to it. For example, a
					// 10-item page 2 after a 10-item page 1 gives 20 rows.
					if(page == 1){
						mAllList = bean.getPage().getContent();
					}else{
						mAllList.addAll(bean.getPage().getContent());
					}

					// The server's isLastPage flag is handed to the list's load-more state.
					mListView.onLoadMoreComplete(bean.getPage().isLastPage());
					
					// The adapter gets mAllList itself rather than a copy, so later addAll calls
					// change the adapter's data directly before notifyDataSetChanged.
					mListAdapter.vector = mAllList;
					mListAdapter.notifyDataSetChanged();
				}

				break;
			}
		}
	}
	
	/**
	 * Formats a count of hours: below 24 as hours only, otherwise as days plus the remaining
	 * hours. For example, 50 gives 2 days and 2 hours (50 / 24 = 2, 50 % 24 = 2), and negative
	 * values take the first branch unchanged.
	 */
	private String overTime(int overTime){
		String string;
		if(overTime < 24){
			string = String.valueOf(overTime) + "小时";
		}else{
			int day = overTime / 24;
			int hour = overTime % 24;
			string = String.valueOf(day) + "天" + String.valueOf(hour) + "小时";
		}
		return string;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);
	}
}
