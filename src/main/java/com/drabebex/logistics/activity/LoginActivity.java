/*
 * Signs the user in with a phone number and password and sends this device's JPush registration id
 * with the request. onClick validates the input and starts HttpClient.login asynchronously behind
 * a progress dialog. loginCallback wraps the JSON reply in a Message for LoginHandler. On success,
 * LoginHandler stores the returned RegisterBean locally, broadcasts refresh requests and closes
 * the screen. Back, forgot-password and register clicks simply finish the screen or open another
 * activity.
 */
package com.drabebex.logistics.activity;

import android.content.Intent;
import android.graphics.Paint;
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

import cn.jpush.android.api.JPushInterface;

import com.drabebex.logistics.R;
import com.drabebex.logistics.asyncjob.BaseJob;
import com.drabebex.logistics.asyncjob.JobCallback;
import com.drabebex.logistics.bean.RegisterBean;
import com.drabebex.logistics.db.LogisticsDBHelper;
import com.drabebex.logistics.http.HttpClient;
import com.drabebex.logistics.util.Tool;
import com.google.gson.Gson;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {

	private EditText mPhoneNum ;
	private EditText mPassword ;
	private Button mLogin ;
	private TextView mForgetPassword ;
	private TextView mRegister ;

	/**
	 * Built with the activity, so replies are handled on the main thread.
	 */
	private LoginHandler mHandler = new LoginHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		findViewById();
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.back);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("登录");
		mPhoneNum = (EditText) findViewById(R.id.phone_num);
		mPassword = (EditText) findViewById(R.id.password);
		mLogin = (Button) findViewById(R.id.login);
		mForgetPassword = (TextView) findViewById(R.id.forget_password);
		mRegister = (TextView) findViewById(R.id.register);
		// setFlags replaces all paint flags, so anti-aliasing has to be switched back on in the
		// next line after the underline is set.
		mRegister.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mRegister.getPaint().setAntiAlias(true);
		back.setOnClickListener(this);
		mLogin.setOnClickListener(this);
		mForgetPassword.setOnClickListener(this);
		mRegister.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back : {
			this.finish();
		}
		break;
		case R.id.login : {
			// Only leading and trailing spaces are trimmed here, so spaces inside the number reach
			// the validator.
			String phone_num = mPhoneNum.getText().toString().trim();
			String password = mPassword.getText().toString().trim();
			// Checks run in order: empty number, number format, then empty password. The first
			// failure shows a toast and returns before any network call.
			if(TextUtils.isEmpty(phone_num))
			{
				Toast.makeText(LoginActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!Tool.isPhoneNumberValid(phone_num))
			{
				Toast.makeText(LoginActivity.this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(password))
			{
				Toast.makeText(LoginActivity.this, "请输入登录密码", Toast.LENGTH_SHORT).show();
				return;
			}
			show(this, "登录中...");
			HttpClient httpClient = new HttpClient();
			// The reply arrives through loginCallback, not as a return value.
			httpClient.login(loginCallback, phone_num, password, 0, "android", JPushInterface.getRegistrationID(getApplicationContext()), "http://www.logistics.example:8888/user/signIn");
		}
		break;
		case R.id.forget_password : {
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, ForgetPasswordActivity.class);
			startActivity(intent);
		}
		break;
		case R.id.register : {
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
		}
		break;
		}
	}

	/**
	 * 回调
	 */
	private JobCallback loginCallback = new JobCallback(){

		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			// A null or empty reply is taken as a connection failure (what = -1); any other text
			// goes on as what = 1.
			if(TextUtils.isEmpty(job.jsonString))
			{
				msg.what = -1;
			}
			else
			{
				msg.what = 1;
				msg.obj = job.jsonString;
			}
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * 消息通信
	 *
	 */
	private class LoginHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog is closed before the result is examined, on both the success and
			// failure paths.
			cancle(LoginActivity.this);
			switch(msg.what)
			{
			case 1 : {
				Gson gson = new Gson();
				RegisterBean registerBean = gson.fromJson((String)msg.obj, RegisterBean.class);
				if(registerBean != null)
				{
					if(registerBean.getSuc().equals("1"))
					{
						//保存登录信息
						LogisticsDBHelper.getInstance(LoginActivity.this).insertUserInfo(registerBean);
						//通知刷新首页待接订单显示内容
						Intent intent2 = new Intent();
						// All four broadcasts use the same action and differ only in the
						// receiverString extra: waiting, in-progress and history order lists, then
						// a general login notice.
						intent2.setAction("com.aifeng.voiceim");
						intent2.putExtra("receiverString", "updateWaitOrderList");
						LoginActivity.this.sendBroadcast(intent2);
						//通知刷新首页已接单订单显示内容
						Intent intent = new Intent();
						intent.setAction("com.aifeng.voiceim");
						intent.putExtra("receiverString", "updateOnpressOrderList");
						LoginActivity.this.sendBroadcast(intent);
						//通知刷新首页历史订单显示内容
						Intent intent1 = new Intent();
						intent1.setAction("com.aifeng.voiceim");
						intent1.putExtra("receiverString", "updateHistoryOrder");
						LoginActivity.this.sendBroadcast(intent1);
						//通知登录成功
						Intent loginSuccessIntent = new Intent();
						loginSuccessIntent.setAction("com.aifeng.voiceim");
						loginSuccessIntent.putExtra("receiverString", "loginSuccess");
						LoginActivity.this.sendBroadcast(loginSuccessIntent);
						// On success the server's mes text serves as the confirmation before the
						// screen closes.
						Toast.makeText(LoginActivity.this, registerBean.getMes(), Toast.LENGTH_SHORT).show();
						LoginActivity.this.finish();
					}
					else
					{
						Toast.makeText(LoginActivity.this, registerBean.getMes(), Toast.LENGTH_SHORT).show();
					}
				}
			}
			// If Gson returns null, this screen shows no message and stays open.
			break;
			case -1 : {
				// Reached when the reply was empty; the connection error text comes from the
				// string resources.
				Toast.makeText(LoginActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
			}
			break;
			}
		}

	}

}
