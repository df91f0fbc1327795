/*
 * Shows one driver's van details. onCreate reads the driverId and phone extras, shows a wait
 * dialog and requests the car info using the stored user's id and the shared coordinates. Three
 * JobCallbacks wrap each job's JSON in a Message whose what code marks the request kind.
 * VanInfoHandler then closes the dialog and either fills the views or flips the favorite label.
 * The favorite state lives only in the top-right label's text, which onClick reads to choose the
 * save or cancel request.
 */
package com.drabebex.logistics.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logistics.R;
import com.drabebex.logistics.asyncjob.BaseJob;
import com.drabebex.logistics.asyncjob.JobCallback;
import com.drabebex.logistics.bean.CarInfoBean;
import com.drabebex.logistics.bean.RegisterBean;
import com.drabebex.logistics.db.LogisticsDBHelper;
import com.drabebex.logistics.http.HttpClient;
import com.drabebex.logistics.util.Contant;
import com.drabebex.logistics.util.Tool;
import com.google.gson.Gson;

import java.text.DecimalFormat;

public class VanInfoActivity extends BaseActivity {
	private int mDriverId;
	private String mCallPhone;// 拨打电话
	/**
	 * Message what codes for the favorite replies; 1 marks the car-info reply and -1 any empty
	 * response, so these must differ from both.
	 */
	private static final int FAV_SUCCESS = 2;
	private static final int CANCEL_FAV_SUCCESS = 3;
	private CarInfoBean carInfoBean;
	private ImageView mHeadImg;
	private TextView carNumberTv, mName, mPhone, mFinishOrder, mHaoping, mJifen,
			mLocation, mJuli, mCarType, mCarLength, mWeight, mRemark, fav;
	private ImageView mCarImg;
	private Button mPush;

	/**
	 * Built during field initialisation, so it binds to the looper of the thread constructing the
	 * activity; callbacks post here so every view update runs on that thread rather than the
	 * job's.
	 */
	private VanInfoHandler mHandler = new VanInfoHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.van_info);
		findViewById();
		// The dialog stays up until VanInfoHandler receives the reply, since handleMessage calls
		// cancle before checking the code.
		show(this, "请稍等...");
		RegisterBean registerBean = LogisticsDBHelper.getInstance(this)
				.selectUserInfo();
		mDriverId = getIntent().getExtras().getInt("driverId");
		mCallPhone = getIntent().getExtras().getString("phone");
		HttpClient httpClient = new HttpClient();
		httpClient.carInfo(jobCallback, registerBean.getUserId(), mDriverId,
				Contant.lat, Contant.lng, "http://www.logistics.example:8888/car/info");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.top_right:
			HttpClient httpClient = new HttpClient();
			RegisterBean registerBean = LogisticsDBHelper.getInstance(this)
					.selectUserInfo();
			show(this, "请稍等...");
			// The label starts as the add text and becomes the cancel text only after a car-info
			// reply with fav 1 or a successful save, so comparing it picks save versus callOff.
			if (fav.getText().toString().equals("收藏")) {
				httpClient.favOrCancelFav(favCallback, registerBean.getUserId(),
						mDriverId, "http://www.logistics.example:8888/favorites/save");
			} else {
				httpClient.favOrCancelFav(cancelFavCallback, registerBean.getUserId(),
						mDriverId, "http://www.logistics.example:8888/favorites/callOff");
			}
			break;
		case R.id.call:
			if (!TextUtils.isEmpty(mCallPhone)) {
				Intent intent2 = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + mCallPhone));
				startActivity(intent2);
			}
			break;
		case R.id.push:
			Intent intent = new Intent();
			intent.putExtra("driverId", mDriverId);
			intent.setClass(VanInfoActivity.this, PushGoodsListActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.car_img:
			// carInfoBean is assigned only when a car-info reply arrives, so taps before then open
			// nothing.
			if (this.carInfoBean != null
					&& !TextUtils.isEmpty(carInfoBean.getCar().getCarImage())) {
				Intent intent2 = new Intent();
				intent2.putExtra("url", carInfoBean.getCar().getCarImage());
				intent2.setClass(VanInfoActivity.this, ViewPagePhotoActivity.class);
				startActivity(intent2);
			}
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
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("货车详情");
		fav = (TextView) findViewById(R.id.top_right);
		fav.setText("收藏");
		fav.setOnClickListener(this);
		mHeadImg = (ImageView) findViewById(R.id.head_img);
		mName = (TextView) findViewById(R.id.name);
		mPhone = (TextView) findViewById(R.id.phone);
		carNumberTv = (TextView) findViewById(R.id.car_num);
		mFinishOrder = (TextView) findViewById(R.id.finish_order);
		mHaoping = (TextView) findViewById(R.id.haoping);
		mJifen = (TextView) findViewById(R.id.jifen);
		mLocation = (TextView) findViewById(R.id.location);
		mJuli = (TextView) findViewById(R.id.juli);
		mCarType = (TextView) findViewById(R.id.car_type);
		mCarLength = (TextView) findViewById(R.id.car_length);
		mWeight = (TextView) findViewById(R.id.weight);
		mRemark = (TextView) findViewById(R.id.remark);
		mCarImg = (ImageView) findViewById(R.id.car_img);
		mPush = (Button) findViewById(R.id.push);
		Button call = (Button) findViewById(R.id.call);
		mCarImg.setOnClickListener(this);
		mPush.setOnClickListener(this);
		call.setOnClickListener(this);
	}

	/**
	 * TextUtils.isEmpty treats null and "" alike, so both become code -1; otherwise code 1 carries
	 * the raw JSON and parsing waits for the handler.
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
	/**
	 * Same pattern as jobCallback, but a non-empty reply is tagged FAV_SUCCESS so the handler
	 * parses it as a save result.
	 */
	private JobCallback favCallback = new JobCallback() {
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (TextUtils.isEmpty(job.jsonString)) {
				msg.what = -1;
			} else {
				msg.what = FAV_SUCCESS;
				msg.obj = job.jsonString;
			}
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Tags non-empty cancel replies with CANCEL_FAV_SUCCESS so the handler restores the add label
	 * on success.
	 */
	private JobCallback cancelFavCallback = new JobCallback() {
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (TextUtils.isEmpty(job.jsonString)) {
				msg.what = -1;
			} else {
				msg.what = CANCEL_FAV_SUCCESS;
				msg.obj = job.jsonString;
			}
			mHandler.sendMessage(msg);
		}
	};

	private class VanInfoHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cancle(VanInfoActivity.this);
			switch (msg.what) {
			case -1:
				Toast.makeText(VanInfoActivity.this, R.string.connect_error,
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				carInfoBean = new Gson().fromJson((String) msg.obj,
						CarInfoBean.class);
				// Nested getCar() values are read without a check, so a reply without a car object
				// throws here.
				if (carInfoBean != null) {
					Tool.getRoundBitmap(mHeadImg, carInfoBean.getImageUrl(),
							null);
					mName.setText(carInfoBean.getName());
					mPhone.setText(carInfoBean.getCar().getCarPhone());
					carNumberTv.setText("车牌号:" + carInfoBean.getCar().getCarNo());
					mFinishOrder.setText(carInfoBean.getFinishCount() + "");
					// Drops the digits from the decimal point up to the percent sign, e.g. "95.5%"
					// gives substring(2,4) ".5" and shows "95%". Without a "." the index is -1 and
					// substring throws, so the catch leaves the previous text.
					try {
						mHaoping
								.setText(carInfoBean.getEvaluation().replace(
										carInfoBean.getEvaluation().substring(
												carInfoBean.getEvaluation()
														.indexOf("."),
												carInfoBean.getEvaluation()
														.indexOf("%")), ""));
					} catch (Exception e) {
					}
					mJifen.setText(carInfoBean.getMemPoint() + "");
					mLocation.setText(carInfoBean.getPointName());
					DecimalFormat df = new DecimalFormat("0.00");
					// Distance is divided by 1000 and formatted "0.00", e.g. "1234" shows 1.23
					// with the kilometre suffix. gpsTime 0 means no update time, otherwise the
					// elapsed millis go to formatDuring. A parse failure is caught and the field
					// keeps its old text.
					try {
						if (carInfoBean.getGpsTime() != 0)
							mJuli.setText(df.format(Double
									.parseDouble(carInfoBean.getDistance()) / 1000)
									+ "公里  (更新时间："
									+ Tool.formatDuring(System
											.currentTimeMillis()
											- carInfoBean.getGpsTime())
									+ ")");
						else
							mJuli.setText(df.format(Double
									.parseDouble(carInfoBean.getDistance()) / 1000)
									+ "公里  (更新时间：暂无)");
					} catch (Exception e) {
					}
					mCarType.setText(carInfoBean.getCar().getCarType());
					mCarLength.setText(carInfoBean.getCar().getCarLength());
					Tool.getImage2(mCarImg, carInfoBean.getCar()
							.getScalingCarImage(), null);
					mWeight.setText(carInfoBean.getCar().getWeight());
					// Any other fav value leaves the label set by findViewById, so the screen
					// starts in the add state.
					if (carInfoBean.getFav() == 1) {
						fav.setText("取消收藏");
					}
				}
				break;
			case FAV_SUCCESS: {
				RegisterBean registerBean = new Gson().fromJson(
						(String) msg.obj, RegisterBean.class);
				if (registerBean != null) {
					// suc "1" means success. The label flips, and a broadcast with the
					// updateFavList extra lets registered receivers refresh their favorite lists;
					// on failure the server's mes text is shown instead.
					if (registerBean.getSuc().equals("1")) {
						fav.setText("取消收藏");
						Intent intent = new Intent();
						intent.setAction("com.aifeng.voiceim");
						intent.putExtra("receiverString", "updateFavList");
						sendBroadcast(intent);
						Toast.makeText(VanInfoActivity.this, "收藏成功", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(VanInfoActivity.this,
								registerBean.getMes(), Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(VanInfoActivity.this, "收藏失败", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
			case CANCEL_FAV_SUCCESS: {
				RegisterBean registerBean = new Gson().fromJson(
						(String) msg.obj, RegisterBean.class);
				if (registerBean != null) {
					// Mirror of the save case: success restores the add label and sends the same
					// broadcast, while a failure shows the server message.
					if (registerBean.getSuc().equals("1")) {
						fav.setText("收藏");
						Intent intent = new Intent();
						intent.setAction("com.aifeng.voiceim");
						intent.putExtra("receiverString", "updateFavList");
						sendBroadcast(intent);
						Toast.makeText(VanInfoActivity.this, "已取消收藏",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(VanInfoActivity.this,
								registerBean.getMes(), Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(VanInfoActivity.this, "取消失败", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
			default:
				break;
			}
		}
	}
}
