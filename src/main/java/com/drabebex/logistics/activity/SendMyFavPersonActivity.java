/*
 * Shows the signed-in user's favorites as a paged pull-to-refresh list with a checkbox per row,
 * and returns the checked items to the caller when the top-right button is pressed. loadData sends
 * the current page number to the server, and jobCallback turns the reply into a Message for
 * SendMyFavPersonHandler. The handler parses that reply on the main thread, replaces or extends
 * mAllList, and rebinds the adapter. The page field is shared by refresh, load-more, the handler
 * and the broadcast receiver, so each path sets it before calling loadData. Selections live in
 * mSelect, independent of which rows are on screen.
 */
package com.drabebex.logistics.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;

public class SendMyFavPersonActivity extends BaseActivity{
	
	
	private DragListView mDragListView;
	/**
	 * 1-based page index sent with each request; a value of 1 means the list is rebuilt rather
	 * than appended to.
	 */
	private int page = 1;
	private SendMyFavPersonHandler mHandler = new SendMyFavPersonHandler();
	private ArrayList<MyFavBean.FavItem> mAllList = new ArrayList<MyFavBean.FavItem>();
	private ListAdapter mListAdapter;
	/**
	 * Items the user has checked, kept across scrolling and page loads; this list is what the send
	 * button hands back.
	 */
	private ArrayList<MyFavBean.FavItem> mSelect = new ArrayList<MyFavBean.FavItem>();
	
	
	/**
	 * Runs when the request finishes and only posts to mHandler, so parsing and view updates
	 * happen on the handler's thread. An empty reply becomes what -1 (error), and anything else
	 * becomes what 1 carrying the JSON text.
	 */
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
		};
	};
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav_mine);
		findViewById();
		show(SendMyFavPersonActivity.this, "请稍等...");
		// The adapter starts empty and is filled only when the first reply arrives; the handler
		// closes the progress dialog shown above.
		mListAdapter = new ListAdapter(SendMyFavPersonActivity.this,new ArrayList<MyFavBean.FavItem>());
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
						// The page is advanced before the request, and the handler steps it back
						// if the request fails. From page 2, a failed load-more returns to 2, so
						// the next attempt asks for 3 again.
						page++;
						loadData();
					}
				});
		loadData();
		// Registered here and unregistered in onDestroy; the receiver reloads page 1 when an
		// updateFavList broadcast arrives.
		mReceiver = new Receiver();
		IntentFilter intentFilter = new IntentFilter("com.aifeng.voiceim");
		registerAppReceiver(mReceiver, intentFilter);
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 the receiver is registered as not exported, so only broadcasts from inside
		// the app reach it; older versions take no flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	
	private void loadData(){
		// The user id comes from the locally stored account row, so a user must be saved in the
		// database before this screen loads.
		RegisterBean registerBean = LogisticsDBHelper.getInstance(SendMyFavPersonActivity.this).selectUserInfo();
		HttpClient httpClient = new HttpClient();
		httpClient.favMine(jobCallback,registerBean.getUserId()+"", page,"http://www.logistics.example:8888/favorites/mine");
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.top_right:
			// Hands the checked items back under the extra key data with result code 1, whether or
			// not anything was checked.
			setResult(1, new Intent().putExtra("data", mSelect));
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void findViewById() {
		super.findViewById();
		TextView title = (TextView) findViewById(R.id.title);
		ImageView back  = (ImageView) findViewById(R.id.back);
		TextView right = (TextView) findViewById(R.id.top_right);
		title.setText("我的收藏");
		right.setText("发送");
		mDragListView = (DragListView) findViewById(R.id.dragListView1);
		back.setImageResource(R.drawable.back);
		back.setOnClickListener(this);
		right.setOnClickListener(this);
	}
	
	
	private class SendMyFavPersonHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply, success or failure, first closes the progress dialog and ends the
			// pull-to-refresh animation.
			cancle(SendMyFavPersonActivity.this);
			mDragListView.onRefreshComplete();
			switch (msg.what) {
			case -1:
				// Only a load-more (page above 1) is rolled back; a failed refresh stays on page 1
				// and just shows the error toast.
				if (page > 1) {
					page--;
					mDragListView.onLoadMoreComplete(false);
				}
				Toast.makeText(SendMyFavPersonActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				MyFavBean myFavBean = null;
				// Malformed JSON leaves myFavBean null, so the reply is dropped without changing
				// the list.
				try {
					myFavBean = new Gson().fromJson((String)msg.obj, MyFavBean.class);
				} catch (JsonSyntaxException e) {
				}
				if(myFavBean!=null&&myFavBean.getPage()!=null&&myFavBean.getPage().getContent()!=null){
					// On page 1 the parsed list itself becomes mAllList and earlier pages are
					// discarded; later pages are appended to it.
					if(page==1){
						mAllList = myFavBean.getPage().getContent();
					}else{
						mAllList.addAll(myFavBean.getPage().getContent());
					}
					// The load-more footer appears only once more than five items are loaded. For
					// example, a first page of 4 keeps it hidden, while 4 plus a second page of 4
					// shows it.
					if(mAllList.size()>5){
						mDragListView.setFooterViewVisible();
					}
					// Passing isLastPage tells the list whether further load-more requests should
					// be offered.
					mDragListView.onLoadMoreComplete(myFavBean.getPage().isLastPage());
					// Rebinding is needed because a page-1 reply replaced mAllList with a new list
					// object that the adapter does not yet hold.
					mListAdapter.vector = mAllList;
					mListAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
		
	}
	
	
	
	private class ListAdapter extends BaseAdapter{

		private Context context;
		private ArrayList<MyFavBean.FavItem> vector;
		private LayoutInflater listContainer;
		public ListAdapter(Context context,ArrayList<MyFavBean.FavItem> vector){
			this.context = context;
			this.vector = vector;
			listContainer = LayoutInflater.from(context);
		}
		HashMap<Integer,View> hashMap = new HashMap<Integer, View>();
			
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
		public MyFavBean.FavItem getItem(int position) {
			return vector.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ListItemView listItemView;
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = listContainer.inflate(R.layout.fav_list_item2, null);
				listItemView.headImg = (ImageView)convertView.findViewById(R.id.head_img);
				listItemView.name = (TextView) convertView.findViewById(R.id.name);
				listItemView.carNo = (TextView) convertView.findViewById(R.id.car_no);
				listItemView.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingbar);
				listItemView.checkBox = (CheckBox) convertView.findViewById(R.id.imageView1);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			final MyFavBean.FavItem favItem = vector.get(position);
			
			listItemView.name.setText(favItem.getName());
			listItemView.carNo.setText(favItem.getCar_no());
			// The listener is cleared before setChecked because a recycled row still carries the
			// previous item's listener. Without this, restoring the state would add or remove that
			// other item.
			listItemView.checkBox.setOnCheckedChangeListener(null);
			// Check state is derived from mSelect, so it survives row recycling. Membership is
			// tested with FavItem's equals.
			listItemView.checkBox.setChecked(mSelect.contains(favItem));
			listItemView.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						mSelect.add(favItem);
					}else{
						mSelect.remove(favItem);
					}
					
				}
			});

			if(!hashMap.containsKey(position)){  
	            hashMap.put(position, convertView);  
	        }
			return convertView;
		}
		
		public class ListItemView { // 自定义控件集合
	        private ImageView headImg;
	        private TextView name;
	        private TextView carNo;
	        private RatingBar ratingBar;
	        private CheckBox checkBox;
	 
	    }  


	}
	
	private Receiver mReceiver;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
	private class Receiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			String receiverString = bundle.getString("receiverString");
			// Reacts only to the updateFavList marker in the shared app broadcast; other markers
			// on the same action are ignored here.
			if("updateFavList".equals(receiverString)){
				page = 1;
				loadData();
			}
		}
	}	
	
	

}
