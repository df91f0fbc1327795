/*
 * Lists the signed-in user's messages in a paged DragListView, with pull-to-refresh, load-more,
 * opening an order, marking a message read and deleting. loadData always requests the current page
 * for the stored user id. jobCallback and delCallback forward results as Messages to
 * MyMessageHandler. On the handler's thread it ends the list's refresh and load-more states,
 * replaces or appends the list, or removes a deleted item. The top-right button toggles isDel, and
 * the adapter reads isDel whenever it draws rows to show or hide the delete icons.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logistics.R;
import com.drabebex.logistics.asyncjob.BaseJob;
import com.drabebex.logistics.asyncjob.JobCallback;
import com.drabebex.logistics.bean.MyMessageBean;
import com.drabebex.logistics.bean.MyMessageBean.MessageItem;
import com.drabebex.logistics.bean.RegisterBean;
import com.drabebex.logistics.db.LogisticsDBHelper;
import com.drabebex.logistics.http.HttpClient;
import com.drabebex.logistics.myview.DragListView;
import com.drabebex.logistics.myview.DragListView.OnRefreshLoadingMoreListener;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class MyMessageActivity extends BaseActivity {
	/**
	 * One-based page number. onRefresh resets it to 1, and onLoadMore increments it before
	 * loadData reads it.
	 */
	private int page = 1;
	private MyMessageHandler mHandler = new MyMessageHandler();
	private DragListView mDragListView;
	/**
	 * Replaced outright by the server's list when page 1 loads, so the adapter's vector must be
	 * pointed at it again after each load.
	 */
	private ArrayList<MessageItem> mAllList = new ArrayList<MyMessageBean.MessageItem>();
	private ListAdapter mListAdapter;
	private TextView toRight;
	/**
	 * True while in edit mode. getView reads it for every row.
	 */
	private boolean isDel;
	/**
	 * The item whose delete was last requested; on DEL_SUCCESS this object is removed from the
	 * list. A second delete tap before the first reply arrives overwrites it.
	 */
	private MessageItem delMessageItem;
	/**
	 * Differs from 1 and -1, so the shared handler can tell delete replies apart from list loads
	 * and errors.
	 */
	private static final int DEL_SUCCESS = 3; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav_mine);
		findViewById();
		// Shown before the first load; the handler cancels it on any reply.
		show(MyMessageActivity.this, "努力加载中...");
		mListAdapter = new ListAdapter(MyMessageActivity.this, mAllList);
		mDragListView.setAdapter(mListAdapter);
		mDragListView.setOnRefreshListener(new OnRefreshLoadingMoreListener() {

			@Override
			public void onLoadMore() {
				// For example, after page 2 has been appended, the next load-more sends page 3.
				page++;

				loadData();
			}

			@Override
			public void onRefresh() {
				page = 1;
				loadData();
			}
		});

		loadData();
	}

	private void loadData() {
		RegisterBean rBean = LogisticsDBHelper.getInstance(this).selectUserInfo();
		HttpClient httpClient = new HttpClient();
		httpClient.favMine(jobCallback, rBean.getUserId()+"", page, "http://api.example:8888/user/message/mine");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.top_right:
			if(isDel){//如果编辑状态点击完成，图标消失DEL
				toRight.setText("编辑");
			}else{
				toRight.setText("完成");
			}
			
			isDel = !isDel;
			// Invalidating forces the rows to be redrawn, so getView re-reads isDel and toggles
			// every delete icon.
			mListAdapter.notifyDataSetInvalidated();
			break;

		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		TextView title = (TextView) findViewById(R.id.title);
		ImageView back = (ImageView) findViewById(R.id.back);
		title.setText("我的消息");
		mDragListView = (DragListView) findViewById(R.id.dragListView1);
		toRight = (TextView) findViewById(R.id.top_right);
		back.setImageResource(R.drawable.back);
		back.setOnClickListener(this);
		toRight.setText("编辑");
		toRight.setOnClickListener(this);
		// The edit button stays hidden until a load returns at least one item.
		toRight.setVisibility(View.GONE);
	}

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
	
	//设置为已读
	private JobCallback setReadCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			// Any non-empty reply reloads from page 1, so the row's read-status icon reflects the
			// change. This callback does not go through mHandler.
			if (!TextUtils.isEmpty(job.jsonString)) {
				page = 1;
				loadData();
			}
		}
	};
	
	
	
	
	private class MyMessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		
			
			cancle(MyMessageActivity.this);

			// Both list states are ended on every message, including delete replies. A successful
			// page load then overrides load-more with the real isLast value.
			mDragListView.onLoadMoreComplete(false);
			mDragListView.onRefreshComplete();
			switch (msg.what) {
			case -1:
				Toast.makeText(MyMessageActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			
				
			case 1:
				Gson gson = new Gson();
				MyMessageBean myMessageBean = gson.fromJson((String)msg.obj, MyMessageBean.class);
				// The bean, its page and the content must all be non-null. Otherwise the list is
				// left unchanged and no toast is shown.
				if (myMessageBean != null && myMessageBean.getPage() != null && myMessageBean.getPage().getContent() != null) {
					if (page == 1) {
						// Page 1 replaces the list, and later pages append. For example, a page 1
						// of 10 items followed by a page 2 of 5 items gives 15 rows.
						mAllList = myMessageBean.getPage().getContent();
					} else {
						mAllList.addAll(myMessageBean.getPage().getContent());
					}
					if(mAllList.size()>0){
						toRight.setVisibility(View.VISIBLE);
					}
					
					// isLast tells the list whether more pages can be loaded.
					mDragListView.onLoadMoreComplete(myMessageBean.getPage().isLast());
					
					mListAdapter.vector = mAllList;
					mListAdapter.notifyDataSetChanged();
				}
				break;

				
				
		    case DEL_SUCCESS:
		    	// Any non-empty delete reply reaches this branch. The stored item is removed by
		    	// equals, without the response text being parsed.
		    	mListAdapter.vector.remove(delMessageItem);
		    	mListAdapter.notifyDataSetChanged();
		    	// When the last row is removed, edit mode ends and the edit button is hidden and
		    	// reset.
		    	if(mListAdapter.vector.size()==0){
		    		toRight.setVisibility(View.GONE);
		    		isDel=false;
		    		toRight.setText("编辑");
		    	}
				break;
			}
		}
	}

	
	//删除消息
	private JobCallback delCallback = new JobCallback() {
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (TextUtils.isEmpty(job.jsonString)) {
				// Same mapping as jobCallback, except that success uses DEL_SUCCESS, so the
				// handler removes a row instead of loading a page.
				msg.what = -1;
			} else {
				msg.what = DEL_SUCCESS;
				msg.obj = job.jsonString;
			}
			mHandler.sendMessage(msg);
		}
	};
	
	
	
	
	/**
	 * Draws message rows from vector. The handler reassigns and mutates vector directly and then
	 * notifies the adapter.
	 */
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater listContainer;
		private Context context;
		 /**
		  * Records the first view returned for each position. Later views for the same position do
		  * not replace it.
		  */
		 HashMap<Integer, View> hashMap = new HashMap<Integer, View>();
		private ArrayList<MessageItem> vector;
		public ListAdapter(Context context, ArrayList<MessageItem> vector) {
			this.context = context;
			listContainer = LayoutInflater.from(context);
			this.vector = vector;
		}
		public HashMap<Integer, View> getHashMap() {
			return hashMap;
		}
		public void setHashMap(HashMap<Integer, View> hashMap) {
			this.hashMap = hashMap;
		}
		/**
		 * 得到item的总数
		 */
		@Override
		public int getCount() {
			return vector.size();
		}

		/**
		 * 得到Item代表的对象
		 */
		@Override
		public MessageItem getItem(int position) {
			return vector.get(position);
		}

		/**
		 * 得到Item的id
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 得到Item的View视图
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows are inflated and their child views stored in the tag. Recycled rows take
			// their holder from the tag instead of searching again.
			ListItemView listItemView = new ListItemView();
		
			if (convertView == null) {
				convertView = listContainer.inflate(R.layout.my_message_item, null);
				listItemView.content = (TextView) convertView.findViewById(R.id.content);
				listItemView.date = (TextView) convertView.findViewById(R.id.date);
				listItemView.start_addr = (TextView) convertView.findViewById(R.id.start_addr);
				listItemView.end_addr = (TextView) convertView.findViewById(R.id.end_addr);
				listItemView.left_icon = (ImageView) convertView.findViewById(R.id.left_icon);
				listItemView.del_icon = (ImageView) convertView.findViewById(R.id.del_icon);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			final MessageItem messageItem = vector.get(position);
			if(MyMessageActivity.this.isDel){
				listItemView.del_icon.setVisibility(View.VISIBLE);
			}else{
				listItemView.del_icon.setVisibility(View.GONE);
			}
			
			// Renders the message's creation time as minutes, for example "2020-01-02 13:45".
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			
			// A status of "1" shows my_message_icon; any other status, including null, shows
			// weidu.
			if("1".equals(messageItem.getStatus())){
				listItemView.left_icon.setImageResource(R.drawable.my_message_icon);
			}else{
				listItemView.left_icon.setImageResource(R.drawable.weidu);
			}
			
			listItemView.content.setText(messageItem.getMessage());
			listItemView.date.setText(df.format(messageItem.getCreateDate()));
			listItemView.start_addr.setText(messageItem.getStart());
			listItemView.end_addr.setText(messageItem.getEnd());
			
			
			// Both listeners are set again on every bind, so a recycled row acts on the item it
			// now shows rather than an earlier one.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The order screen opens at once. The read-mark request runs separately, and
					// setReadCallback refreshes the list once it replies.
					intent.putExtra("orderId", messageItem.getOrderId());
					intent.setClass(MyMessageActivity.this, OrderInfoActivity.class);
					startActivity(intent);
					
					RegisterBean rBean = LogisticsDBHelper.getInstance(MyMessageActivity.this).selectUserInfo();
					if(rBean!=null){
						HttpClient httpClient = new HttpClient();
						httpClient.setRead(setReadCallback, rBean.getUserId(), messageItem.getId(), "http://api.example:8888/user/message/setRead");
					}
					
				}
			});
			
			listItemView.del_icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					RegisterBean rBean = LogisticsDBHelper.getInstance(MyMessageActivity.this).selectUserInfo();
					if(rBean!=null){
						// The dialog stays up until delCallback's reply reaches the handler, which
						// cancels it.
						show(MyMessageActivity.this, "删除中...");
						delMessageItem  = messageItem;
						HttpClient httpClient = new HttpClient();
						httpClient.delMyMessage(delCallback, rBean.getUserId(), messageItem.getId(), "http://api.example:8888/user/message/del");
					}
					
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
			private TextView start_addr;
			private TextView end_addr;
			private ImageView left_icon;
			private ImageView del_icon;
		}
	}

	
}
