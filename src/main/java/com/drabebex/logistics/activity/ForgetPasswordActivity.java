/*
 * Resets a password using a phone number, a verification code sent to that phone and a new
 * password. The get-code button validates the number and requests a code through getCodeCallback,
 * whose replies arrive as what = 2. The confirm button checks all three fields and submits through
 * jobCallback, whose replies arrive as what = 1. ForgetPasswordHandler handles both kinds of
 * reply. A successful code send starts a countdown that keeps the get-code button disabled until
 * it runs out.
 */
package com.drabebex.logistics.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logistics.R;
import com.drabebex.logistics.asyncjob.BaseJob;
import com.drabebex.logistics.asyncjob.JobCallback;
import com.drabebex.logistics.bean.RegisterBean;
import com.drabebex.logistics.http.HttpClient;
import com.drabebex.logistics.util.Tool;
import com.google.gson.Gson;

public class ForgetPasswordActivity extends BaseActivity {
	
	private EditText mPhoneNum, mCode, mPassword;
	private Button mSure, mGetCode;
	private ForgetPasswordHandler mHandler = new ForgetPasswordHandler();
	
	/**
	 * Countdown length in one-second ticks. countDownTime is restored to this value when a
	 * countdown finishes, so the next one starts full.
	 */
	private static final int NUMBER = 60;
	private int countDownTime = NUMBER;
	Handler countDownHandler = new Handler();
	/**
	 * Each tick decrements first, so the first run shows 59. The runnable reposts itself every
	 * second, and the run that reaches 0 (about 59 seconds after the first) re-enables the button
	 * and resets the counter.
	 */
	Runnable countDownRunnable = new Runnable() {
		@Override
		public void run() {
			countDownTime--;
			if (countDownTime > 0) {
				mGetCode.setText(getString(R.string.refresh_code1, countDownTime));
				mGetCode.setEnabled(false);
				countDownHandler.postDelayed(this, 1000);
			} else {
				mGetCode.setText(R.string.reget_code);
				mGetCode.setEnabled(true);
				countDownTime = NUMBER;
			}
		}
	};
	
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
		setContentView(R.layout.forget_password);
		findViewById();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing pending ticks stops the runnable from touching the button after the activity is
		// gone.
		countDownHandler.removeCallbacks(countDownRunnable);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.get_code:
				String phoneNum = mPhoneNum.getText().toString().trim();
				if (TextUtils.isEmpty(phoneNum)){
					Toast.makeText(this, "请输入您的手机号码", Toast.LENGTH_SHORT).show();
				}else {
					// Empty and malformed numbers are rejected with different messages before any
					// request is sent. The 2 passed to getCode is sent as given.
					if (Tool.isPhoneNumberValid(phoneNum)) {
						show(this, "发送中...");
						HttpClient httpClient = new HttpClient();
						httpClient.getCode(getCodeCallback, phoneNum, 2, "http://www.logistics.example:8888/basedata/sendCheckCode");
					}else {
						Toast.makeText(this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.sure:
				String num = mPhoneNum.getText().toString().trim();
				String code = mCode.getText().toString().trim();
				String password = mPassword.getText().toString().trim();
				
				// Fields are checked in the order phone, code, password, and only the first
				// missing one is reported.
				if (TextUtils.isEmpty(num)){
					Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
				}
				else if (TextUtils.isEmpty(code)){
					Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				}
				else if (TextUtils.isEmpty(password)){
					Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				}else {
					show(this, "请稍等...");
					HttpClient httpClient = new HttpClient();
					httpClient.forgetPassword(jobCallback, num, code, password, "http://www.logistics.example:8888/user/noPwd");
				}
				break;
		}
	}
	
	/**
	 * Uses what = 2 rather than 1 so the shared handler can tell a code-send reply from a
	 * password-reset reply. Empty replies still map to -1.
	 */
	private JobCallback getCodeCallback = new JobCallback() {
		
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message message = new Message();
			if (TextUtils.isEmpty(job.jsonString)){
				message.what = -1;
			}else {
				message.what = 2;
				message.obj = job.jsonString;
			}
			mHandler.sendMessage(message);
		}
	};
	
	@Override
	protected void findViewById() {
		super.findViewById();
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.back);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("忘记密码");
		mPhoneNum = (EditText) findViewById(R.id.phone_num);
		mCode = (EditText) findViewById(R.id.code);
		mGetCode = (Button) findViewById(R.id.get_code);
		mPassword = (EditText) findViewById(R.id.password);
		mSure = (Button) findViewById(R.id.sure);
		back.setOnClickListener(this);
		mGetCode.setOnClickListener(this);
		mSure.setOnClickListener(this);
	}
	
	private class ForgetPasswordHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Closes the progress display opened by either button before branching on the reply
			// type.
			cancle(ForgetPasswordActivity.this);
			switch (msg.what){
				case -1:
					Toast.makeText(ForgetPasswordActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
					break;
				case 1:
					RegisterBean bean = new Gson().fromJson((String)msg.obj, RegisterBean.class);
					if (bean != null){
						// A suc of "1" finishes the screen. Otherwise the server's mes text is
						// shown.
						if (bean.getSuc().equals("1")){
							Toast.makeText(ForgetPasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
							finish();
						}else {
							Toast.makeText(ForgetPasswordActivity.this, bean.getMes(), Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(ForgetPasswordActivity.this, "密码修改失败", Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					RegisterBean bean2 = new Gson().fromJson((String)msg.obj, RegisterBean.class);
					if (bean2 != null && bean2.getSuc().equals("1")){
						Toast.makeText(ForgetPasswordActivity.this, "验证码已下发到您的手机，请注意查收", Toast.LENGTH_SHORT).show();
						// The countdown starts only after the server confirms the send, so a
						// failed send leaves the button enabled for another try.
						countDownHandler.post(countDownRunnable);
					}else {
						Toast.makeText(ForgetPasswordActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	}
}
