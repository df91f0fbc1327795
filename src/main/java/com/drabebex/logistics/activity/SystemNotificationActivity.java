/*
 * Shows a paged list of system notifications fetched from the server, with pull-to-refresh and
 * load-more through DragListView. Each request goes through HttpClient.sysNotification with the
 * current page. The JobCallback wraps the job's JSON string in a Message for
 * SystemNotificationHandler, which parses it with Gson and either replaces mAllList (page 1) or
 * appends to it, then hands it to the adapter. The page counter is shared by the refresh listener,
 * loadData and the handler, and the handler rolls it back when a load fails. Tapping a row opens
 * SysMessageInfoActivity with that message's id.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logistics.R;
import com.drabebex.logistics.asyncjob.BaseJob;
import com.drabebex.logistics.asyncjob.JobCallback;
import com.drabebex.logistics.bean.MyMessageBean;
import com.drabebex.logistics.bean.MyMessageBean.MessageItem;
import com.drabebex.logistics.http.HttpClient;
import com.drabebex.logistics.myview.DragListView;
import com.drabebex.logistics.myview.DragListView.OnRefreshLoadingMoreListener;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class SystemNotificationActivity extends BaseActivity{
	
	/**
	 * One-based page number sent with each request; onRefresh resets it to 1 and onLoadMore
	 * increments it before loading.
	 */
	private  int page = 1;
	private DragListView mDragListView ;
	private ListAdapter mListAdapter;
	private SystemNotificationHandler mHandler = new SystemNotificationHandler();
	private ArrayList<MessageItem> mAllList = new ArrayList<MyMessageBean.MessageItem>();
	/**
	 * Runs when the job finishes: a null or empty jsonString becomes what -1, anything else
	 * becomes what 1 with the JSON as obj, so parsing and view updates happen in handleMessage.
	 */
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
		// The layout must be set before findViewById, or mDragListView would still be null when
		// setAdapter runs.
		this.setContentView(R.layout.fav_mine);
		findViewById();
		show(this,"努力加载中...");
		// The adapter starts out holding the same empty list object as mAllList.
		mListAdapter = new ListAdapter(this, mAllList);
		mDragListView.setAdapter(mListAdapter);
		mDragListView.setOnRefreshListener(new OnRefreshLoadingMoreListener() {
			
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
	}
	
	private void loadData(){
		HttpClient httpClient = new HttpClient();
		// Requests the current value of page; the result comes back through jobCallback.
		httpClient.sysNotification(jobCallback, 2, page, "http://www.logistics.example:8888/basedata/sysMessage");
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
		TextView title = (TextView)this.findViewById(R.id.title);
		ImageView back= (ImageView) this.findViewById(R.id.back);
		title.setText("系统通知");
		mDragListView = (DragListView) this.findViewById(R.id.dragListView1);
		back.setImageResource(R.drawable.back);
		back.setOnClickListener(this);
	}

	private class SystemNotificationHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every response, whether it succeeds or fails, dismisses the loading dialog from
			// onCreate and ends both indicators; a successful parse then sets the load-more state
			// again from isLast.
			cancle(SystemNotificationActivity.this);
			mDragListView.onLoadMoreComplete(false);
			mDragListView.onRefreshComplete();
			switch (msg.what) {
			case -1:
				// A failed load-more undoes the increment from onLoadMore, so the same page is
				// asked for next time: if page 3 fails, page drops to 2 and the next load-more
				// asks for 3 again.
				if (page > 1) {
					page--;
				}
				Toast.makeText(SystemNotificationActivity.this,
						R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				MyMessageBean myMessageBean = new Gson().fromJson((String)msg.obj, MyMessageBean.class);
				// If the body, its page or its content is missing, the list stays as it was.
				if(myMessageBean != null && myMessageBean.getPage() != null && myMessageBean.getPage().getContent() != null){
				 // Page 1 replaces the list with the returned content, and later pages append to
				 // it.
				 if(page == 1){
					 mAllList = myMessageBean.getPage().getContent();
				 }else{
					 mAllList.addAll(myMessageBean.getPage().getContent()) ;
				 }
				 // The server's isLast flag decides whether load-more stays available.
				 mDragListView.onLoadMoreComplete(myMessageBean.getPage().isLast());
				 // Reassigned because after a page-1 load mAllList is a different object from the
				 // list the adapter was built with.
				 mListAdapter.vector = mAllList;
				 mListAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	}
	
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater listContainer; // 视图容器
		private Context context;
		private ArrayList<MessageItem> vector;
		/**
		 * Maps each position to the first view returned for it; later views for the same position
		 * do not replace the entry.
		 */
		HashMap<Integer, View> hashMap = new HashMap<Integer, View>();

		public ListAdapter(Context c, ArrayList<MessageItem> vector) {
			context = c;
			listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
			this.vector = vector;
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
		public MessageItem getItem(int position) {
			return vector.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The holder is kept in the row's tag, so recycled rows reuse their two TextViews
			// without calling findViewById again.
			ListItemView listItemView = new ListItemView();
			if (convertView == null) {
				convertView = listContainer.inflate(R.layout.sys_message_item,
						null);
				listItemView.content = (TextView) convertView
						.findViewById(R.id.content);
				listItemView.date = (TextView) convertView
						.findViewById(R.id.date);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			final MessageItem messageItem = vector.get(position);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			listItemView.content.setText(messageItem.getTitle());
			// send_time is turned into a Long and formatted as milliseconds since the epoch,
			// giving text such as "2020-01-31 14:05".
			listItemView.date.setText(df.format(Long.valueOf(messageItem.getSend_time())));
			// The listener is set again on every bind, so a recycled row opens the message now at
			// its position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("id", messageItem.getId());
					intent.setClass(SystemNotificationActivity.this, SysMessageInfoActivity.class);
					startActivity(intent);
				}
			});

			if (!hashMap.containsKey(position)) {
				hashMap.put(position, convertView);
			}
			return convertView;
		}

		public class ListItemView { // 自定义控件集合
			private TextView content;
			private TextView date;
		}
	}

}
