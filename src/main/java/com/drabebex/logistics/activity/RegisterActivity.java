/*
 * Registers a new account. "Get code" checks the phone and asks the server to text a check code of
 * type 1. "Register" checks the phone, code, password rule and repeat, then posts the sign-up with
 * the optional invite code. Both requests share one handler: callback tags the code reply with 2
 * and the sign-up reply with 1 so handleMessage can tell them apart. A sent code starts a
 * countdown that keeps the button disabled, and a successful sign-up closes the screen.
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

/** Registration: phone, check code (type 1), password twice, optional invite code; user/signUp. */
public class RegisterActivity extends BaseActivity {

	private EditText mPhoneNum, mCode, mPassword, mPasswordAgin, mInviteCode;
	private Button mGetCode;
	private RegisterHandler mHandler = new RegisterHandler();

	/**
	 * Length of the resend countdown, in one-second ticks.
	 */
	private static final int NUMBER = 60;
	private int countDownTime = NUMBER;
	private Handler countDownHandler = new Handler();
	/**
	 * Each run decrements first and reposts itself every 1000 ms while the value stays above 0.
	 * Starting from 60, the first run shows 59, and the 60th run, about 59 s later, reaches 0.
	 * That run re-enables the button and resets countDownTime to NUMBER for the next request.
	 */
	private Runnable countDownRunnable = new Runnable() {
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		findViewById();
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.back);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("注册");
		mPhoneNum = (EditText) findViewById(R.id.phone_num);
		mCode = (EditText) findViewById(R.id.code);
		mGetCode = (Button) findViewById(R.id.get_code);
		mPassword = (EditText) findViewById(R.id.password);
		mPasswordAgin = (EditText) findViewById(R.id.password_agin);
		mInviteCode = (EditText) findViewById(R.id.tuiguang_code);
		back.setOnClickListener(this);
		mGetCode.setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Read for every click, including back, since both request branches need it.
		String phone = mPhoneNum.getText().toString().trim();
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.get_code:
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			} else if (!Tool.isPhoneNumberValid(phone)) {
				Toast.makeText(this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
			} else {
				show(this, "发送中...");
				// 1 is the check-code type sent to the server. The reply reaches the handler
				// tagged with 2.
				new HttpClient().getCode(callback(2), phone, 1, "http://www.logistics.example:8888/basedata/sendCheckCode");
			}
			break;
		case R.id.register:
			String code = mCode.getText().toString().trim();
			String password = mPassword.getText().toString().trim();
			String passwordAgin = mPasswordAgin.getText().toString().trim();
			// The checks stop at the first failure, so one tap shows at most one toast and sends
			// nothing.
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			} else if (!Tool.isPhoneNumberValid(phone)) {
				Toast.makeText(this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(code)) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			} else if (!Tool.isPasword(password)) {
				Toast.makeText(this, "密码必须是6-15位数字字母组合", Toast.LENGTH_SHORT).show();
			} else if (!password.equals(passwordAgin)) {
				Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			} else {
				show(this, "注册中...");
				// The invite code is sent trimmed and may be empty.
				new HttpClient().register(callback(1), phone, code, password, mInviteCode.getText().toString().trim(),
						"http://www.logistics.example:8888/user/signUp");
			}
			break;
		}
	}

	/**
	 * The tag is used only for a non-empty reply. An empty reply from either request always
	 * becomes -1.
	 */
	private JobCallback callback(final int what) {
		return new JobCallback() {
			@Override
			public void asyncJobForResult(BaseJob job) {
				Message msg = new Message();
				if (TextUtils.isEmpty(job.jsonString)) {
					msg.what = -1;
				} else {
					msg.what = what;
					msg.obj = job.jsonString;
				}
				mHandler.sendMessage(msg);
			}
		};
	}

	private class RegisterHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Closes whichever progress dialog is open before any branch, including the error
			// path.
			cancle(RegisterActivity.this);
			if (msg.what == -1) {
				Toast.makeText(RegisterActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				return;
			}
			RegisterBean bean = new Gson().fromJson((String) msg.obj, RegisterBean.class);
			// A parse that yields null drops the reply with no message.
			if (bean == null) {
				return;
			}
			// Only a successful code request starts the countdown. Every other reply, including a
			// failed code request, shows the server's message. After that, only a successful
			// sign-up (tag 1, suc "1") closes the screen.
			if (msg.what == 2 && bean.getSuc().equals("1")) {
				Toast.makeText(RegisterActivity.this, "验证码已下发到您的手机，请注意查收", Toast.LENGTH_SHORT).show();
				countDownHandler.post(countDownRunnable);
			} else {
				Toast.makeText(RegisterActivity.this, bean.getMes(), Toast.LENGTH_SHORT).show();
				if (msg.what == 1 && bean.getSuc().equals("1")) {
					finish();
				}
			}
		}
	}
}
