/*
 * Builds the home screen, which has a carousel plus five shortcut tiles. onCreate requests
 * carousel JSON through lunboCallback, which posts the result to mHandler. On success, mHandler
 * builds one ImageView page and one dot per item, then starts a scroller thread. That thread posts
 * the page index in what to viewHandler every three seconds, so the pager itself is only moved on
 * the handler's thread. A network-change broadcast repeats the request and rebuilds everything.
 * The tiles open other screens, some only when a stored user record exists.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logistics.R;
import com.drabebex.logistics.asyncjob.BaseJob;
import com.drabebex.logistics.asyncjob.JobCallback;
import com.drabebex.logistics.bean.LunboBean;
import com.drabebex.logistics.bean.RegisterBean;
import com.drabebex.logistics.db.LogisticsDBHelper;
import com.drabebex.logistics.http.HttpClient;
import com.drabebex.logistics.myview.CustomViewPager;
import com.drabebex.logistics.util.Tool;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class MainPageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private static final String TAG = "MainPageActivity";
	/**轮播图数据获取成功*/
	private static final int LUNBO_SUCCESS = 2;
	private Receiver mReceiver;
	
	/**轮播图图片*/
	private ImageView[] mPoint;
	private ImageView[] tvs;
	private int mCurrentIndex = 0;
	/**
	 * Cleared while a finger is down or moving on the pager and set again afterwards, so the
	 * scroller thread does not change pages under the user's finger.
	 */
	private volatile boolean isContinue = true;
	/** The carousel's scroller thread. A scroller that is no longer this one ends, so a reload or onDestroy stops it. */
	private volatile Thread scroller;
	
	private DisplayImageOptions options;
	/**
	 * The next page index for the scroller. It is shared between the scroller thread, which
	 * advances it, and viewHandler, which reads it from the message.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	private LinearLayout mTabs = null;
	private CustomViewPager mVpContainer;
	private MyPagerAdapter mVpAdapter;
	private ArrayList<View> mVpViews = new ArrayList<View>();
	
	/**轮播图数据*/
	private LunboBean lunboBean;

	private MainPageHandler mHandler = new MainPageHandler();
	
	private class MainPageHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A code of -1 comes from lunboCallback when the response body was empty.
			case -1:
				Toast.makeText(MainPageActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;

			case LUNBO_SUCCESS:
				lunboBean =  new Gson().fromJson((String) msg.obj, LunboBean.class);
				// An empty or unparsable list leaves the previous pages, dots and scroller
				// untouched.
				if (lunboBean != null && lunboBean.getList().size() > 0) {
					mPoint = new ImageView[lunboBean.getList().size()];
					tvs = new ImageView[lunboBean.getList().size()];
					// Old dots and the page list are discarded first, so a reload after a network
					// change does not duplicate them.
					mTabs.removeAllViews();
					mVpViews = new ArrayList<View>();
					
					for (int i = 0; i < tvs.length; i++) {
						tvs[i] = new ImageView(MainPageActivity.this);
						LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
						tvs[i].setLayoutParams(tvlp);
						// The image path from each item is appended to the fixed host. The image
						// is requested at full screen width and one third of the screen height.
						Tool.getImage(tvs[i],"http://www.freight.example:8888"+lunboBean.getList().get(i).getUrl(), mScreenWith, mScreenHeight/3, null);
						mVpViews.add(tvs[i]);
						mPoint[i] = new ImageView(MainPageActivity.this);
						mPoint[i].setPadding(5, 0, 5, 0);
						// Only the first dot starts highlighted; onPageSelected moves the
						// highlight afterwards.
						if (i == 0) {
							mPoint[i].setImageResource(R.drawable.round_selected);
						} else {
							mPoint[i].setImageResource(R.drawable.round_default);
						}

						tvs[i].setOnClickListener(new MyOnClickListener());
						mTabs.addView(mPoint[i]);
					}
					mVpContainer.setFocusable(true);
					mVpContainer.setOnPageChangeListener(MainPageActivity.this);
					mVpAdapter = new MyPagerAdapter(mVpViews);
					mVpContainer.setAdapter(mVpAdapter);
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
							// Returning false lets the pager still receive the touch, so manual
							// swiping keeps working.
							return false;
						}
					});
					scroller = new Thread(new Runnable() {

						@Override
						public void run() {
							// The loop sends the current index before advancing it, so the first
							// message shows page 0.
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
			default:
				break;
			}
		}

	}
	
	private class MyOnClickListener implements View.OnClickListener{

		private int index = 0;
		
		private MyOnClickListener() {
			// Each construction resets mCurrentIndex to 0. The clicked item is then taken from
			// mCurrentIndex as updated by onPageSelected, not from index.
			mCurrentIndex = index;
		}
		
		@Override
		public void onClick(View v) {
			if (lunboBean == null || lunboBean.getList().size() <= 0) {
				return;
			}
			// Clicking any page opens the item currently selected in the pager and passes that
			// item's content text.
			LunboBean.LunboItem item = lunboBean.getList().get(mCurrentIndex);
			Intent intent = new Intent();
			intent.setClass(MainPageActivity.this, LunboInfoActivity.class);
			intent.putExtra("content", item.getContent());
			startActivity(intent);
		}
		
	}
	
	/**
	 * 轮播图ViewPager的适配器
	 * 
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

		public void changeData(ArrayList<View> views) {
			this.views = views;
			notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager drop and recreate every page whenever
			// notifyDataSetChanged runs.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(View pager, int position, Object object) {
			// The page view is looked up by position in the current list; instantiateItem adds the
			// same view. This is why isViewFromObject can compare by identity.
			View view = views.get(position);
			((ViewPager) pager).removeView(view);
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View pager, int position) {
			View view = views.get(position);
			((ViewPager) pager).addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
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
	}
	
	private final Handler viewHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The index posted by the scroller thread arrives as msg.what. setCurrentItem is
			// called here because views must not be changed from the scroller thread.
			mVpContainer.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};
	
	/**回调给界面*/
	private JobCallback lunboCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			// An empty body is treated as a connection failure (code -1). Otherwise the raw JSON
			// is passed on and parsed in mHandler.
			if (TextUtils.isEmpty(job.jsonString)) {
				msg.what = -1;
			} else {
				msg.what = LUNBO_SUCCESS;
				msg.obj = job.jsonString;
			}
			mHandler.sendMessage(msg);
		}
	};
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_page);
		findViewById();
		//请求轮播图数据
		HttpClient httpClient = new HttpClient();
		// The request is asynchronous, and the carousel is built later in mHandler. The receiver
		// registered below is unregistered in onDestroy.
		httpClient.getCarType(lunboCallback, "http://www.freight.example:8888/user/carousel");
		
		mReceiver = new Receiver();
		IntentFilter intentFilter = new IntentFilter("com.aifeng.voiceim");
		registerReceiver(mReceiver, intentFilter);
	}
	
	private RelativeLayout mItem5;
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.item1_layout://物流找车
			Intent intent =new Intent();
			intent.setClass(this,LookingCarActivity.class);
			startActivity(intent);
			break;
		case R.id.item2_layout://积分商城
			// The points mall and the invite tile only need a stored user record; without one,
			// they open LoginActivity instead.
			RegisterBean registerBean = LogisticsDBHelper.getInstance(MainPageActivity.this).selectUserInfo();
			if (registerBean != null) {
				Intent intent1 = new Intent();
				intent1.setClass(this,IntegralMallActivity.class);
				startActivity(intent1);
			}else {
				Intent intent2 =new Intent();
				intent2.setClass(this,LoginActivity.class);
				startActivity(intent2);
			}
			break;
		case R.id.item3_layout://邀请好友
			RegisterBean registerBean2 = LogisticsDBHelper.getInstance(MainPageActivity.this).selectUserInfo();
			if (registerBean2 != null) {
				Intent intent3 = new Intent();
				intent3.setClass(this,InvitationFriendActivity.class);
				startActivity(intent3);
			}else {
				Intent intent4 =new Intent();
				intent4.setClass(this,LoginActivity.class);
				startActivity(intent4);
			}
			break;
		case R.id.item4_layout://客服热线
			// ACTION_DIAL only fills in the dialer with the service number from resources; the
			// user still has to place the call.
			Intent intent_Call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+  getResources().getString(R.string.service_phone)));  
            startActivity(intent_Call);
			break;
		case R.id.item5://物流项目
			RegisterBean registerBean5 = LogisticsDBHelper.getInstance(MainPageActivity.this).selectUserInfo();
			// The logistics-project tile also requires a non-zero user id, so a stored record with
			// id 0 still leads to login.
			if (registerBean5 != null && registerBean5.getUserId() != 0) {
				Intent intent5 = new Intent();
				intent5.setClass(this,DeliveryActivity.class);
				startActivity(intent5);
			}else {
				Intent intent6 =new Intent();
				intent6.setClass(this,LoginActivity.class);
				startActivity(intent6);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void findViewById() {
		super.findViewById();
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("物流");
		mItem5 = (RelativeLayout) findViewById(R.id.item5);
		FrameLayout.LayoutParams layoutParams =(FrameLayout.LayoutParams) mItem5.getLayoutParams(); //取控件当前的布局参数
		// The tile is made square at half the screen width minus 50 pixels; for example, a width
		// of 1080 gives 490 by 490.
		layoutParams.height = mScreenWith/2 -50;// 控件的高
		layoutParams.width = mScreenWith/2 -50;// 控件的宽

		mItem5.setLayoutParams(layoutParams);
		mTabs = (LinearLayout) findViewById(R.id.tabs);
		mVpContainer = (CustomViewPager) findViewById(R.id.viewpager);
		
		RelativeLayout item1Layout = (RelativeLayout) findViewById(R.id.item1_layout);
		RelativeLayout item2Layout = (RelativeLayout) findViewById(R.id.item2_layout);
		RelativeLayout item3Layout = (RelativeLayout) findViewById(R.id.item3_layout);
		RelativeLayout item4Layout = (RelativeLayout) findViewById(R.id.item4_layout);
		
		item1Layout.setOnClickListener(this);
		item2Layout.setOnClickListener(this);
		item3Layout.setOnClickListener(this);
		item4Layout.setOnClickListener(this);
		mItem5.setOnClickListener(this);
		
		// These image options are built here but are not passed to Tool.getImage in this class.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_banner)//下载时显示的图片
				.showImageForEmptyUri(R.drawable.default_banner) //设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_banner)//加载失败显示的图片
				.cacheInMemory(false) // 是否缓存在内存(默认false)
				.cacheOnDisk(true) // 是否缓存到硬盘(默认false)
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数(旋转, 翻转)
				.build();
	}

	@Override
	public void onPageScrollStateChanged(int position) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int index) {
		if (index > -1) {
			// All dots are reset before the selected one is set, so exactly one stays highlighted.
			// The try catches an index outside mPoint.
			for (ImageView imageView : mPoint) {
				imageView.setImageResource(R.drawable.round_default);
			}
			
			try {
				mCurrentIndex = index;
				mPoint[index].setImageResource(R.drawable.round_selected);
			} catch (Exception e) {
				
			}
		}
	}
	
	private void whatOption() {
		what.incrementAndGet();
		// The index wraps to 0 after the last page. With 3 images, what goes 0, 1, 2, then 3,
		// which exceeds 2, so 3 is reduced by 3 to 0.
		if (what.get() > tvs.length - 1) {
			what.getAndAdd(-tvs.length);
		}
		try {
			// The sleep sets the auto-scroll interval of three seconds. An interrupt only ends the
			// wait early.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
		}
	}

	
	
	private class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			Bundle bundle = intent.getExtras();
			String receiverString = bundle.getString("receiverString");
			// Only a broadcast whose extra receiverString equals "changeNet" triggers a new
			// carousel request. Its result goes through the same callback and rebuild path as the
			// one in onCreate.
			if ("changeNet".equals(receiverString)) {
				HttpClient httpClient = new HttpClient();
				httpClient.getCarType(lunboCallback, "http://www.freight.example:8888/user/carousel");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		// Clearing scroller makes the running thread's loop condition false, so it exits after its
		// current sleep.
		scroller = null;
	}
	
	private boolean isfinish=false;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first Back press arms isfinish and shows a hint; a second press within three seconds
		// finishes the activity.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(isfinish){
				finish();
			}else{
				isfinish=true;
				Toast.makeText(getApplicationContext(), "再次点击返回键将退出应用", Toast.LENGTH_SHORT).show();
				final Timer timer = new Timer();
				TimerTask tt=new TimerTask() {
					
					@Override
					public void run() {
						// The timer disarms the flag after 3000 ms and then cancels itself, so its
						// thread does not linger.
						isfinish=false;
						timer.cancel();
					}
				};
				timer.schedule(tt, 3000);
			}
		}
		// Back is handled here. Other keys go on to the default handling.
		return keyCode==KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
