/*
 * Shows a paged, filterable list of trucks and drivers, with a side drawer for the search filters.
 * onCreate reads the start and end cities, binds an empty ListAdapter and calls loadData. loadData
 * sends the current page and the filter fields to HttpClient.viewCar; lookingCarCallback turns the
 * JSON reply into a Message for LookingCarHandler, which fills mAllList and refreshes the adapter.
 * Child activities return chosen cities, car type, length and weight through onActivityResult,
 * which only updates the filter fields. A new search starts only from pull-to-refresh, load-more
 * or the confirm button, each of which calls loadData with the page already set.
 */
package com.drabebex.logistics.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.drabebex.logistics.R;
import com.drabebex.logistics.asyncjob.BaseJob;
import com.drabebex.logistics.asyncjob.JobCallback;
import com.drabebex.logistics.bean.CarLengthBean;
import com.drabebex.logistics.bean.CarType;
import com.drabebex.logistics.bean.City;
import com.drabebex.logistics.bean.RegisterBean;
import com.drabebex.logistics.bean.ViewDriverBean;
import com.drabebex.logistics.bean.WeightBean;
import com.drabebex.logistics.db.LogisticsDBHelper;
import com.drabebex.logistics.http.HttpClient;
import com.drabebex.logistics.myview.DragListView;
import com.drabebex.logistics.util.Contant;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class LookingCarActivity extends BaseActivity implements DrawerLayout.DrawerListener{

	
	private LinearLayout contentLayout;
	private DrawerLayout mainLayout;

	private LinearLayout drawerLayout;

	/**
	 * Log tag shared by the drawer listener callbacks below.
	 */
	private String tag = "MainActivity";
	
	/**
	 * Kept in step with the drawer by onDrawerOpened and onDrawerClosed, and read by the filter
	 * toggle, the cancel button and the back key to decide whether to close the drawer.
	 */
	private boolean drawIsOpened = false;
	private TextView start_address;
	private TextView end_address;
	/**
	 * Set only by onActivityResult from the city pickers; the swap button does nothing while
	 * either of these is null.
	 */
	private City mStartCity;
	private City mEndCity;
	
	private DragListView mListView;
	
	private LookingCarHandler mHandler = new LookingCarHandler();
	private ListAdapter mListAdapter;
	
	/**
	 * One-based page index sent with every request; set to 1 by refresh and by a confirmed search,
	 * and raised by one by load-more.
	 */
	private int page = 1;
	
	/**
	 * Rows collected across pages: page 1 replaces it and later pages are appended to it in
	 * LookingCarHandler.
	 */
	private ArrayList<ViewDriverBean.Driver> mAllList = new ArrayList<ViewDriverBean.Driver>();
	
	/**
	 * City names sent as search filters; start defaults to Contant.startAddress.
	 */
	private String start,end;
	/**
	 * Null until a value is picked, and set to empty strings by the clear button; sent as-is to
	 * the search.
	 */
	private String weight,carType,carLength;
	
	private TextView car_type,car_length,weightTextView,start_address_t,end_address_t,car_num_t;
	private Button clear;
	private DisplayImageOptions options;
	/**
	 * 提示
	 */
	private LinearLayout tishi_layout;
	private TextView tishi_title;
	
	/**
	 * Runs when a search request finishes and turns its result into a Message, so all list and
	 * view updates happen in mHandler on the thread that created it.
	 */
	private JobCallback lookingCarCallback = new JobCallback() {
		
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			// An empty reply becomes what -1, the connection-error case; otherwise what 1 carries
			// the raw JSON for parsing.
			if(TextUtils.isEmpty(job.jsonString)){
				msg.what = -1;
			}else{
				msg.what = 1;
				msg.obj = job.jsonString;
			}
			mHandler.sendMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.looking_car);
		findViewById();
		
		start = Contant.startAddress;
		// Extras from the caller, when present, replace the default start and supply the end city.
		if(getIntent().getExtras() != null){
			start = getIntent().getExtras().getString("start");
			end = getIntent().getExtras().getString("end");
		}
		if(!TextUtils.isEmpty(start)){
			start_address_t.setText(start);
		}
		if(!TextUtils.isEmpty(end)){
			end_address_t.setText(end);
		}
		// The adapter starts empty; LookingCarHandler later replaces its vector with mAllList.
		mListAdapter = new ListAdapter(LookingCarActivity.this, new ArrayList<ViewDriverBean.Driver>());
		mListView.setAdapter(mListAdapter);
		mListView.hintFooterView();

		show(LookingCarActivity.this,"请稍等...");
		loadData();
		
		// Refresh goes back to page 1 so the handler replaces the list, while load-more moves to
		// the next page so the handler appends to it.
		mListView.setOnRefreshListener(new DragListView.OnRefreshLoadingMoreListener() {
			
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

	//加载数据
	private void loadData() {
		// Each call uses the fields as they are now, so page and the filters must be set before
		// calling; the reply comes back through lookingCarCallback.
		HttpClient httpClient = new HttpClient();
		httpClient.viewCar(lookingCarCallback, page, start, end, weight,
				carType, carLength, 2, "http://www.logistics.example:8888/car/search");
	}
	

	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
			
		// Opens the map screen without passing any filters.
		case R.id.top_right_img:
			Intent intent2 = new Intent();
			intent2.setClass(LookingCarActivity.this,MapActivity.class);
			startActivity(intent2);
			break;
		// The two city pickers share one activity and extra; request codes 1 and 2 tell
		// onActivityResult which field to fill.
		case R.id.start_address:
			Intent intent = new Intent();
			intent.setClass(LookingCarActivity.this, SelectCityActivity.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, 1);
			break;
		case R.id.end_address:
			Intent intent1 = new Intent();
			intent1.setClass(LookingCarActivity.this, SelectCityActivity.class);
			intent1.putExtra("type", 1);
			startActivityForResult(intent1, 2);
			break;
		case R.id.saixuan:
			if(drawIsOpened){
				mainLayout.closeDrawer(drawerLayout);
			}else{
				mainLayout.openDrawer(drawerLayout);
			}
			break;
		case R.id.cancel:
			if(drawIsOpened){
				mainLayout.closeDrawer(drawerLayout);
			}
			break;
		// Works only after both cities were picked here, and it swaps the labels and the searched cities.
		case R.id.change:
			if(mStartCity != null && mEndCity != null){
				String end = end_address.getText().toString();
				String start = start_address.getText().toString();
				start_address.setText(end);
				end_address.setText(start);
				String city = this.start;
				this.start = this.end;
				this.end = city;
			}
			break;
		// Request codes 3, 4 and 5 map to car type, car length and weight in onActivityResult.
		case R.id.car_type_layout:
			Intent intent3 = new Intent();
			intent3.setClass(LookingCarActivity.this, SelectCarTypeActivity.class);
			startActivityForResult(intent3, 3);
			break;
		case R.id.car_length_layout:
			Intent intent4 = new Intent();
			intent4.setClass(LookingCarActivity.this, SelectCarLengthActivity.class);
			startActivityForResult(intent4, 4);
			break;
		case R.id.weight_layout:	
			Intent intent5 = new Intent();
			intent5.setClass(LookingCarActivity.this, SelectWeightActivity.class);
			startActivityForResult(intent5, 5);
			break;
		// Resets the filters and the drawer labels but sends no request; the list changes only
		// after sure_search.
		case R.id.clear:
			start = Contant.startAddress;
			// Both the field and the label are set empty here, and the label is then given the
			// placeholder text two lines further down.
			end = "";
			weight = "";
			carLength = "";
			carType = "";
			end_address.setText(end);
			if(!TextUtils.isEmpty(start)){
				start_address.setText(start);
				start_address_t.setText(start);
			}
			end_address_t.setText("全国");
			end_address.setText("终点");
			car_type.setText("全部");
			car_length.setText("全部");
			weightTextView.setText("全部");
			break;
		// Applies the drawer filters: updates the summary labels and reloads from page 1 so the
		// handler replaces the list instead of appending.
		case R.id.sure_search:
			mainLayout.closeDrawer(drawerLayout);
			if(!TextUtils.isEmpty(start)){
				start_address_t.setText(start);
			}
			if(!TextUtils.isEmpty(end)){
				end_address_t.setText(end);
			}
			show(LookingCarActivity.this, "努力加载中...");
			page = 1;
			loadData();
			
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void findViewById() {
		super.findViewById();
		((TextView)findViewById(R.id.title)).setText("货车列表");
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.back);
		ImageView top_right_img = (ImageView) findViewById(R.id.top_right_img);
		top_right_img.setImageResource(R.drawable.map_icon);
		mainLayout = (DrawerLayout)findViewById(R.id.main_layout);
		// Registers this activity so the drawer callbacks below keep drawIsOpened current.
		mainLayout.setDrawerListener(this);
		contentLayout = (LinearLayout)findViewById(R.id.content_layout);
		drawerLayout = (LinearLayout)findViewById(R.id.drawer_layout);
		drawerLayout.setOnClickListener(this);
		TextView saixuan = (TextView) findViewById(R.id.saixuan);
		TextView cancel = (TextView) findViewById(R.id.cancel);
		mListView = (DragListView) findViewById(R.id.listView1);
		
		start_address = (TextView) findViewById(R.id.start_address);
		end_address = (TextView) findViewById(R.id.end_address);
		if(!TextUtils.isEmpty(Contant.startAddress)){
			start_address.setText(Contant.startAddress);
		}
		RelativeLayout car_type_layout = (RelativeLayout) findViewById(R.id.car_type_layout);
		RelativeLayout car_length_layout = (RelativeLayout) findViewById(R.id.car_length_layout);
		RelativeLayout weight_layout = (RelativeLayout) findViewById(R.id.weight_layout);
		ImageView change = (ImageView) findViewById(R.id.change);
		
		car_type = (TextView) findViewById(R.id.car_type);
		car_length = (TextView) findViewById(R.id.car_length);
		weightTextView = (TextView) findViewById(R.id.weight);
		start_address_t = (TextView) findViewById(R.id.start_address_t);
		end_address_t = (TextView) findViewById(R.id.end_address_t);
		car_num_t = (TextView) findViewById(R.id.car_num_t);
		tishi_layout = (LinearLayout) findViewById(R.id.tishi_layout);
		Button sure_search = (Button) findViewById(R.id.sure_search);
		tishi_title = (TextView) findViewById(R.id.tishi_title);
		clear = (Button) findViewById(R.id.clear);
		
		// Card images use a placeholder while loading, for an empty URI and on failure, are cached
		// on disk but not in memory, and are drawn with corners rounded at radius 20.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.list_default_img)
				.showImageForEmptyUri(R.drawable.list_default_img)
				.showImageOnFail(R.drawable.list_default_img)
				.cacheInMemory(false).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(20))
				.considerExifParams(true).build();
		
		
		saixuan.setOnClickListener(this);
		back.setOnClickListener(this);
		top_right_img.setOnClickListener(this);
		cancel.setOnClickListener(this);
		end_address.setOnClickListener(this);
		start_address.setOnClickListener(this);
		car_type_layout.setOnClickListener(this);
		car_length_layout.setOnClickListener(this);
		weight_layout.setOnClickListener(this);
		change.setOnClickListener(this);
		sure_search.setOnClickListener(this);
		clear.setOnClickListener(this);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Closes the drawer if it is open, and only then keeps the key from super.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(drawIsOpened){
				mainLayout.closeDrawer(drawerLayout);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDrawerClosed(View arg0) {
		Log.i(tag, "drawer close");
		drawIsOpened = false;
	}

	@Override
	public void onDrawerOpened(View arg0) {
		Log.i(tag, "drawer open");
		drawIsOpened = true;
	}

	@Override
	public void onDrawerSlide(View view, float slideOffset) {
		Log.i(tag, "draw slide");
		Log.i(tag, slideOffset+"");
	}

	@Override
	public void onDrawerStateChanged(int newState) {
		Log.i(tag, "draw state change to "+newState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1 && resultCode == 1){
			mStartCity = (City) data.getExtras().get("city");
			// The label shows province and city, but only the city name goes into the search
			// filter.
			start_address.setText(mStartCity.getProvince() + " " +mStartCity.getCityName());
			start = mStartCity.getCityName();
		}
		if(requestCode == 2 && resultCode == 1){
			mEndCity = (City) data.getExtras().get("city");
			end_address.setText(mEndCity.getProvince() + " " +mEndCity.getCityName());
			end = mEndCity.getCityName();
		}
		if(requestCode == 3 && resultCode == 1){
			CarType carType = (CarType) data.getExtras().get("data");
			car_type.setText(carType.getType());
			this.carType = carType.getType();
		}
		if(requestCode == 4 && resultCode == 1){
			CarLengthBean.CarLength carLength = (CarLengthBean.CarLength) data.getExtras().get("data");
			// The label adds a unit suffix while the filter keeps only the number; for example, a
			// length of 9.6 shows as 9.6 followed by the suffix, and 9.6 is what gets sent.
			car_length.setText(carLength.getLength()+"米");
			this.carLength = carLength.getLength()+"";
		}
		if(requestCode == 5 && resultCode == 1){
			WeightBean.Weight weight = (WeightBean.Weight) data.getExtras().get("data");
			weightTextView.setText(weight.getWeight()+"吨");
			this.weight = weight.getWeight()+"";
		}
	}
	
	/**
	 * Binds ViewDriverBean.Driver rows to looking_car_item views; its vector is replaced directly
	 * by LookingCarHandler before notifyDataSetChanged.
	 */
	private class ListAdapter extends BaseAdapter{
		
		HashMap<Integer, ImageView> hashMap = new HashMap<Integer, ImageView>();
		private ArrayList<ViewDriverBean.Driver> vector;
		private Context context;
		private LayoutInflater listContainer;

		public ListAdapter(Context context,ArrayList<ViewDriverBean.Driver> list) {
			this.context = context;
			this.vector = list;
			listContainer = LayoutInflater.from(context);
		}
		
		public HashMap<Integer, ImageView> getHashMap() {
			return hashMap;
		}

		public void setHashMap(HashMap<Integer, ImageView> hashMap) {
			this.hashMap = hashMap;
		}

		@Override
		public int getCount() {
			return vector.size();
		}

		@Override
		public ViewDriverBean.Driver getItem(int position) {
			return vector.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListItemView listItemView = new ListItemView();
			if (convertView == null) {
				convertView = listContainer.inflate(R.layout.looking_car_item, null);
				listItemView.name =  (TextView) convertView.findViewById(R.id.name);
				listItemView.address =  (TextView) convertView.findViewById(R.id.address);
				listItemView.car_num =  (TextView) convertView.findViewById(R.id.car_num);
				listItemView.chechang =  (TextView) convertView.findViewById(R.id.chechang);
				listItemView.head_img =  (ImageView) convertView.findViewById(R.id.head_img);
				listItemView.juli =  (TextView) convertView.findViewById(R.id.juli);
				listItemView.callLayout =  (LinearLayout) convertView.findViewById(R.id.call);
				listItemView.push =  (LinearLayout) convertView.findViewById(R.id.push);
				listItemView.user_shi =  (ImageView) convertView.findViewById(R.id.user_shi);
				listItemView.car_shi =  (ImageView) convertView.findViewById(R.id.car_shi);
				listItemView.ratingBar =  (RatingBar) convertView.findViewById(R.id.ratingBar1);
				listItemView.content_layout =  (LinearLayout) convertView.findViewById(R.id.content_layout);
				convertView.setTag(listItemView);
			}
			else {
				listItemView = (ListItemView)convertView.getTag();
			}
			
			final ViewDriverBean.Driver driver = vector.get(position);
			
			listItemView.name.setText(driver.getName());
			imageLoader.displayImage(driver.getCar_image(), listItemView.head_img, options);
			listItemView.address.setText(driver.getLastPointName());
			listItemView.car_num.setText(driver.getCar_no());
			listItemView.chechang.setText(driver.getCar_length());
			LatLng llA = new LatLng(Contant.lat,Contant.lng); 
			LatLng llB = new LatLng(driver.getLastPointLat(), driver.getLastPointLng()); 
			// DistanceUtil gives metres between the current location in Contant and the driver's
			// last point; dividing by 1000 and formatting with one decimal turns 12340 m into 12.3
			// followed by the kilometre suffix.
			double distance = DistanceUtil.getDistance(llA, llB)/1000;
			DecimalFormat df = new DecimalFormat("0.0");
			listItemView.juli.setText(df.format(distance)+"公里");
//			千米
			if(driver.getUser_status() == 1){
				listItemView.user_shi.setVisibility(View.VISIBLE);
			}else{
				listItemView.user_shi.setVisibility(View.GONE);
			}
			if(driver.getCar_status() == 1){
				listItemView.car_shi.setVisibility(View.VISIBLE);
			}else{
				listItemView.car_shi.setVisibility(View.GONE);
			}
			// The number of stars equals the user level, and a level of zero or less hides the
			// bar.
			if(driver.getUserLevel() >0){
				listItemView.ratingBar.setVisibility(View.VISIBLE);
				listItemView.ratingBar.setNumStars(driver.getUserLevel());
			}else{
				listItemView.ratingBar.setVisibility(View.GONE);
			}
			
			listItemView.callLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Calling needs a stored user: with none it opens login, with status 0 it
					// shows a toast instead, and otherwise ACTION_DIAL opens the dialer with the
					// driver's number without placing the call.
					RegisterBean bean = LogisticsDBHelper.getInstance(LookingCarActivity.this).selectUserInfo();
					if(bean == null){
						Intent intent = new Intent();
						intent.setClass(LookingCarActivity.this, LoginActivity.class);
						startActivity(intent);
					}else{
						if(bean.getStatus() == 0){
							Toast.makeText(LookingCarActivity.this, "请先实名认证", Toast.LENGTH_SHORT).show();
						}else{
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + driver.getPhone()));
							startActivity(intent);
						}
					}
				}
			});
			
			listItemView.content_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
//					车主详细页面
					RegisterBean bean = LogisticsDBHelper.getInstance(LookingCarActivity.this).selectUserInfo();
					// Opening the driver's detail page also needs a stored user; otherwise it goes
					// to login.
					if(bean != null){
						Intent intent = new Intent();
						intent.putExtra("driverId", driver.getUserId());
						intent.putExtra("phone", driver.getPhone());
						intent.setClass(LookingCarActivity.this, VanInfoActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent();
						intent.setClass(LookingCarActivity.this, LoginActivity.class);
						startActivity(intent);
					}
					
				}
			});
			
			listItemView.push.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Sends the driver id to the goods list screen when a user is stored, or opens
					// login when none is.
					RegisterBean bean = LogisticsDBHelper.getInstance(LookingCarActivity.this).selectUserInfo();
					if(bean != null){
						Intent intent = new Intent();
						intent.putExtra("driverId", driver.getUserId());
						intent.setClass(LookingCarActivity.this, PushGoodsListActivity.class);
						startActivityForResult(intent, 1);
					}else{
						Intent intent = new Intent();
						intent.setClass(LookingCarActivity.this, LoginActivity.class);
						startActivity(intent);
					}
				}
			});
			
			return convertView;
		}


		
		/**
		 * Holds one row's child views so recycled rows skip findViewById.
		 */
		public class ListItemView{
			private TextView name;
			private TextView address;
			private TextView car_num;
			private TextView chechang;
			private ImageView head_img;
			private TextView juli;
			private LinearLayout callLayout;
			private LinearLayout push;
			private RatingBar ratingBar;
			private ImageView user_shi;
			private ImageView car_shi;
			private LinearLayout content_layout;
		}
	}
	
	private class LookingCarHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mListView.onRefreshComplete();
			cancle(LookingCarActivity.this);
			switch (msg.what) {
			case -1:
				//连接错误
				Toast.makeText(LookingCarActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				ViewDriverBean bean = new Gson().fromJson((String) msg.obj, ViewDriverBean.class);
				// A reply without page content hides the footer and the results summary, and does
				// not touch the rows already shown.
				if(bean == null || bean.getPage() == null || bean.getPage().getContent() == null){
					
					Toast.makeText(LookingCarActivity.this, "暂未找到车源信息", Toast.LENGTH_SHORT).show();
					mListView.hintFooterView();
					tishi_layout.setVisibility(View.GONE);
				}else{
					// Page 1 takes the new content as the whole list, and later pages add to it,
					// so this depends on refresh and search resetting page to 1.
					if(page == 1){
						mAllList = bean.getPage().getContent();
					}else{
						mAllList.addAll(bean.getPage().getContent());
					}
					mListView.setFooterViewVisible();
					// Gives isLastPage to the list view when the load finishes.
					mListView.onLoadMoreComplete(bean.getPage().isLastPage());
					tishi_layout.setVisibility(View.VISIBLE);

					mListAdapter.vector = mAllList;
					mListAdapter.notifyDataSetChanged();
					
					car_num_t.setText(bean.getPage().getTotalElements()+"");
					// The summary prefix depends on the total: 25 results choose the first text
					// and 10 or fewer choose the second.
					if(bean.getPage().getTotalElements()>10){
						tishi_title.setText("找到了超过");
					}else{
						tishi_title.setText("找到了");
					}
					// A non-null but empty first page still leaves the summary visible, and this
					// toast then reports that no vehicles were found.
					if(mAllList.size() == 0){
						Toast.makeText(LookingCarActivity.this, "暂未找到车源信息", Toast.LENGTH_SHORT).show();
					}
				}
				break;

			default:
				break;
			}
		}
		
	}
	
}
