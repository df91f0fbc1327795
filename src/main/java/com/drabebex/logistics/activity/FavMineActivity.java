/*
 * Shows the signed-in user's favourites as a paged, pull-to-refresh list. loadData sends the
 * current page number and the user id read from the local database. jobCallback turns the reply
 * into a Message for FavMineHandler, which parses it with Gson, replaces or extends mAllList and
 * hands that list to ListAdapter. Refresh, load-more and an "updateFavList" broadcast all use the
 * same loadData path and differ only in how they set page first. Tapping a row opens
 * VanInfoActivity for that item.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logistics.R;
import com.drabebex.logistics.asyncjob.BaseJob;
import com.drabebex.logistics.asyncjob.JobCallback;
import com.drabebex.logistics.bean.MyFavBean;
import com.drabebex.logistics.bean.RegisterBean;
import com.drabebex.logistics.db.LogisticsDBHelper;
import com.drabebex.logistics.http.HttpClient;
import com.drabebex.logistics.myview.DragListView;
import com.drabebex.logistics.util.Tool;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class FavMineActivity extends BaseActivity {
	
	private DragListView mDragListView;
	/**
	 * One-based page index sent with each request. onRefresh and the broadcast reset it to 1 and
	 * onLoadMore increments it. FavMineHandler reads it to decide whether a reply replaces or
	 * extends the list.
	 */
	private int page = 1;
	private FavMineHandler mHandler = new FavMineHandler();
	/**
	 * Holds every row loaded so far. After each reply it is the same object the adapter reads, so
	 * appending to it also changes what the adapter shows.
	 */
	private ArrayList<MyFavBean.FavItem> mAllList = new ArrayList<>();
	private ListAdapter mListAdapter;
	private Receiver mReceiver;
	
	private JobCallback jobCallback = new JobCallback() {
		
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message message = new Message();
			if (TextUtils.isEmpty(job.jsonString)){
				message.what = -1;
			}else {
				message.what = 1;
				message.obj = job.jsonString;
			}
			mHandler.sendMessage(message);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav_mine);
		findViewById();
		// The progress display opened here is closed by cancle in FavMineHandler when the first
		// reply arrives.
		show(this, "请稍等...");
		mListAdapter = new ListAdapter(this, new ArrayList<>());
		mDragListView.setAdapter(mListAdapter);
		mDragListView.hintFooterView();
		mDragListView.setOnRefreshListener(new DragListView.OnRefreshLoadingMoreListener() {
			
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
		loadData();
		mDragListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(FavMineActivity.this, VanInfoActivity.class);
				// The adapter index is one less than the clicked position, so the first data row
				// is at position 1: a click at position 1 opens item 0.
				intent.putExtra("driverId", mListAdapter.getItem(position - 1).getId());
				intent.putExtra("phone",mListAdapter.getItem(position - 1).getPhone());
				startActivity(intent);
			}
		});
		mReceiver = new Receiver();
		IntentFilter intentFilter = new IntentFilter("com.aifeng.voiceim");
		// Registered here and unregistered in onDestroy, so the receiver is active only between
		// those two callbacks.
		registerReceiver(mReceiver, intentFilter);
	}
	
	private void loadData(){
		// The user row is read again on every call, so each request uses the currently stored user
		// id.
		RegisterBean bean = LogisticsDBHelper.getInstance(this).selectUserInfo();
		HttpClient httpClient = new HttpClient();
		httpClient.favMine(jobCallback, bean.getUserId() + "", page, "http://www.logistics.example:8888/favorites/mine");
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
		}
	}
	
	@Override
	protected void findViewById() {
		super.findViewById();
		TextView title = (TextView) findViewById(R.id.title);
		ImageView back = (ImageView) findViewById(R.id.back);
		title.setText("我的收藏");
		mDragListView = (DragListView) findViewById(R.id.dragListView1);
		back.setImageResource(R.drawable.back);
		back.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
	
	private class FavMineHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress display and the list's refresh state are closed for every reply,
			// including failures, so a failed request still ends the loading state.
			cancle(FavMineActivity.this);
			mDragListView.onRefreshComplete();
			switch (msg.what){
				case -1:
					Toast.makeText(FavMineActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
					break;
				case 1:
					MyFavBean bean = new Gson().fromJson((String)msg.obj, MyFavBean.class);
					if (bean != null && bean.getPage() != null && bean.getPage().getContent() != null) {
						// A first-page reply replaces the list and drops cached row views so rows
						// are rebuilt from the new data. A later page is appended: page 2 of 10
						// items after 10 already loaded leaves 20.
						if (page == 1){
							mAllList = bean.getPage().getContent();
							mListAdapter.getHashMap().clear();
						}else {
							mAllList.addAll(bean.getPage().getContent());
						}
						// The footer, hidden in onCreate, is shown once more than five rows are
						// loaded. onLoadMoreComplete then receives whether the server marked this
						// page as the last one.
						if (mAllList.size() > 5) {
							mDragListView.setFooterViewVisible();
						}
						mDragListView.onLoadMoreComplete(bean.getPage().isLastPage());
						mListAdapter.vector = mAllList;
						mListAdapter.notifyDataSetChanged();
					}
					break;
			}
		}
	}
	
	private class ListAdapter extends BaseAdapter {
		
		/**
		 * Caches each inflated row view by position. A cached position is returned unchanged, so
		 * its contents are replaced only after the handler clears this map on a first-page load.
		 */
		HashMap<Integer, View> hashMap = new HashMap<Integer, View>();
		/**
		 * 视图容器
		 */
		private LayoutInflater listContainer;
		
		private Context context;
		
		private ArrayList<MyFavBean.FavItem> vector;
		
		public ListAdapter(Context context, ArrayList<MyFavBean.FavItem> vector) {
			this.context = context;
			this.vector = vector;
			listContainer = LayoutInflater.from(context);
		}
		
		public final class ListItemView {
			private TextView carNo;
			private ImageView headImg;
			private TextView name;
			private RatingBar ratingBar;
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
		public MyFavBean.FavItem getItem(int arg0) {
			return vector.get(arg0);
		}
		
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = hashMap.get(position);
			ListItemView listItemView = new ListItemView();
			if (convertView == null){
				convertView = listContainer.inflate(
						R.layout.fav_list_item, null);
				listItemView.headImg = (ImageView) convertView.findViewById(R.id.head_img);
				listItemView.name = (TextView) convertView.findViewById(R.id.name);
				listItemView.carNo = (TextView) convertView.findViewById(R.id.car_no);
				listItemView.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingbar);
				convertView.setTag(listItemView);

				MyFavBean.FavItem bean = vector.get(position);
				Tool.getRoundBitmap(listItemView.headImg, bean.getImage_url(), null);
				listItemView.name.setText(bean.getName());
				listItemView.carNo.setText(bean.getCar_no());
				// A level of zero or less leaves the rating bar's star count as the layout defines
				// it.
				if (bean.getUserLevel()>0) {
					listItemView.ratingBar.setNumStars(bean.getUserLevel());
				}
				if (!hashMap.containsKey(position)) {
					hashMap.put(position, convertView);
				}
			}else {
				listItemView = (ListItemView) convertView.getTag();
			}
			return convertView;
		}
		
		
	}

	private class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the "updateFavList" value reloads. It resets to the first page, so the row
			// cache is also cleared when the reply arrives.
			String message = intent.getExtras().getString("receiverString");
			if ("updateFavList".equals(message)){
				page = 1;
				loadData();
			}
		}
	}
}
