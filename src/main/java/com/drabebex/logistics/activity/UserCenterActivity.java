/*
 * Profile screen: on every resume, if LogisticsDBHelper holds a user row, it fetches that user's
 * info and fills in name, phone, counters, certification text, rating stars and badge icons. As on
 * other screens, the JobCallback wraps the JSON in a Message, and UserCenterHandler parses it with
 * Gson into userInfo and writes the certification status back to the database. Clicks open other
 * screens, but a user without a stored row is sent to LoginActivity for everything except the
 * service phone and system notifications. A receiver registered in onCreate and unregistered in
 * onDestroy clears the shown profile on logout, and the back key needs two presses within three
 * seconds to finish.
 */
package com.drabebex.logistics.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logistics.R;
import com.drabebex.logistics.asyncjob.BaseJob;
import com.drabebex.logistics.asyncjob.JobCallback;
import com.drabebex.logistics.bean.RegisterBean;
import com.drabebex.logistics.bean.UserInfo;
import com.drabebex.logistics.db.LogisticsDBHelper;
import com.drabebex.logistics.http.HttpClient;
import com.drabebex.logistics.util.Tool;
import com.google.gson.Gson;

import java.util.Timer;
import java.util.TimerTask;

public class UserCenterActivity extends BaseActivity{
	
	private TextView mName;
	private TextView mPhone;
	private TextView mFinishOrder;
	private TextView mHaoPing;
	private TextView mJifen;
	private TextView mRenzhengStatus;
	private RatingBar ratingBar1;
	private TextView mInvitationFriend;
	private Receiver mReceiver;
	private ImageView shi;
	private ImageView user_head;
	/**
	 * Last parsed profile: null until the first successful response, and required before
	 * user_info_layout can open UserInfoActivity.
	 */
	private UserInfo userInfo;
	private ImageView shi2;
	private UserCenterHandler mHandler = new UserCenterHandler();
	/**
	 * An empty or null jsonString becomes what -1, so only non-empty JSON reaches the Gson parse
	 * in the handler.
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user_center);
		findViewById();
		mReceiver = new Receiver();
        // Only broadcasts with this action reach the receiver; onDestroy must unregister it to
        // match this call.
        IntentFilter intentFilter = new IntentFilter("com.aifeng.voiceim");
        registerReceiver(mReceiver, intentFilter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The fetch runs in onResume rather than onCreate, so the profile reloads every time the
		// screen returns, for example after logging in.
		RegisterBean registerBean = LogisticsDBHelper.getInstance(this)
				.selectUserInfo();
		if(registerBean != null){
			HttpClient httpClient = new HttpClient();
			// The numeric userId is joined with an empty string to pass it as text.
			httpClient.getUserInfo(jobCallback, registerBean.getUserId()+"", "http://www.logistics.example:8888/user/userInfo");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		// Login gate: any view other than the service phone and system notifications opens
		// LoginActivity when no user row is stored, and the switch below is skipped.
		if (v.getId() != R.id.service_phone && v.getId() != R.id.sys_notification
				&& LogisticsDBHelper.getInstance(this).selectUserInfo() == null) {
			intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			return;
		}
		switch (v.getId()) {
		case R.id.user_info_layout:
			// A tap does nothing until a profile has loaded.
			if(userInfo != null){
				intent = new Intent();
				intent.putExtra("info", userInfo);
				intent.setClass(this, UserInfoActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.cert_layout:
			intent = new Intent();
			intent.setClass(this, CertificationActivity.class);
			startActivity(intent);
			break;
		case R.id.fav_mine:
			intent = new Intent();
			intent.setClass(this, FavMineActivity.class);
			startActivity(intent);
			break;
		case R.id.my_message:
			intent = new Intent();
			intent.setClass(this, MyMessageActivity.class);
			startActivity(intent);
			break;
		case R.id.sys_notification:
			intent = new Intent();
			intent.setClass(this, SystemNotificationActivity.class);
			startActivity(intent);
			break;
		case R.id.invitation_friend:
			intent = new Intent();
			intent.setClass(this, InvitationFriendActivity.class);
			startActivity(intent);
			break;
		case R.id.service_phone:
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
			intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:"+ getResources().getString(R.string.service_phone)));
			startActivity(intent);
			break;
		case R.id.setting:
			intent = new Intent();
			intent.setClass(this, SettingActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void findViewById(){
		super.findViewById();
		TextView title = (TextView)this.findViewById(R.id.title);
		title.setText(R.string.user_center);
		LinearLayout user_info_layout = (LinearLayout)this.findViewById(R.id.user_info_layout);
		TextView setting = (TextView)this.findViewById(R.id.setting);
		RelativeLayout cert_layout = (RelativeLayout)this.findViewById(R.id.cert_layout);
		mName = (TextView)this.findViewById(R.id.name);
		mPhone = (TextView)this.findViewById(R.id.phone_num);
		mFinishOrder = (TextView)this.findViewById(R.id.finish_order);
		mHaoPing = (TextView)this.findViewById(R.id.haoping);
		mJifen = (TextView)this.findViewById(R.id.jifen);
		mRenzhengStatus = (TextView)this.findViewById(R.id.renzheng_status);
		mInvitationFriend = (TextView)this.findViewById(R.id.invitation_friend);
		TextView favMine = (TextView)this.findViewById(R.id.fav_mine);
		TextView myMessage = (TextView)this.findViewById(R.id.my_message);
		ratingBar1 = (RatingBar)findViewById(R.id.ratingBar1);
		shi = (ImageView) this.findViewById(R.id.shi);
		shi2 = (ImageView) this.findViewById(R.id.shi2);
		user_head = (ImageView) this.findViewById(R.id.user_head);
		TextView service_phone = (TextView) this.findViewById(R.id.service_phone);
		TextView sys_notification = (TextView) this.findViewById(R.id.sys_notification);
		user_info_layout.setOnClickListener(this);
		setting.setOnClickListener(this);
		cert_layout.setOnClickListener(this);
		mInvitationFriend.setOnClickListener(this);
		favMine.setOnClickListener(this);
		myMessage.setOnClickListener(this);
		service_phone.setOnClickListener(this);
		sys_notification.setOnClickListener(this);
	}
	
	/**
	 * Set by the first back press and cleared by a timer three seconds later; a second press while
	 * it is set finishes the activity.
	 */
	private boolean isfinish=false;
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回
			if (isfinish) {
				finish();
			} else {
				this.isfinish = true;
				Toast.makeText(getApplicationContext(), "再次点击返回键将退出应用",
						Toast.LENGTH_SHORT).show();
				// Each first press creates its own Timer, and its task clears the flag and then
				// cancels that same Timer.
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					@Override
					public void run() {
						isfinish = false;
						t.cancel();
					}
				};
				t.schedule(tt, 3000);
			}
		}
		// The back key is always reported as handled, so the default back action never runs; other
		// keys go to super.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
	
	private class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a receiverString of "logout" resets the screen: text fields are emptied, the
			// status shows the uncertified text, the rating bar and badges are hidden and the head
			// image is cleared.
			Bundle bundle = intent.getExtras();
			String data = bundle.getString("receiverString");
			if ("logout".equals(data)) {
				mName.setText("");
				mPhone.setText("");
				mFinishOrder.setText("");
				mHaoPing.setText("");
				mJifen.setText("");
				mRenzhengStatus.setText("未认证");
				ratingBar1.setVisibility(View.GONE);
				shi.setVisibility(View.GONE);
				shi2.setVisibility(View.GONE);
				user_head.setImageBitmap(null);
			}
		}

	}
	
	private class UserCenterHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				Toast.makeText(UserCenterActivity.this,
						R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				userInfo = new Gson().fromJson((String)msg.obj,UserInfo.class);
				if(userInfo != null){
					// The name is only overwritten when it is non-empty, so a blank name keeps the
					// text already shown.
					if(!TextUtils.isEmpty(userInfo.getName()))
						mName.setText(userInfo.getName());
					mPhone.setText(userInfo.getPhone());
					mFinishOrder.setText(userInfo.getFinishCount()+"");
					mHaoPing.setText(userInfo.getEvaluation());
					mJifen.setText(userInfo.getMemPoint()+"");
					// The user counts as certified when either the personal or the company status
					// is non-zero; the result is stored through updateStatus as 0 or 1.
					if(userInfo.getPersonStatus() == 0 && userInfo.getCompanyStatus() == 0){
						mRenzhengStatus.setText("未认证");
						LogisticsDBHelper.getInstance(UserCenterActivity.this).updateStatus(0);
					}else{
						mRenzhengStatus.setText("已认证");
						LogisticsDBHelper.getInstance(UserCenterActivity.this).updateStatus(1);
					}
					// The rating bar is shown only for a positive level, with as many stars as the
					// level (level 3 shows three stars); a level of 0 or less leaves the bar as it
					// was.
					if(userInfo.getUserLevel()>0){
						ratingBar1.setVisibility(View.VISIBLE);
						ratingBar1.setNumStars(userInfo.getUserLevel());
					}
					// Each badge is visible only when its own status is exactly 1, and hidden for
					// any other value.
					if(userInfo.getPersonStatus() == 1){
						shi.setVisibility(View.VISIBLE);
					}else{
						shi.setVisibility(View.GONE);
					}
					if(userInfo.getCompanyStatus() == 1){
						shi2.setVisibility(View.VISIBLE);
					}else{
						shi2.setVisibility(View.GONE);
					}
					// Passes the image value and a decoded default_head bitmap to
					// Tool.getRoundBitmap for user_head.
					Tool.getRoundBitmap(user_head, userInfo.getImage(),BitmapFactory.decodeResource(getResources(), R.drawable.default_head));
				}
				break;
			default:
				break;
			}
			
		}
	}
}
