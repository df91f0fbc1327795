/*
 * Home screen that shows a banner carousel above a paged list of vehicles, and routes taps to
 * other screens. Both network replies come back through JobCallback objects that wrap the JSON
 * string in a Message for mHandler, so parsing and view updates run on the thread that created
 * mHandler. The carousel reply builds the banner images, dots and pager, then starts a scroller
 * thread that posts page indexes to viewHandler every 3 s. The vehicle reply swaps the list
 * adapter's data. The change button advances the page counter and a login broadcast resets it, and
 * each change is followed by loadData.
 */
package com.drabebex.logistics.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logistics.R;
import com.drabebex.logistics.asyncjob.BaseJob;
import com.drabebex.logistics.asyncjob.JobCallback;
import com.drabebex.logistics.bean.LunboBean;
import com.drabebex.logistics.bean.RegisterBean;
import com.drabebex.logistics.bean.ViewDriverBean;
import com.drabebex.logistics.db.LogisticsDBHelper;
import com.drabebex.logistics.http.HttpClient;
import com.drabebex.logistics.myview.CustomViewPager;
import com.drabebex.logistics.myview.DrawableCenterTextView;
import com.drabebex.logistics.util.Contant;
import com.drabebex.logistics.util.Tool;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class MainPageNewActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {

	private static final String TAG = "MainPageNewActivity";

	/**
	 * Index of the selected carousel page. onPageSelected sets it, and MyOnClickListener reads it
	 * to pick which banner item opens.
	 */
	private int mCurrentIndex = 0;  
	
	/**
	 * Holds the dot indicators, one per carousel image; it is cleared and refilled on each
	 * carousel reply.
	 */
	private LinearLayout mTabs = null;
	private CustomViewPager mVpContainer;
	private ListView mListView;
	private RelativeLayout mItem5;
	
	private DrawableCenterTextView drawableCenterButton1;
	private DrawableCenterTextView drawableCenterButton2;
	
	/**
	 * Carousel page views; each carousel reply replaces this with a new list and hands it to a new
	 * MyPagerAdapter.
	 */
	private ArrayList<View> mVpViews = new ArrayList<View>();
	private MyPagerAdapter mVpAdapter;
	/**
	 * mPoint holds the dots and tvs the banner images. Both are sized to the carousel list, so
	 * index i matches across mPoint, tvs and lunboBean's list.
	 */
	private ImageView[] mPoint;
	private ImageView[] tvs;

	/**
	 * options is for banners and options2 for list thumbnails with rounded corners; both cache on
	 * disk but not in memory.
	 */
	private DisplayImageOptions options,options2;
	
	/**
	 * Receives the results of both requests; it is created with the activity, so it handles them
	 * on the main thread.
	 */
	private MainPageHandler mHandler  = new MainPageHandler();
	
	private Receiver mReceiver;
	
	private ListAdapter listAdapter;
	/**
	 * 1-based page of the vehicle list that is sent with each request.
	 */
	private int page = 1;
	
	/**
	 * Total pages from the last list reply. It is 0 until a reply arrives, which makes the change
	 * button go back to page 1.
	 */
	private int pageCount;
	private ArrayList<ViewDriverBean.Driver> mAllList = new ArrayList<ViewDriverBean.Driver>();


	/**
	 * Message codes for mHandler; -1 marks an empty reply from either request.
	 */
	private static final int LOAD_SUCCESS = 3;
	private static final int LUNBO_SUCCESS = 2;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_page_new);
		findViewById();
		// The adapter starts empty; LOAD_SUCCESS later replaces its list.
		listAdapter = new ListAdapter(this,new ArrayList<ViewDriverBean.Driver>());
		mListView.setAdapter(listAdapter);
		// Both requests start here and may finish in either order; each reply is handled in its
		// own case of MainPageHandler.
		loadData();
		HttpClient httpClient = new HttpClient();
		httpClient.getCarType(lunboCallback, "http://www.api-host.example:8888/user/carousel");
		mReceiver = new Receiver();
		// Receiver listens on this action for the changeNet and loginSuccess extras; onDestroy
		// unregisters it.
		IntentFilter intentFilter = new IntentFilter("com.aifeng.voiceim");
		registerReceiver(mReceiver, intentFilter);
	}

	private void loadData(){
		// The cancle call at the top of each MainPageHandler.handleMessage dismisses this dialog,
		// so the first reply from either request closes it.
		show(this, "努力加载中...");
		HttpClient httpClient = new HttpClient();
		// Requests the current page filtered by Contant.startAddress; the reply goes to
		// lookingCarCallback.
		httpClient.viewCar(lookingCarCallback, page,Contant.startAddress,"","","","",2,"http://www.api-host.example:8888/car/homeSearch");
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.change:
			// Cycles through pages. With pageCount 3 the pages go 1, 2, 3, then back to 1; with
			// pageCount 0 the page stays at 1.
			if(pageCount!=0 && page<pageCount){
				page++;
			}else{
				page=1;
			}
			loadData();
			break;
		case R.id.item2_layout:
			// A stored user record counts as logged in; without one, the login screen opens
			// instead.
			RegisterBean bean = LogisticsDBHelper.getInstance(this)
					.selectUserInfo();
			if (bean != null) {
				Intent intent = new Intent();
				intent.setClass(this, IntegralMallActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.item3_layout:
			RegisterBean bean1 = LogisticsDBHelper.getInstance(this)
					.selectUserInfo();
			if (bean1 != null) {
				Intent intent = new Intent();
				intent.setClass(this, InvitationFriendActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.item4_layout:
			// Opens the dialer with the service number filled in, without placing the call.
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + getResources().getString(R.string.service_phone)));
			startActivity(intent);
			break;
		case R.id.drawableCenterButton1:
			Intent intent1 = new Intent();
			intent1.setClass(this, LookingCarActivity.class);
			startActivity(intent1);
			break;
		case R.id.drawableCenterButton2:
			RegisterBean bean2 = LogisticsDBHelper.getInstance(this)
					.selectUserInfo();
			// Delivery also needs a nonzero user id, unlike the other logged-in checks.
			if (bean2 != null  && bean2.getUserId()!=0) {
				Intent intent2 = new Intent();
				intent2.setClass(this, DeliveryActivity.class);
				startActivity(intent2);
			} else {
				Intent intent2 = new Intent();
				intent2.setClass(this, LoginActivity.class);
				startActivity(intent2);
			}
			break;
		}
	}

	/**
	 * Binds views and click listeners and builds the image options. It must run before the adapter
	 * setup and loadData in onCreate, because they use these fields.
	 */
	@Override
	protected void findViewById() {
		super.findViewById();
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("多拉互联");

		mTabs = (LinearLayout) findViewById(R.id.tabs);
		mVpContainer = (CustomViewPager) findViewById(R.id.viewpager);

		mListView = (ListView) findViewById(R.id.listview);

		drawableCenterButton1 = (DrawableCenterTextView) findViewById(R.id.drawableCenterButton1);
		drawableCenterButton2 = (DrawableCenterTextView) findViewById(R.id.drawableCenterButton2);
		TextView change = (TextView) findViewById(R.id.change);
		
		drawableCenterButton1.setOnClickListener(this);
		drawableCenterButton2.setOnClickListener(this);
		change.setOnClickListener(this);

		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_banner)
		.showImageForEmptyUri(R.drawable.default_banner)
		.showImageOnFail(R.drawable.default_banner).cacheInMemory(false)
		.cacheOnDisk(true).considerExifParams(true).build();
		
		options2 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.list_default_img)
		.showImageForEmptyUri(R.drawable.list_default_img)
		.showImageOnFail(R.drawable.list_default_img).cacheInMemory(false)
		.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(20)).considerExifParams(true).build();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Clears every dot, then selects the dot for the new page and records that page in
		// mCurrentIndex for banner taps.
		if (arg0 > -1) {
			for (ImageView dot : mPoint) {
				dot.setImageResource(R.drawable.round_default);

			}
			try {

				mCurrentIndex = arg0;
				mPoint[arg0].setImageResource(R.drawable.round_selected);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Pages over a fixed list of views, adding each view to the pager and removing it directly
	 * without recycling.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		private ArrayList<View> views;

		public MyPagerAdapter(ArrayList<View> views) {
			if (views != null) {
				this.views = views;
			} else {
				this.views = new ArrayList<View>();
			}
		}

		/**
		 * Swaps in the new list and notifies the pager; because getItemPosition returns
		 * POSITION_NONE, every page is redrawn.
		 */
		public void changeData(ArrayList<View> views) {
			this.views = views;
			notifyDataSetChanged();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Removes the same view that instantiateItem added, found by its position.
			View view = views.get(position);
			((ViewPager) container).removeView(view);

		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view = views.get(position);
			((ViewPager) container).addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public int getItemPosition(Object object) {
			// Treats every page as gone after a data change, so the pager drops each view and adds
			// it again.
			return POSITION_NONE;
		}
	}

	/**
	 * Shared by all banner images. It opens the banner at mCurrentIndex, which is the page showing
	 * when tapped, not a stored index.
	 */
	private class MyOnClickListener implements View.OnClickListener {

		private int index = 0;

		private MyOnClickListener() {
			// index is 0 here, so each new listener resets mCurrentIndex to the first page, which
			// matches the first dot selected in the rebuild.
			mCurrentIndex = index;
		}

		@Override
		public void onClick(View v) {

			if(lunboBean!=null && lunboBean.getList().size()>0){
				LunboBean.LunboItem lunboItem = lunboBean.getList().get(mCurrentIndex);
				Intent intent = new Intent();
				intent.setClass(MainPageNewActivity.this, LunboInfoActivity.class);
				// Only the item's content text goes to the detail screen.
				intent.putExtra("content", lunboItem.getContent());
				startActivity(intent);
			}
		}

	}

	/**
	 * Cleared while the pager is touched, so the scroller stops posting during a drag; it is set
	 * again on release.
	 */
	private volatile boolean isContinue = true;

	/** The carousel's scroller thread. A scroller that is no longer this one ends, so a reload or onDestroy stops it. */
	private volatile Thread scroller;

	/**
	 * Next carousel index to post. The scroller thread reads it and whatOption advances it,
	 * keeping it below tvs.length.
	 */
	private AtomicInteger what = new AtomicInteger(0);


	/**
	 * Advances what and wraps it. With 3 images it goes 0→1→2→3, and since 3 is above 2 it drops
	 * back to 0. The 3 s sleep sets the interval between posts.
	 */
	private void whatOption() {
		what.incrementAndGet();
		if (what.get() > tvs.length - 1) {
			what.getAndAdd(-tvs.length);
		}
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Moves the pager to the index in msg.what on the main thread, because the scroller thread
	 * cannot change views.
	 */
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mVpContainer.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		// Clearing scroller makes the running thread's loop condition false, so the thread exits
		// after its current pass.
		scroller = null;
	}

	/**
	 * Lists vehicles from vector, which MainPageHandler replaces directly before calling
	 * notifyDataSetChanged.
	 */
	private class ListAdapter extends BaseAdapter {

		private LayoutInflater listContainer;
		private Context context;
		private ArrayList<ViewDriverBean.Driver> vector;
		HashMap<Integer, ImageView> hashMap = new HashMap<Integer, ImageView>();

		public ListAdapter(Context context, ArrayList<ViewDriverBean.Driver> entries) {
			this.context = context;
			this.vector = entries;
			listContainer = LayoutInflater.from(context);
		}

		public HashMap<Integer, ImageView> getHashMap() {
			return hashMap;
		}

		public void setHashMap(HashMap<Integer, ImageView> hashMap) {
			this.hashMap = hashMap;
		}

		public int getCount() {
			return vector.size();
		}

		public ViewDriverBean.Driver getItem(int position) {
			return vector.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Holds one row's views. It is stored as the row's tag so that recycled rows skip
			// findViewById.
			class ListItemView { // 自定义控件集合
				private ImageView head_img;
				private TextView start_address;
				private TextView type;
				private TextView time;
			}

			ListItemView listItemView = new ListItemView();

			if (convertView == null) {
				convertView = listContainer.inflate(
						R.layout.main_page_list_item, null);
				listItemView.head_img = (ImageView) convertView
						.findViewById(R.id.car_img);
				listItemView.start_address = (TextView) convertView
						.findViewById(R.id.start_address);
				listItemView.type = (TextView) convertView
						.findViewById(R.id.type);
				listItemView.time = (TextView) convertView
						.findViewById(R.id.time);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			final ViewDriverBean.Driver driver = vector.get(position);

			listItemView.start_address.setText(driver.getLastPointName());
			
			// Shows type and length joined by a space, or whichever one is present, with the
			// length followed by 米. When both are empty, the field is cleared.
			if(!TextUtils.isEmpty(driver.getCar_type()) && !TextUtils.isEmpty(driver.getCar_length())){
				listItemView.time.setText(driver.getCar_type()+" "+driver.getCar_length()+"米");
			}else if(!TextUtils.isEmpty(driver.getCar_type())){
				listItemView.time.setText(driver.getCar_type());
			}else if(!TextUtils.isEmpty(driver.getCar_length())){
				listItemView.time.setText(driver.getCar_length()+"米");
			}else{
				listItemView.time.setText("");
			}

			if(!TextUtils.isEmpty(driver.getCar_no())){
				// The plate number gets a leading space. Empty plates clear the field so that a
				// recycled row shows no old text.
				listItemView.type.setText(" "+driver.getCar_no());
			}else{
				listItemView.type.setText("");
			}

			imageLoader.displayImage(driver.getCar_image(),
					listItemView.head_img, options2);

			// A new listener is set on each bind, so a click uses this position's driver even in a
			// recycled row.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					RegisterBean bean = LogisticsDBHelper.getInstance(
							MainPageNewActivity.this).selectUserInfo();
					if (bean != null) {
						Intent intent = new Intent();
						// Passes the driver's user id and phone to the detail screen.
						intent.putExtra("driverId", driver.getUserId());
						intent.putExtra("phone", driver.getPhone());
						intent.setClass(MainPageNewActivity.this, VanInfoActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(MainPageNewActivity.this, LoginActivity.class);
						startActivity(intent);
					}
				}
			});

			return convertView;
		}

	}

	private boolean isfinish = false;

	/**
	 * Back exits only when pressed twice within 3 s. The first press arms isfinish, and a Timer
	 * task clears it after 3000 ms and ends its Timer. Other keys go on to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isfinish) {
				finish();
			} else {
				isfinish = true;
				Toast.makeText(getApplicationContext(), "再次点击返回键将退出应用",
						Toast.LENGTH_SHORT).show();
				final Timer timer = new Timer();
				TimerTask tt = new TimerTask() {
					@Override
					public void run() {
						isfinish = false;
						timer.cancel();
					}
				};
				timer.schedule(tt, 3000);
			}
		}
		// Back is always reported as handled, so the first press does not close the activity;
		// other keys return the default result.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);

	}

	/**
	 * Each message first dismisses the loading dialog. Then -1 shows a connection error,
	 * LUNBO_SUCCESS rebuilds the carousel and LOAD_SUCCESS refreshes the list.
	 */
	private class MainPageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cancle(MainPageNewActivity.this);
			switch (msg.what) {
			case -1:
				Toast.makeText(MainPageNewActivity.this, R.string.connect_error,
						Toast.LENGTH_SHORT).show();
				break;
			case LUNBO_SUCCESS:
				// An empty list leaves the old carousel and scroller as they were.
				lunboBean = new Gson().fromJson((String)msg.obj, LunboBean.class);
				if(lunboBean!=null && lunboBean.getList().size()>0){
					mPoint = new ImageView[lunboBean.getList().size()];
					tvs = new ImageView[lunboBean.getList().size()];
					mTabs.removeAllViews();
					mVpViews = new ArrayList<View>();
					for(int i = 0 ; i<tvs.length ; i++){
						tvs[i] = new ImageView(MainPageNewActivity.this);
						LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT);
						tvs[i].setLayoutParams(tvlp);
						// Loads each banner URL sized to the screen width.
						Tool.getImageForWith(tvs[i], lunboBean.getList().get(i).getUrl(), mScreenWith, null);
						mVpViews.add(tvs[i]);
						mPoint[i] = new ImageView(MainPageNewActivity.this);
						mPoint[i].setPadding(5, 0, 5, 0);
						if (i == 0) {
							mPoint[i].setImageResource(R.drawable.round_selected);
						} else {
							mPoint[i].setImageResource(R.drawable.round_default);
						}
						tvs[i].setOnClickListener(new MyOnClickListener());
						mTabs.addView(mPoint[i]);
					}
					mVpContainer.setFocusable(true);
					mVpContainer.setOnPageChangeListener(MainPageNewActivity.this);
					mVpAdapter = new MyPagerAdapter(mVpViews);
					mVpContainer.setAdapter(mVpAdapter);
					// Returns false so the pager still receives the touch and can be swiped; this
					// listener only toggles isContinue.
					mVpContainer.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
							case MotionEvent.ACTION_MOVE:
								isContinue = false;
								break;
							case MotionEvent.ACTION_UP:
								isContinue = true;
								break;
							default:
								isContinue = true;
								break;
							}
							return false;
						}
					});
					// Scroller thread: it posts the current index to viewHandler, then advances
					// the index and waits 3 s. It posts only while isContinue is true, and ends
					// when a reload starts another one or the activity is destroyed.
					scroller = new Thread(new Runnable() {
						@Override
						public void run() {
							while (scroller == Thread.currentThread()) {
								if (isContinue) {
									viewHandler.sendEmptyMessage(what.get());
									whatOption();
								}
							}
						}
					});
					scroller.start();
				}
				break;
			case LOAD_SUCCESS:
				// Replaces the list with the reply's page instead of appending, and records
				// totalPages for the change button.
				ViewDriverBean viewDriverBean = new Gson().fromJson((String) msg.obj, ViewDriverBean.class);
				if (viewDriverBean != null && viewDriverBean.getPage()!=null && viewDriverBean.getPage().getContent() != null) {
					pageCount = viewDriverBean.getPage().getTotalPages(); 
					mAllList = viewDriverBean.getPage().getContent();
					listAdapter.vector = mAllList;
					listAdapter.notifyDataSetChanged();
					// Runs after notifyDataSetChanged so that the height is measured from the new
					// rows.
					Tool.setListViewHeightBasedOnChildren(mListView);
				}
				break;
			}
		}
	}

	/**
	 * Last parsed carousel reply; MyOnClickListener reads it to find the tapped banner's content.
	 */
	private LunboBean lunboBean;

	private class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// changeNet refetches the carousel, and loginSuccess returns to page 1 and reloads the
			// list. Other values are ignored.
			String receiverString = intent.getExtras().getString(
					"receiverString");
			if ("changeNet".equals(receiverString)) {
                HttpClient httpClient = new HttpClient();
				httpClient.getCarType(lunboCallback, "http://www.api-host.example:8888/user/carousel");
			} else if ("loginSuccess".equals(receiverString)) {
				page = 1;
				loadData();
			}
		}
	}


	/**
	 * Runs when the list request finishes. An empty body becomes -1; otherwise the JSON is passed
	 * as LOAD_SUCCESS and parsed on mHandler's thread.
	 */
	private JobCallback lookingCarCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (TextUtils.isEmpty(job.jsonString)) {
				msg.what = -1;
			} else {
				msg.what = LOAD_SUCCESS;
				msg.obj = job.jsonString;
			}

			mHandler.sendMessage(msg);

		}
	};

	/**
	 * Works like lookingCarCallback, but tags the body as LUNBO_SUCCESS.
	 */
	private JobCallback lunboCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (TextUtils.isEmpty(job.jsonString)) {
				msg.what = -1;
			} else {
				msg.what = LUNBO_SUCCESS;
				msg.obj = job.jsonString;
			}

			mHandler.sendMessage(msg);

		}
	};
}
